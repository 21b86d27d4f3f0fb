package com.elrotro.appstore.pb.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.elrotro.appstore.config.R;

/**
 * 刷新的下拉头
 */
public class MTRefreshHeaderView extends RelativeLayout implements com.aspsine.swipetoloadlayout.at_2,
        com.aspsine.swipetoloadlayout.ax {
    AppCompatTextView messageView;
    AppCompatTextView titleView;
    AppCompatImageView bookImage;
    AnimationDrawable bookAnimation;

    public MTRefreshHeaderView(Context context) {
        super(context);
    }

    public MTRefreshHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MTRefreshHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        messageView = findViewById(R.id.message);
        titleView = findViewById(R.id.title);
        bookImage = findViewById(R.id.book);
        bookAnimation = (AnimationDrawable) bookImage.getBackground();
    }

    @Override
    public void do__5(int pullProgress, boolean autoRefresh, boolean enable) {

    }

    @Override
    public void do__6() {
        bookImage.setVisibility(View.VISIBLE);
        if (!bookAnimation.isRunning()) {
            bookAnimation.start();
        }
        messageView.setText("正在加载...");
    }


    @Override
    public void if__4() {
        messageView.setText("释放加载");
    }

    @Override
    public void am() {
        if (!bookAnimation.isRunning()) {
            bookAnimation.start();
        }
        messageView.setText("正在加载...");
    }

    @Override
    public void an() {

    }

    @Override
    public void at() {
        bookAnimation.stop();
    }
}
