package com.elrotro.appstore.pb.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.it.of;
import androidx.core.it.so;
import androidx.core.it.to;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;

/**
 * 加载和刷新的容器
 */
public class MTSwipeToLoadLayout extends SwipeToLoadLayout implements of, to {

    private final so nestedScrollHelper;

    public MTSwipeToLoadLayout(Context context) {
        super(context);
        nestedScrollHelper = new so(this);
    }

    public MTSwipeToLoadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        nestedScrollHelper = new so(this);
    }

    public MTSwipeToLoadLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        nestedScrollHelper = new so(this);
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return nestedScrollHelper.do__6();

    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        nestedScrollHelper.do__5(enabled);

    }

    @Override
    public boolean startNestedScroll(int axes) {
        return nestedScrollHelper.if__5(axes);
    }

    @Override
    public void stopNestedScroll() {
        nestedScrollHelper.am();

    }

    @Override
    public boolean hasNestedScrollingParent() {
        return nestedScrollHelper.if__4();
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed,
                                        int dyUnconsumed, int[] offsetInWindow) {
        return nestedScrollHelper.do__9(dxConsumed, dyConsumed,
                dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return nestedScrollHelper.do__12(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return nestedScrollHelper.do__14(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return nestedScrollHelper.do__15(velocityX, velocityY);
    }
}
