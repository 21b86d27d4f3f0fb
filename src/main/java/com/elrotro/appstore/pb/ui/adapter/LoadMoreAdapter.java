/*
 * Wraps another RecyclerView adapter and appends a footer row showing a spinner or hint text while
 * more data may exist. getItemCount, getItemViewType and onBindViewHolder all test the same
 * condition, hasMore and the last position, to place the footer, and hand every other position to
 * the inner adapter. In grid mode invisible filler cells come before the footer so it starts a row
 * of its own; setSpanCount must supply the row width before that count is taken. setLoading
 * changes the footer's look and needs the footer holder to have been created.
 */
package com.elrotro.appstore.pb.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.github.ybq.android.spinkit.SpinKitView;
import com.elrotro.appstore.config.R;

/**
 * 上拉加载更多
 */
public class LoadMoreAdapter extends RecyclerView.Adapter {
    public static final int MODE_SINGLE = 1;

    public static final int MODE_GRID = 2;

    /**
     * Half of the int range, chosen to stay clear of the view types the inner adapter returns.
     */
    private static final int LOAD_MORE_VIEW_TYPE = Integer.MAX_VALUE / 2;

    /**
     * 嵌套的 RecyclerView.Adapter
     */
    private RecyclerView.Adapter innerAdapter;

    /**
     * 是否还有数据
     */
    private boolean hasMore = true;

    /**
     * One footer holder is created once and returned for every footer request, so setLoading
     * always reaches the same views.
     */
    private LoadMoreViewHolder loadMoreHolder;

    /**
     * MODE_SINGLE adds only the footer; MODE_GRID also pads the last row.
     */
    private int mode = MODE_SINGLE;

    /**
     * 一行显示的视图数
     */
    private int spanCount;

    public LoadMoreAdapter(RecyclerView.Adapter innerAdapter) {
        this.innerAdapter = innerAdapter;
    }

    public void setMode(int mode) {
        if (this.mode != mode) {
            this.mode = mode;
        }
    }

    public void setSpanCount(int spanCount) {
        if (spanCount != this.spanCount) {
            this.spanCount = spanCount;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == LOAD_MORE_VIEW_TYPE) {
            if (loadMoreHolder == null) {
                loadMoreHolder = new LoadMoreViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_load_more, parent, false));
            }

            return loadMoreHolder;
        }

        return innerAdapter.onCreateViewHolder(parent, viewType);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The footer's content is set through setLoading, not by binding.
        if (hasMore && position == getItemCount() - 1) {
            //这里不要填充数据了
        } else {
            // In grid mode, positions past the inner count are filler cells, hidden but still
            // taking space.
            if (position < innerAdapter.getItemCount()) {
                holder.itemView.setVisibility(View.VISIBLE);
                innerAdapter.onBindViewHolder(holder, position);
            } else {//填充
                holder.itemView.setVisibility(View.INVISIBLE);
            }
        }

    }

    @Override
    public int getItemCount() {
        if (mode == MODE_SINGLE) {
            return hasMore ? innerAdapter.getItemCount() + 1 : innerAdapter.getItemCount();
        } else {

            if (!hasMore) {
                return innerAdapter.getItemCount();
            }

            // Remainder of items in the last row; the modulo throws on zero, so spanCount must be
            // positive here. E.g. 7 items with span 3: remainder 1, count 7+1+2=10, positions 7
            // and 8 are filler and 9 is the footer.
            int spanCount = innerAdapter.getItemCount() % this.spanCount;

            if (spanCount == 0) {//能够整除
                return innerAdapter.getItemCount() + 1;//加载更多单独占一行了
            } else {
                return innerAdapter.getItemCount() + 1 + (this.spanCount - spanCount);//填充以比视图显示
            }
        }

    }

    @Override
    public int getItemViewType(int position) {
        //设置 FooterView
        if (hasMore && position == getItemCount() - 1) {
            return LOAD_MORE_VIEW_TYPE;
        }
        // Filler positions also ask the inner adapter for a type even though they lie past its
        // items.
        return innerAdapter.getItemViewType(position);
    }

    public void setHasMore(boolean hasMore) {
        if (this.hasMore != hasMore) {
            this.hasMore = hasMore;
            // Notified only on a change, since the footer and filler rows appear or vanish
            // together.
            notifyDataSetChanged();
        }
    }

    public void setLoading(boolean loading) {
        if (loading) {
            loadMoreHolder.showLoading(true);
        } else {
            loadMoreHolder.showText("上拉加载更多");
            loadMoreHolder.showLoading(false);
        }
    }

    class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        SpinKitView spinner;
        AppCompatTextView loadingText;

        LoadMoreViewHolder(View itemView) {
            super(itemView);
            spinner = itemView.findViewById(R.id.spin_kit);
            loadingText = itemView.findViewById(R.id.text);
            spinner.setIndeterminateDrawable(new com.github.ybq.android.spinkit.style.ThreeBounce());
        }

        void showText(CharSequence text) {
            loadingText.setText(text);
            loadingText.setVisibility(View.VISIBLE);
        }

        void showLoading(boolean loading) {
            loadingText.setVisibility(loading ? View.GONE : View.VISIBLE);
            spinner.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }
}
