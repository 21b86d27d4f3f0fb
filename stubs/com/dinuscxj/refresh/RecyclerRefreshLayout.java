// Stand-in for RecyclerRefreshLayout (com.dinuscxj.refresh), which no registry serves:
// a FrameLayout keeping the refreshing state and telling its refresh view (no pull gesture);
// as in the library, setRefreshing(true) does not call the listener.
package com.dinuscxj.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class RecyclerRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private OnRefreshListener listener;
    private View refreshView;
    private boolean refreshing;
    private boolean enabled = true;

    public RecyclerRefreshLayout(Context context) {
        super(context);
    }

    public RecyclerRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setRefreshView(View view, ViewGroup.LayoutParams layoutParams) {
        if (refreshView != null) {
            removeView(refreshView);
        }
        refreshView = view;
        if (view != null) {
            view.setVisibility(View.GONE);
            addView(view, layoutParams);
        }
    }

    public void setRefreshEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void setRefreshing(boolean refreshing) {
        if (this.refreshing == refreshing) {
            return;
        }
        this.refreshing = refreshing;
        if (refreshView != null) {
            refreshView.setVisibility(refreshing ? View.VISIBLE : View.GONE);
        }
        if (refreshView instanceof IRefreshStatus) {
            if (refreshing) {
                ((IRefreshStatus) refreshView).refreshing();
            } else {
                ((IRefreshStatus) refreshView).refreshComplete();
                ((IRefreshStatus) refreshView).reset();
            }
        }
    }

    /** Starts a refresh as the pull gesture would: shows it and calls the listener. */
    public void refresh() {
        if (!enabled || refreshing) {
            return;
        }
        setRefreshing(true);
        if (listener != null) {
            listener.onRefresh();
        }
    }
}
