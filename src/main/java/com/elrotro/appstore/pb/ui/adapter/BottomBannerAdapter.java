/*
 * Supplies a single fixed row for the bottom of the home layout: it inflates one static layout
 * inside a SingleLayoutHelper and binds nothing, so the row looks the same whatever the data.
 */
package com.elrotro.appstore.pb.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.SingleLayoutHelper;
import com.elrotro.appstore.config.R;

public class BottomBannerAdapter extends DelegateAdapter.Adapter<BottomBannerAdapter.BottomBannerViewHolder> {

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return new SingleLayoutHelper();
    }

    @Override
    public BottomBannerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BottomBannerViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_home_bottom_banner_item, parent, false));
    }

    /**
     * Left empty because the row's content comes entirely from the inflated layout.
     */
    @Override
    public void onBindViewHolder(BottomBannerViewHolder holder, final int position) {

    }

    @Override
    public int getItemCount() {
        // Always exactly one row.
        return 1;
    }

    class BottomBannerViewHolder extends RecyclerView.ViewHolder {
        public BottomBannerViewHolder(View itemView) {
            super(itemView);
        }
    }
}
