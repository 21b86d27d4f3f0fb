/*
 * Swipe-to-load container that can also act as a nested-scrolling child, so a
 * NestedScrollingParent above it can take part in its scrolls. Every NestedScrollingChild method
 * forwards to one NestedScrollingChildHelper, which keeps the enabled flag and the current parent.
 */
package com.elrotro.appstore.pb.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;

/**
 * 加载和刷新的容器
 */
public class MTSwipeToLoadLayout extends SwipeToLoadLayout implements NestedScrollingChild {

    /**
     * Created in every constructor. Until setNestedScrollingEnabled(true) is called, the helper's
     * start and dispatch methods do nothing and return false.
     */
    private final NestedScrollingChildHelper nestedScrollHelper;

    public MTSwipeToLoadLayout(Context context) {
        super(context);
        nestedScrollHelper = new NestedScrollingChildHelper(this);
    }

    public MTSwipeToLoadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        nestedScrollHelper = new NestedScrollingChildHelper(this);
    }

    public MTSwipeToLoadLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        nestedScrollHelper = new NestedScrollingChildHelper(this);
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return nestedScrollHelper.isNestedScrollingEnabled();

    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        nestedScrollHelper.setNestedScrollingEnabled(enabled);

    }

    @Override
    public boolean startNestedScroll(int axes) {
        // The helper walks up the parents for one that accepts the given axes and returns whether
        // it found one. Dispatch calls reach a parent only after this succeeds, and
        // stopNestedScroll ends the pairing.
        return nestedScrollHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        nestedScrollHelper.stopNestedScroll();

    }

    @Override
    public boolean hasNestedScrollingParent() {
        return nestedScrollHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed,
                                        int dyUnconsumed, int[] offsetInWindow) {
        return nestedScrollHelper.dispatchNestedScroll(dxConsumed, dyConsumed,
                dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        // Called before this view scrolls itself: the parent writes what it used into consumed[0]
        // and consumed[1], and the caller should scroll only the rest.
        return nestedScrollHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return nestedScrollHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return nestedScrollHelper.dispatchNestedPreFling(velocityX, velocityY);
    }
}
