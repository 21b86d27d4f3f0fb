/*
 * Supplies a fixed block of three rows laid out linearly, each inflated from the parent-child
 * topic item layout. Binding sets no data, so every row shows only what the inflated layout itself
 * contains, and no state is kept.
 */
package com.elrotro.appstore.pb.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.elrotro.appstore.config.R;

public class ParentChildTopicAdapter extends DelegateAdapter.Adapter {

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindTopicViewHolder((TopicViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTopicViewHolder(parent, viewType);
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return new LinearLayoutHelper();
    }

    public TopicViewHolder createTopicViewHolder(ViewGroup parent, int viewType) {
        return new TopicViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_home_parent_child_topic_item, parent, false));
    }

    /**
     * Leaves the holder untouched, so position has no effect on what a row shows.
     */
    public void bindTopicViewHolder(TopicViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        // Constant count, independent of any data, which yields three identical rows.
        return 3;
    }

    class TopicViewHolder extends RecyclerView.ViewHolder {

        public TopicViewHolder(View itemView) {
            super(itemView);
        }
    }
}
