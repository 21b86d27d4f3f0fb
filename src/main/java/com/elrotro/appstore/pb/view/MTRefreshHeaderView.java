/*
 * Pull-down refresh header for the swipe-to-load container, made of a book image with a frame
 * animation and a status message. Views are bound once after inflation. onPrepare shows the
 * release prompt, onRelease and onRefresh start the animation and show the loading text, and
 * onReset only stops the animation.
 */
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
public class MTRefreshHeaderView extends RelativeLayout implements com.aspsine.swipetoloadlayout.SwipeRefreshTrigger,
        com.aspsine.swipetoloadlayout.SwipeTrigger {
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
        // The book image's background must be an AnimationDrawable (an animation-list), otherwise
        // this cast throws ClassCastException during inflation.
        bookAnimation = (AnimationDrawable) bookImage.getBackground();
    }

    @Override
    public void onMove(int pullProgress, boolean autoRefresh, boolean enable) {

    }

    @Override
    public void onRefresh() {
        bookImage.setVisibility(View.VISIBLE);
        // Starting only when idle leaves an animation already begun in onRelease running on,
        // rather than restarting it.
        if (!bookAnimation.isRunning()) {
            bookAnimation.start();
        }
        messageView.setText("正在加载...");
    }


    @Override
    public void onPrepare() {
        messageView.setText("释放加载");
    }

    @Override
    public void onRelease() {
        if (!bookAnimation.isRunning()) {
            bookAnimation.start();
        }
        messageView.setText("正在加载...");
    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onReset() {
        // Text and visibility are left as they are; the message is replaced by onPrepare on the
        // next pull.
        bookAnimation.stop();
    }
}
