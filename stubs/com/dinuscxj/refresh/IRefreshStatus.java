// Stand-in for RecyclerRefreshLayout (com.dinuscxj.refresh), which no registry serves:
// what the refresh header view is told.
package com.dinuscxj.refresh;

public interface IRefreshStatus {
    void reset();

    void refreshing();

    void refreshComplete();

    void pullToRefresh();

    void releaseToRefresh();

    void pullProgress(float pullDistance, float pullProgress);
}
