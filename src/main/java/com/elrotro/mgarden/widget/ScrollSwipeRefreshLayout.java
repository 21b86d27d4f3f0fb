/*
 * A pull-to-refresh layout that gives up its own touch handling while a chosen child, set through
 * setViewGroup, is scrolled down; with no child set it behaves as a plain SwipeRefreshLayout.
 */
package com.elrotro.mgarden.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * 自定义下拉刷新布局
 */
public class ScrollSwipeRefreshLayout extends SwipeRefreshLayout {
    ViewGroup scrollChild;

    public ViewGroup getViewGroup() {
        return scrollChild;
    }

    public void setViewGroup(ViewGroup viewGroup) {
        scrollChild = viewGroup;
    }

    public ScrollSwipeRefreshLayout(Context context) {
        super(context);
    }

    public ScrollSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 解决ScrollView冲突的问题
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (scrollChild != null) {
            if(scrollChild instanceof WebView){
                ((WebView)scrollChild).computeScroll();
            }
            // An offset of 2 or more returns false, so this layout does not handle the event; 0 or
            // 1 go to the normal refresh handling.
            if (scrollChild.getScrollY() > 1) {
                return false;
            } else
                return super.onTouchEvent(ev);
        } else
            return super.onTouchEvent(ev);
    }
}
