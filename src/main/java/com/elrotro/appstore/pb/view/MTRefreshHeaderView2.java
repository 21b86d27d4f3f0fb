/*
 * Same book-animation refresh header as MTRefreshHeaderView, but driven by the IRefreshStatus
 * callbacks of a different refresh library, and it inflates its own content. Each constructor
 * inflates layout_refresh_header into this view and binds the message, title and book views, so it
 * works when created in code. reset stops the animation and restores the release prompt, and
 * refreshing starts it and shows the loading text. The pull callbacks are left empty, so nothing
 * changes while dragging.
 */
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
public class MTRefreshHeaderView2 extends RelativeLayout implements com.dinuscxj.refresh.IRefreshStatus {

    AppCompatTextView messageView;
    AppCompatTextView titleView;
    AppCompatImageView bookImage;
    AnimationDrawable bookAnimation;

    public MTRefreshHeaderView2(Context context) {
        super(context);
        // Attaching to this RelativeLayout makes the layout's views children of this view, where
        // findViewById then finds them. The three constructors repeat this setup, so any change
        // must be made in each.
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
    public void reset() {
        bookAnimation.stop();
        messageView.setText("释放加载");
    }

    @Override
    public void refreshing() {
        bookImage.setVisibility(View.VISIBLE);
        // The isRunning check keeps a running animation from being restarted if refreshing is
        // called again.
        if (!bookAnimation.isRunning()) {
            bookAnimation.start();
        }
        messageView.setText("正在加载...");
    }

    @Override
    public void refreshComplete() {

    }

    @Override
    public void pullToRefresh() {

    }

    @Override
    public void releaseToRefresh() {

    }

    @Override
    public void pullProgress(float startScale, float endScale) {

    }
}
