/*
 * ConstraintLayout for the music playback screen that, once inflated, holds a reference to its
 * lyrics child and counts its measure passes.
 */
package com.elrotro.appstore.pb.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.elrotro.appstore.config.R;

import me.wcy.lrcview.LrcView;

/**
 * 音乐播放页面的布局
 */
public class MusicPlayConstraintLayout extends ConstraintLayout {

    LrcView lrcView;
    int measureCount;


    public MusicPlayConstraintLayout(Context context) {
        super(context);
    }

    public MusicPlayConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MusicPlayConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Null if the inflated layout has no child with id LrcView.
        lrcView = findViewById(R.id.LrcView);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Incremented after each measure pass, including repeated passes within one layout.
        measureCount++;
    }
}
