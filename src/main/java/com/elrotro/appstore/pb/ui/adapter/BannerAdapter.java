/*
 * Shows a single home-page row holding an auto-playing image carousel with a tab indicator, laid
 * out through vlayout's DelegateAdapter. setBanners copies the new list into banners and notifies
 * both this one-row adapter and the inner indicator pager adapter, whose page count, tab views and
 * page views all read that same list. onBindViewHolder builds the BannerComponent that links the
 * indicator to the ViewPager, and refreshAutoPlay keeps auto-play running only while there is more
 * than one banner. A tap on a page is routed by URL scheme and open mode to the app's URI handler,
 * the system browser or an H5 web page.
 */
package com.elrotro.appstore.pb.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.SingleLayoutHelper;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.elrotro.appstore.config.R;
import com.elrotro.appstore.pb.bean.BannerBean;
import com.elrotro.appstore.pb.ui.h5.H5WebViewActivity;
import com.elrotro.appstore.pb.util.AppInfoUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class BannerAdapter extends DelegateAdapter.Adapter<BannerAdapter.BannerViewHolder> {
    /**
     * Held weakly so the adapter does not keep the activity alive; a click after the activity is
     * collected does nothing.
     */
    private WeakReference<Activity> activityRef;

    /**
     * Backing list for the carousel, replaced in place by setBanners and read by indicatorAdapter.
     */
    private List<BannerBean> banners = new ArrayList<>();

    /**
     * Created on first bind and null until then, so stopAutoPlay and refreshAutoPlay do nothing
     * before the row is bound.
     */
    private com.shizhefei.view.indicator.BannerComponent bannerIndicator;

    public BannerAdapter(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return new SingleLayoutHelper();
    }

    @Override
    public BannerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BannerViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_home_banner, parent, false));
    }

    @Override
    public void onBindViewHolder(BannerViewHolder holder, int position) {
        // The component is built only while the pager has no adapter, so rebinding the same holder
        // reuses it; any older component has its auto-play stopped first so two never cycle
        // together.
        if (holder.viewPager.getAdapter() == null) {
            if (bannerIndicator != null) {
                bannerIndicator.stopAutoPlay();
            }

            bannerIndicator = new com.shizhefei.view.indicator.BannerComponent(holder.indicatorView, holder.viewPager, false);
            bannerIndicator.setAdapter(indicatorAdapter);

            bannerIndicator.startAutoPlay();
        }

        // Corrects the start above when there are zero or one banners.
        refreshAutoPlay();
    }

    public void stopAutoPlay() {
        if (bannerIndicator != null) {
            bannerIndicator.stopAutoPlay();
        }
    }

    public void refreshAutoPlay() {
        if (bannerIndicator != null) {
            // A single banner has nothing to cycle to, e.g. size 1 stops auto-play while size 3
            // starts it.
            if (banners.size() > 1) {
                bannerIndicator.startAutoPlay();
            } else {
                bannerIndicator.stopAutoPlay();
            }
        }
    }

    public void setBanners(List<BannerBean> list) {
        // The outer row is notified even when the list is rejected below; a null or empty list
        // returns early and leaves the previous banners showing.
        notifyDataSetChanged();

        if (list == null || list.size() <= 0) {
            return;
        }

        banners.clear();
        banners.addAll(list);

        // Only the inner pager adapter needs the new page count; the outer row count stays 1.
        indicatorAdapter.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The whole carousel is one row regardless of how many banners it holds.
        return 1;
    }

    private final com.shizhefei.view.indicator.IndicatorViewPager.IndicatorViewPagerAdapter indicatorAdapter = new com.shizhefei.view.indicator.IndicatorViewPager.IndicatorViewPagerAdapter() {
        @Override
        public int getCount() {
            return banners.size();
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            if (convertView == null) {
                convertView = LayoutInflater.from(container.getContext()).inflate(R.layout.layout_banner_indicator_item, container, false);
            }
            // Hides every indicator tab when there is exactly one banner.
            convertView.setVisibility(banners.size() == 1 ? View.GONE : View.VISIBLE);

            return convertView;
        }

        @Override
        public View getViewForPage(final int position, View convertView, ViewGroup container) {
            // Looked up here so the click listener below captures the banner for this position.
            final BannerBean banner = banners.get(position);

            if (convertView == null) {
                convertView = new SimpleDraweeView(container.getContext());

                ((SimpleDraweeView) convertView).getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
            }

            ((SimpleDraweeView) convertView).setImageURI(banner.getImgUrl());

            // Set again on every call because a recycled page view would otherwise keep the
            // previous banner's link.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Activity activity = activityRef.get();
                    if (banner != null && activity != null && !TextUtils.isEmpty(banner.getUrl())) {
                        // The app scheme wins over the open mode; otherwise mode 1 opens an
                        // external browser with common parameters appended, 0 opens the landscape
                        // web page, 4 the regular one, and any other mode does nothing.
                        if (banner.getUrl().startsWith("elrotro://")) {
                            AppInfoUtils.openUri(activity, banner.getUrl());
                        } else if (1 == banner.getOpenModel()) {//浏览器
                            Uri uri = Uri.parse(AppInfoUtils.buildUrlWithCommonParams(banner.getUrl()));
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            activity.startActivity(intent);
                        } else if (banner.getOpenModel() == 0) {  //App 内置展示独立页面
                            H5WebViewActivity.launchLandscape(activity, banner.getUrl());
                        } else if (4 == banner.getOpenModel()) {  //App 内置展示独立页面
                            H5WebViewActivity.launch(activity, banner.getUrl());
                        }
                    }
                }
            });

            return convertView;

        }
    };

    class BannerViewHolder extends RecyclerView.ViewHolder {
        ViewPager viewPager;
        com.shizhefei.view.indicator.Indicator indicatorView;

        public BannerViewHolder(View itemView) {
            super(itemView);
            viewPager = itemView.findViewById(R.id.bannerViewPager);
            indicatorView = (com.shizhefei.view.indicator.Indicator) itemView.findViewById(R.id.banner_indicator);
        }
    }
}
