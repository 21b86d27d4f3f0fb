// Stand-in for gcssloop's pager-layoutmanager (com.gcssloop.widget), which no registry serves:
// a grid of rows x columns shown page by page. Here it is an androidx GridLayoutManager that
// scrolls by whole pages and reports page count and page changes to its PageListener.
package com.gcssloop.widget;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class PagerGridLayoutManager extends GridLayoutManager {

    public static final int VERTICAL = 0;
    public static final int HORIZONTAL = 1;

    public interface PageListener {
        void onPageSizeChanged(int pageSize);

        void onPageSelect(int pageIndex);
    }

    private final int rows;
    private final int columns;
    private PageListener pageListener;
    private int pageCount = -1;
    private int pageIndex = -1;

    public PagerGridLayoutManager(int rows, int columns, int orientation) {
        // In horizontal mode this is a grid of rows spans filled column by column down the whole
        // list, so a page's items run top to bottom first and columns only sets the page size; the
        // library lays each page out row by row.
        super(null, orientation == HORIZONTAL ? Math.max(1, rows) : Math.max(1, columns),
                orientation == HORIZONTAL ? RecyclerView.HORIZONTAL : RecyclerView.VERTICAL, false);
        this.rows = Math.max(1, rows);
        this.columns = Math.max(1, columns);
    }

    public void setPageListener(PageListener pageListener) {
        this.pageListener = pageListener;
        pageCount = -1;
        pageIndex = -1;
        updatePages();
    }

    private int itemsPerPage() {
        return rows * columns;
    }

    private int getTotalPageCount() {
        int count = getItemCount();
        return count == 0 ? 0 : (count + itemsPerPage() - 1) / itemsPerPage();
    }

    private int getCurrentPageIndex() {
        int first = findFirstVisibleItemPosition();
        return first == RecyclerView.NO_POSITION ? 0 : first / itemsPerPage();
    }

    private void updatePages() {
        if (pageListener == null) {
            return;
        }
        int count = getTotalPageCount();
        if (count != pageCount) {
            pageCount = count;
            pageListener.onPageSizeChanged(count);
        }
        int index = getCurrentPageIndex();
        if (index != pageIndex) {
            pageIndex = index;
            pageListener.onPageSelect(index);
        }
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        updatePages();
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            updatePages();
        }
    }

    public void scrollToPage(int page) {
        int count = getTotalPageCount();
        if (count == 0) {
            return;
        }
        page = Math.max(0, Math.min(page, count - 1));
        scrollToPositionWithOffset(page * itemsPerPage(), 0);
        pageIndex = page;
        if (pageListener != null) {
            pageListener.onPageSelect(page);
        }
    }

    public void prePage() {
        scrollToPage((pageIndex >= 0 ? pageIndex : getCurrentPageIndex()) - 1);
    }

    public void nextPage() {
        scrollToPage((pageIndex >= 0 ? pageIndex : getCurrentPageIndex()) + 1);
    }
}
