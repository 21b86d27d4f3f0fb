/*
 * Shows a horizontally scrolling strip of ad images as a single item inside a vlayout
 * DelegateAdapter. The outer adapter always reports one item, whose view is a RecyclerView with a
 * horizontal LinearLayoutManager and the inner adapter attached. The inner adapter draws one cover
 * image per AdBean and sends each tap to a screen chosen by the ad's URL and open model. setAds
 * swaps the list and notifies both adapters, and the activity is held only weakly for click
 * handling.
 */
package com.elrotro.appstore.pb.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.SingleLayoutHelper;
import com.facebook.drawee.view.SimpleDraweeView;
import com.elrotro.appstore.config.R;
import com.elrotro.appstore.pb.bean.AdBean;
import com.elrotro.appstore.pb.ui.h5.H5WebViewActivity;
import com.elrotro.appstore.pb.util.AppInfoUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class AdBannerAdapter extends DelegateAdapter.Adapter<AdBannerAdapter.BannerViewHolder> {
    private List<AdBean> ads;
    /**
     * Held weakly so the adapter does not keep the activity alive; the click handler returns early
     * once it has been collected.
     */
    private WeakReference<Activity> activityRef;

    /**
     * Reads the outer ads field directly, so its item count follows whatever setAds last stored.
     */
    RecyclerView.Adapter<AdItemViewHolder> innerAdapter = new RecyclerView.Adapter<AdItemViewHolder>() {
        @Override
        public void onBindViewHolder(AdItemViewHolder holder, int position) {
            bindItemViewHolder(holder, position);
        }

        @Override
        public AdItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        public AdItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            return new AdItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_home_fine_quality_item, parent, false));
        }

        public void bindItemViewHolder(AdItemViewHolder holder, int position) {
            final AdBean ad = ads.get(position);
            holder.coverView.setImageURI(ad.getImgUrl());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Activity activity = activityRef.get();
                    // Taps do nothing when the ad has no URL or the activity is gone.
                    if (TextUtils.isEmpty(ad.getUrl()) || activity == null) return;
                    String url = ad.getUrl();
                    // The custom scheme is checked first, so such URLs go to openUri whatever the
                    // ad's open model is.
                    if (url.startsWith("elrotro://")) {
                        AppInfoUtils.openUri(activity, url);
                    } else if (1 == ad.getOpenModel()) {
                        try {
                            Uri uri = Uri.parse(AppInfoUtils.buildUrlWithCommonParams(url));
                            activity.startActivity(new Intent("android.intent.action.VIEW", uri));
                        } catch (Exception ex) {
                        }
                    } else if (ad.getOpenModel() == 0) {
                        H5WebViewActivity.launchLandscape(activity, ad.getUrl());
                    } else if (4 == ad.getOpenModel()) {
                        H5WebViewActivity.launch(activity, ad.getUrl());
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return ads == null ? 0 : ads.size();
        }
    };

    public AdBannerAdapter(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return new SingleLayoutHelper();
    }

    @Override
    public BannerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createBannerViewHolder(parent, viewType);
    }

    public BannerViewHolder createBannerViewHolder(ViewGroup parent, int viewType) {
        RecyclerView view = new RecyclerView(parent.getContext());
        // Uses the smaller display side, so on a 1080x1920 screen the width is 1080 in either
        // orientation.
        int width = Math.min(parent.getContext().getResources().getDisplayMetrics().widthPixels, parent.getContext().getResources().getDisplayMetrics().heightPixels);
        view.setLayoutManager(new LinearLayoutManager(parent.getContext(), LinearLayoutManager.HORIZONTAL, false));
        // The integer division happens before the float multiply: 1080*75 is 81000, /188 gives
        // 430, and *0.8 gives a height of 344.
        view.setLayoutParams(new ViewGroup.LayoutParams(width, (int) (width * 75 / 188 * 0.8f)));
        view.setAdapter(innerAdapter);
        return new BannerViewHolder(view);
    }

    /**
     * The list is stored as passed. The inner adapter needs its own notify because rebinding the
     * outer item leaves the nested list untouched.
     */
    public void setAds(List<AdBean> ads) {
        this.ads = ads;
        notifyDataSetChanged();
        innerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(AdBannerAdapter.BannerViewHolder holder, int position) {
        bindBannerViewHolder(holder, position);
    }

    /**
     * Nothing to bind, since the inner adapter is attached when the view is created.
     */
    public void bindBannerViewHolder(BannerViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        // One banner row even with no ads, so an empty list still takes up the fixed height.
        return 1;
    }

    class BannerViewHolder extends RecyclerView.ViewHolder {
        public BannerViewHolder(View itemView) {
            super(itemView);
        }
    }

    class AdItemViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView coverView;

        public AdItemViewHolder(View itemView) {
            super(itemView);
            // The item layout must hold a SimpleDraweeView with id cover, or this cast fails.
            coverView = (SimpleDraweeView) itemView.findViewById(R.id.cover);
        }
    }
}
