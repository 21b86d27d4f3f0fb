/*
 * Supplies the pages and tab views for a banner carousel driven by IndicatorViewPager: each page
 * shows one banner image, and tapping it opens that banner's link. setBanners provides the list;
 * until then getCount is zero and no pages are built. getViewForPage inflates or reuses a page
 * view and binds it through bindBannerItem, whose click listener leads to openBanner. openBanner
 * chooses the target by openModel: 0 and 4 open CoursePlayActivity, 1 launches a VIEW intent with
 * common parameters appended to the URL, and any other value goes to AppHelper.openUri.
 */
package com.elrotro.appstore.mhr.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.elrotro.appstore.mhr.R;
import com.elrotro.appstore.mhr.net.bean.BannerInfoBean;
import com.elrotro.appstore.mhr.ui.h5.CoursePlayActivity;
import com.elrotro.appstore.mhr.util.AppHelper;
import com.elrotro.appstore.mhr.util.ToastUtils;
import com.elrotro.appstore.mhr.util.UrlUtils;
import com.shizhefei.view.indicator.IndicatorViewPager;

import java.lang.ref.WeakReference;
import java.util.List;

public class BannerPagerAdapter extends IndicatorViewPager.IndicatorViewPagerAdapter {

    private List<BannerInfoBean> banners;
    /**
     * Held weakly so the adapter does not keep the Activity alive; once it is collected, taps are
     * ignored.
     */
    private WeakReference<Activity> activityRef;

    public BannerPagerAdapter(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    private void bindBannerItem(ViewGroup parent, View convertView, int position) {
        // The image view is cached in the tag, so findViewById runs only the first time a page
        // view is bound.
        if (convertView.getTag() == null) {
            convertView.setTag(convertView.findViewById(R.id.BannerSimpleDraweeView));
        }
        final BannerInfoBean bannerInfoBean = banners.get(position);
        final SimpleDraweeView imageView = (SimpleDraweeView) convertView.getTag();
        imageView.setImageURI(bannerInfoBean.getImgUrl());
        // The listener is set again on every bind, so a reused view opens the banner now at this
        // position, not the one it showed before.
        imageView.setOnClickListener(v -> onBannerClick(bannerInfoBean, v));
    }

    private void onBannerClick(BannerInfoBean bannerInfoBean, View v) {
        openBanner(bannerInfoBean);
    }

    private void openBanner(BannerInfoBean bannerInfoBean) {
        final Activity activity = activityRef.get();
        // A banner with no URL, or an Activity that is gone, makes the tap do nothing, with no
        // toast.
        if (activity == null || TextUtils.isEmpty(bannerInfoBean.url)) {
            return;
        }
        switch (bannerInfoBean.openModel) {
            case 0: {
                CoursePlayActivity.startCoursePlay(activity, bannerInfoBean.url);
                break;
            }
            case 4: {
                CoursePlayActivity.startPortraitCoursePlay(activity, bannerInfoBean.url);
                break;
            }
            case 1: {//外部
                try {
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse(UrlUtils.appendCommonParams(bannerInfoBean.url)));
                    activity.startActivity(intent);
                } catch (Exception e) {
                    ToastUtils.showToast(String.format("不支持{%d}", bannerInfoBean.openModel));
                }
                break;
            }
            default: {
                // A false result means AppHelper could not handle the URL, so the URL itself is
                // shown in the toast.
                if (!AppHelper.openUri(activity, bannerInfoBean.url)) {
                    ToastUtils.showToast(String.format("不支持{%s}", bannerInfoBean.url));
                }
                break;
            }
        }
    }

    public void setBanners(List<BannerInfoBean> banners) {
        // A null list is ignored and the previous banners stay. A non-null list is kept by
        // reference, so later changes to it show up after the next notifyDataSetChanged.
        if (banners != null) {
            this.banners = banners;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return banners == null ? 0 : banners.size();
    }

    @Override
    public View getViewForTab(int position, View convertView, ViewGroup container) {
        // The indicator view carries no per-position data, so a reused view is returned unchanged.
        if (convertView == null) {
            convertView = LayoutInflater.from(container.getContext()).inflate(R.layout.layout_banner_indicator, container, false);
        }
        return convertView;
    }

    @Override
    public View getViewForPage(int position, View convertView, ViewGroup container) {
        if (convertView == null) {
            convertView = LayoutInflater.from(container.getContext()).inflate(R.layout.layout_banner_item, container, false);
        }
        bindBannerItem(container, convertView, position);
        return convertView;
    }
}
