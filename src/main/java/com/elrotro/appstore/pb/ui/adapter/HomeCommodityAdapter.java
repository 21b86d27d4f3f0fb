/*
 * Shows a horizontal strip of up to six commodities as one row of a vlayout page. The outer
 * adapter always reports one item and wraps the header view passed to the constructor. Binding
 * that view installs a nested horizontal RecyclerView driven by the inner commodityAdapter. Both
 * adapters share skuList: setSkus trims and stores it, and the inner adapter reads it for counts
 * and binding. Tapping a commodity opens its detail page in the H5 web view. Tapping the more
 * button reports MT_SELECTION to the listener, if one is set.
 */
package com.elrotro.appstore.pb.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.SingleLayoutHelper;
import com.facebook.drawee.view.SimpleDraweeView;
import com.elrotro.appstore.config.R;
import com.elrotro.appstore.pb.bean.SkuBean;
import com.elrotro.appstore.pb.ui.adapter.TitleAdapter.TitleClickListener;
import com.elrotro.appstore.pb.ui.adapter.TitleAdapter.SectionType;
import com.elrotro.appstore.pb.ui.h5.H5WebViewActivity;
import com.elrotro.appstore.pb.util.AppInfoUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class HomeCommodityAdapter extends DelegateAdapter.Adapter {

    /**
     * A pre-inflated view supplied by the caller. It becomes the one header row instead of a
     * layout inflated here.
     */
    View headerView;
    private List<SkuBean> skuList;
    /**
     * Held weakly so that the adapter does not keep a finished Activity alive. Click handlers
     * check for null before launching anything.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Read when the more button is clicked, not when the row is bound. A listener set after
     * binding still takes effect.
     */
    private TitleClickListener selectionListener;

    /**
     * Inner adapter for the horizontal strip. It reads the outer skuList directly, so it is
     * refreshed by setSkus rather than by outer data changes.
     */
    RecyclerView.Adapter commodityAdapter = new RecyclerView.Adapter() {
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            bindViewHolder((CommodityViewHolder) viewHolder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createCommodityViewHolder(parent, viewType);
        }

        public CommodityViewHolder createCommodityViewHolder(ViewGroup parent, int viewType) {
            return new CommodityViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_home_commodity_item, parent, false));
        }

        public void bindViewHolder(CommodityViewHolder holder, int position) {
            // The position comes from the strip and lies in 0..getItemCount()-1. That range is at
            // most 0..5 after setSkus trims the list.
            final SkuBean sku = skuList.get(position);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If the Activity has been collected, the tap does nothing.
                    Activity activity = activityRef.get();
                    if (activity != null) {
                        // The detail URL carries the SKU id as skuConfId, and the common
                        // parameters are appended before launch.
                        String url = AppInfoUtils.buildUrlWithCommonParams("https://www.shop.example:443/myhtml/shopMall/html/goodsInfo.html?skuConfId=" + sku.getId());
                        H5WebViewActivity.launch(activity, url);
                    }
                }
            });
            holder.cover.setImageURI(sku.getDisplayUrl());
            holder.nameText.setText(sku.getName());
            holder.description.setText(sku.getRemark());
            // Both prices are prefixed with the currency sign, and the original price has an extra
            // label in front.
            holder.currentPrice.setText("￥" + sku.getRealPrice());
            holder.originalPrice.setText("原价:￥" + sku.getPrice());
        }

        @Override
        public int getItemCount() {
            // A null list gives zero items, so the strip is empty until setSkus is called with
            // data.
            return skuList == null ? 0 : skuList.size();
        }
    };

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindHeaderViewHolder((HorizontalListViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHeaderViewHolder(parent, viewType);
    }

    public HomeCommodityAdapter(Activity activity, View headerView) {
        activityRef = new WeakReference<>(activity);
        this.headerView = headerView;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return new SingleLayoutHelper();
    }

    public void setSelectionListener(TitleClickListener listener) {
        this.selectionListener = listener;
    }

    public HorizontalListViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
        // Always wraps the same headerView rather than inflating a new view, so every holder made
        // here shares that one view.
        return new HorizontalListViewHolder(headerView);
    }

    /**
     * For example, a list of 10 SKUs keeps indices 0..5 and a list of 4 is kept whole. A null list
     * is stored as null, which the inner count turns into 0. List.subList returns a view backed by
     * the passed list.
     */
    public void setSkus(List<SkuBean> skus) {
        this.skuList = skus;
        // Only the first six items are shown
        if (skuList != null && skuList.size() > 6) {
            this.skuList = skus.subList(0, 6);
        }
        // Only the inner adapter is notified, because the outer item count stays fixed at 1.
        commodityAdapter.notifyDataSetChanged();
    }

    public void bindHeaderViewHolder(HorizontalListViewHolder holder, int position) {
        // The nested list is configured only on its first bind. Because the header view is reused,
        // later binds keep the existing layout manager and adapter.
        if (holder.recyclerView.getAdapter() == null) {
            holder.recyclerView.setLayoutManager(new LinearLayoutManager(holder.itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            holder.recyclerView.setAdapter(commodityAdapter);
        }

        // Re-attached on every bind. The listener null check runs at click time.
        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectionListener != null) {
                    selectionListener.onSectionClick(SectionType.MT_SELECTION);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // One row, whatever skuList holds; an empty list still shows the header with an empty
        // strip.
        return 1;
    }

    class HorizontalListViewHolder extends RecyclerView.ViewHolder {

        private RecyclerView recyclerView;
        private View moreButton;

        public HorizontalListViewHolder(View itemView) {
            super(itemView);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.RecyclerView);
            moreButton = itemView.findViewById(R.id.moreButton);
        }
    }

    class CommodityViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView cover;
        AppCompatTextView nameText;
        AppCompatTextView currentPrice;
        AppCompatTextView originalPrice;
        AppCompatTextView description;

        public CommodityViewHolder(View itemView) {
            super(itemView);
            cover = (SimpleDraweeView) itemView.findViewById(R.id.cover);
            nameText = (AppCompatTextView) itemView.findViewById(R.id.nameText);
            currentPrice = (AppCompatTextView) itemView.findViewById(R.id.currentPrice);
            originalPrice = (AppCompatTextView) itemView.findViewById(R.id.originalPrice);
            description = (AppCompatTextView) itemView.findViewById(R.id.description);
        }
    }
}
