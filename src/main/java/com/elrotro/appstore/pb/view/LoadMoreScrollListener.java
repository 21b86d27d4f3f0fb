/*
 * Watches a RecyclerView and, when scrolling stops with its last item fully visible, puts the
 * adapter into its loading state and asks a listener for more data. The constructor registers
 * itself on the view and gives the adapter a mode matching the layout. After each load, callers
 * must call finishLoading before another load can start; setLoadMoreEnabled switches the trigger
 * and the adapter's has-more state together.
 */
package com.elrotro.appstore.pb.view;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrotro.appstore.pb.ui.adapter.LoadMoreAdapter;

public class LoadMoreScrollListener extends RecyclerView.OnScrollListener {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * Set true when a load fires and cleared only by finishLoading, so further idle events cannot
     * fire duplicate loads.
     */
    private boolean loading = false;
    private boolean loadMoreEnabled = true;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private LoadMoreAdapter loadingAdapter;
    private OnLoadMoreListener loadMoreListener;

    public LoadMoreScrollListener(RecyclerView recyclerView, LoadMoreAdapter adapter) {
        this.recyclerView = recyclerView;
        this.layoutManager = recyclerView.getLayoutManager();
        this.loadingAdapter = adapter;
        recyclerView.addOnScrollListener(this);
        // GridLayoutManager extends LinearLayoutManager, so the grid test must come first; any
        // other layout manager leaves the adapter's mode unset.
        if (layoutManager instanceof GridLayoutManager) {
            loadingAdapter.setMode(2);
            loadingAdapter.setSpanCount(((GridLayoutManager) layoutManager).getSpanCount());
        } else if (layoutManager instanceof LinearLayoutManager) {
            loadingAdapter.setMode(1);
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (loadMoreEnabled && !loading && newState == RecyclerView.SCROLL_STATE_IDLE) {
            if (layoutManager instanceof GridLayoutManager) {
                final GridLayoutManager gridManager = ((GridLayoutManager) layoutManager);
                // Makes the last position fill a whole row, so with span count 3 and 10 items,
                // position 9 takes 3 columns and the rest take 1.
                gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        return loadMoreEnabled && position == layoutManager.getItemCount() - 1 ? gridManager.getSpanCount() : 1;
                    }
                });
                if (gridManager.findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() - 1) {
                    loadingAdapter.setLoading(true);
                    loading = true;
                    if (null != this.loadMoreListener) {
                        this.loadMoreListener.onLoadMore();
                    }
                }
            } else if (layoutManager instanceof LinearLayoutManager) {
                final LinearLayoutManager linearManager = ((LinearLayoutManager) layoutManager);
                int position = linearManager.findLastCompletelyVisibleItemPosition();
                // The second-to-last item is the last fully visible one, so the last item shows
                // only in part. With a bottom of 1000, no padding and an item bottom of 880, this
                // scrolls up by 120 to hide it again, unless the list already starts at position
                // 0.
                if (position == layoutManager.getItemCount() - 2) {
                    int first = linearManager.findFirstCompletelyVisibleItemPosition();
                    final View lastItem = linearManager.findViewByPosition(position);
                    // No view is laid out at that position, so there is no edge to measure.
                    if (lastItem == null) {
                        return;
                    }
                    int absHeight = recyclerView.getBottom() - recyclerView.getPaddingBottom() - lastItem.getBottom();
                    if (absHeight > 0 && first != 0) {
                        recyclerView.smoothScrollBy(0, -absHeight);
                    }
                } else if (position == layoutManager.getItemCount() - 1) {
                    loadingAdapter.setLoading(true);
                    loading = true;
                    if (null != this.loadMoreListener) {
                        this.loadMoreListener.onLoadMore();
                    }
                }
            }
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
    }

    public void setLoadMoreEnabled(boolean enabled) {
        // The adapter is told only when the value actually changes.
        if (loadMoreEnabled != enabled) {
            loadMoreEnabled = enabled;
            loadingAdapter.setHasMore(enabled);
        }
    }

    public void finishLoading() {
        loading = false;
        loadingAdapter.setLoading(false);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }
}
