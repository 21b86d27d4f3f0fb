/*
 * Footer for a swipe-to-load container that shows a three-dot bouncing spinner only while more
 * content is loading. The spinner is looked up once after inflation, and then the container's
 * trigger callbacks start it on release and load-more and stop it on prepare and reset.
 */
package com.elrotro.appstore.pb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.github.ybq.android.spinkit.SpinKitView;
import com.github.ybq.android.spinkit.style.ThreeBounce;
import com.elrotro.appstore.config.R;

public class MTLoadMoreFooterView extends FrameLayout implements com.aspsine.swipetoloadlayout.SwipeLoadMoreTrigger,
        com.aspsine.swipetoloadlayout.SwipeTrigger {

    /**
     * Set only in onFinishInflate, so this view must be inflated from XML with a child whose id is
     * SpinKitView before any trigger callback runs, or those callbacks dereference null.
     */
    SpinKitView loadingIndicator;

    public MTLoadMoreFooterView(Context context) {
        super(context);
    }

    public MTLoadMoreFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MTLoadMoreFooterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        loadingIndicator = findViewById(R.id.SpinKitView);
        loadingIndicator.setIndeterminateDrawable(new ThreeBounce());
        loadingIndicator.getIndeterminateDrawable().stop();
    }

    @Override
    public void onMove(int status, boolean autoLoadMore, boolean enable) {
    }

    @Override
    public void onPrepare() {
        loadingIndicator.getIndeterminateDrawable().stop();
    }

    @Override
    public void onRelease() {
        loadingIndicator.getIndeterminateDrawable().start();
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onReset() {
        loadingIndicator.getIndeterminateDrawable().stop();
    }

    @Override
    public void onLoadMore() {
        loadingIndicator.getIndeterminateDrawable().start();
    }
}
