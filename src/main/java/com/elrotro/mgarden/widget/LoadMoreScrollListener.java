/*
 * Detects when a RecyclerView comes to rest with its last item on screen, and then asks a
 * registered callback to load more. onScrolled records the highest visible adapter position on
 * each scroll. It works out the layout manager kind once and caches it. onScrollStateChanged reads
 * that stored position when scrolling stops, so the trigger relies on onScrolled having run first.
 */
package com.elrotro.mgarden.widget;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class LoadMoreScrollListener extends RecyclerView.OnScrollListener {
    public interface OnLoadMoreListener {
        void onLoadMore(RecyclerView recyclerView);
    }

    private OnLoadMoreListener loadMoreListener;
    /**
     * Highest adapter position on screen at the last onScrolled call; it stays 0 until the first
     * scroll.
     */
    private int lastVisiblePosition;
    /**
     * Buffer for a staggered grid's per-span last positions, sized by span count on first use and
     * then reused.
     */
    private int[] lastPositions;
    private  int scrollState = 0;
    private LayoutManagerType layoutType;

    public enum LayoutManagerType {
        LinearLayout,
        GridLayoutManager,
        StaggeredGridLayoutManager,
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);

        scrollState = newState;

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

        int scrollChildCount = layoutManager.getChildCount();

        // Fires when the list has children, has just gone idle, and the last seen position reaches
        // the final index: with 20 items, a last position of 19 passes since 19 >= 19. Nothing
        // tracks a load in progress, so each idle stop at the end calls back again.
        int dataTotalCount = layoutManager.getItemCount();
        //有数据时才执行
        if (scrollChildCount > 0
                && scrollState == RecyclerView.SCROLL_STATE_IDLE
                && lastVisiblePosition >= dataTotalCount - 1) {
            if (loadMoreListener != null) {
                loadMoreListener.onLoadMore(recyclerView);
            }
        }
    }

    public void setOnLoadMoreListener(MessageListDialog onLoadMoreListener) {
        loadMoreListener = onLoadMoreListener;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();


        // The kind is worked out on the first scroll only, checked in the order shown; any other
        // manager throws.
        if (layoutType == null) {
            if (layoutManager instanceof LinearLayoutManager) {
                layoutType = LayoutManagerType.LinearLayout;
            } else if (layoutManager instanceof GridLayoutManager) {
                layoutType = LayoutManagerType.GridLayoutManager;
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                layoutType = LayoutManagerType.StaggeredGridLayoutManager;
            } else {
                throw new RuntimeException(
                        "Unsupported LayoutManager usd,Valid ones are LinearLayoutManager,GridLayoutManager and StaggeredGridLayoutManager");
            }
        }

        switch (layoutType) {
            case LinearLayout:
                // 通过LayoutManager找到当前显示的最后的item的position
                lastVisiblePosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                break;

            case GridLayoutManager:
                // 通过LayoutManager找到当前显示的最后的item的position
                lastVisiblePosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
                break;

            case StaggeredGridLayoutManager:
                // 因为StaggeredGridLayoutManager的特殊性可能导致最后显示的item存在多个，所以这里取到的是一个数组
                // 得到这个数组后再取到数组中position值最大的那个就是最后显示的position值了
                StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
                if (lastPositions == null) {
                    lastPositions = new int[staggeredGridLayoutManager.getSpanCount()];
                }

                // Fills one entry per span; the largest entry is the last item shown.
                staggeredGridLayoutManager.findLastVisibleItemPositions(lastPositions);
                lastVisiblePosition = findMaxPosition(lastPositions);
                break;
        }
    }

    /**
     * Linear scan for the maximum, e.g. [7, 9] gives 9; it starts from index 0, so the array needs
     * at least one entry.
     */
    private int findMaxPosition(int[] lastPositions) {
        int maxPosition = lastPositions[0];
        for (int lastPosition : lastPositions) {
            if (lastPosition > maxPosition) {
                maxPosition = lastPosition;
            }
        }
        return maxPosition;
    }
}
