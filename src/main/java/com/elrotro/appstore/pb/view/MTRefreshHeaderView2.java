package com.elrotro.appstore.pb.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.elrotro.appstore.config.R;

/**
 * 刷新的下拉头
 */
public class MTRefreshHeaderView2 extends RelativeLayout implements com.dinuscxj.refresh.if__2 {

    AppCompatTextView messageView;
    AppCompatTextView titleView;
    AppCompatImageView bookImage;
    AnimationDrawable bookAnimation;

    public MTRefreshHeaderView2(Context context) {
        super(context);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_refresh_header, this, true);
        messageView = findViewById(R.id.message);
        titleView = findViewById(R.id.title);
        bookImage = findViewById(R.id.book);
        bookAnimation = (AnimationDrawable) bookImage.getBackground();
    }

    public MTRefreshHeaderView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_refresh_header, this, true);
        messageView = findViewById(R.id.message);
        titleView = findViewById(R.id.title);
        bookImage = findViewById(R.id.book);
        bookAnimation = (AnimationDrawable) bookImage.getBackground();
    }

    public MTRefreshHeaderView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_refresh_header, this, true);
        messageView = findViewById(R.id.message);
        titleView = findViewById(R.id.title);
        bookImage = findViewById(R.id.book);
        bookAnimation = (AnimationDrawable) bookImage.getBackground();
    }

    @Override
    public void do__6() {
        bookAnimation.stop();
        messageView.setText("释放加载");
    }

    @Override
    public void if__4() {
        bookImage.setVisibility(View.VISIBLE);
        if (!bookAnimation.isRunning()) {
            bookAnimation.start();
        }
        messageView.setText("正在加载...");
    }

    @Override
    public void am() {

    }

    @Override
    public void an() {

    }

    @Override
    public void at() {

    }

    @Override
    public void do__5(float startScale, float endScale) {

    }
}
