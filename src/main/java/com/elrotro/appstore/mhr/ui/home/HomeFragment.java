/*
 * Shows the home screen: a banner carousel, a course card with an image, price and a sign-up
 * button, and two cards that open fixed pages. Data arrives through HomeViewModel's shared
 * LiveData into showHomeData, which rebuilds the banners, texts, button state and image each time.
 * Sign-up requests go through FreeClassViewModel, and their results come back to
 * onCourseSignUpResult. Pull-to-refresh, the login broadcast and the refresh broadcast all end in
 * onRefresh, which starts a network fetch. Broadcast registration follows the fragment's lifetime,
 * while the views and observers follow the view's lifetime.
 */
package com.elrotro.appstore.mhr.ui.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.elrotro.appstore.mhr.AppConfig;
import com.elrotro.appstore.mhr.R;
import com.elrotro.appstore.mhr.net.bean.BaseResponseBean;
import com.elrotro.appstore.mhr.net.bean.HomeResponseBean;
import com.elrotro.appstore.mhr.ui.dialog.BaseFragment;
import com.elrotro.appstore.mhr.ui.h5.CoursePlayActivity;
import com.elrotro.appstore.mhr.ui.login.LoginActivity;
import com.elrotro.appstore.mhr.util.AppConstants;
import com.elrotro.appstore.mhr.util.ToastUtils;
import com.shizhefei.view.indicator.FixedIndicatorView;
import com.shizhefei.view.indicator.BannerComponent;

public class HomeFragment extends BaseFragment implements Observer, SwipeRefreshLayout.OnRefreshListener {

    private ViewPager bannerPager;
    private SwipeRefreshLayout refreshLayout;
    private BannerPagerAdapter bannerAdapter;
    private FixedIndicatorView bannerIndicatorView;
    private AppCompatTextView titleText;
    private AppCompatTextView subTitleText;
    private AppCompatTextView messageText;
    private AppCompatTextView numsInfoText;
    private AppCompatTextView courseNumsText;
    private AppCompatButton studyButton;
    private SimpleDraweeView detailsImage;
    private AppCompatTextView coursePriceText;
    private BannerComponent bannerIndicatorController;
    private AppCompatTextView detailsTitleText;

    /**
     * Listens for two local actions: login success and an explicit refresh request. Both reach
     * onRefresh. It is registered in onCreate and unregistered in onDestroy, so it can fire while
     * no view exists.
     */
    private BroadcastReceiver homeBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), AppConstants.ACTION_LOGIN_OK)) {
                reloadHomeFromBroadcast();
            } else if (TextUtils.equals(intent.getAction(), AppConstants.ACTION_REFRESH_HOME)) {
                refreshFromBroadcast();
            }
        }
    };

    @Override
    public void onChanged(Object o) {
        // The only LiveData observed through this interface is HomeViewModel's home data, so the
        // cast holds.
        showHomeData((HomeResponseBean) o);
    }

    private void refreshFromBroadcast() {
        onRefresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_mhr, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bannerPager = view.findViewById(R.id.BannerViewPager);
        bannerPager.setPageTransformer(false, new ScalePageTransformer());
        bannerIndicatorView = view.findViewById(R.id.BannerIndicator);
        bannerIndicatorController = new BannerComponent(bannerIndicatorView, bannerPager, false);
        // The adapter is kept in a field because showHomeData replaces its banner list and checks
        // its count.
        bannerIndicatorController.setAdapter(bannerAdapter = new BannerPagerAdapter(getActivity()));
        refreshLayout = view.findViewById(R.id.SwipeRefreshLayout);
        refreshLayout.setOnRefreshListener(this);
        titleText = view.findViewById(R.id.TitleText);
        subTitleText = view.findViewById(R.id.SubTitleText);
        messageText = view.findViewById(R.id.MessageText);
        numsInfoText = view.findViewById(R.id.NumsInfoText);
        coursePriceText = view.findViewById(R.id.CoursePrice);
        courseNumsText = view.findViewById(R.id.CourseNums);
        detailsImage = view.findViewById(R.id.DetailsSimpleDraweeView);
        studyButton = view.findViewById(R.id.StudyButton);
        // Default button label until home data sets the logged-in state.
        studyButton.setText("免费报名");
        detailsTitleText = view.findViewById(R.id.DetailsTitle);
        // Both observers are tied to the view lifecycle, so updates stop once the view is
        // destroyed and never reach views that are gone.
        getFragmentHelper().get(HomeViewModel.class).getHomeData().observe(getViewLifecycleOwner(), this);
        getFragmentHelper().get(FreeClassViewModel.class).getFreeClassData().observe(getViewLifecycleOwner(), responseBean -> onCourseSignUpResult(responseBean));
        // The spinner is turned on here and turned off by showHomeData when the first value
        // arrives, whether it comes from the network or from the cache.
        refreshLayout.setRefreshing(true);
        getFragmentHelper().get(HomeViewModel.class).refreshHomeWithCache();

        view.findViewById(R.id.Card1).setOnClickListener(v -> onCard1Click(v));
        view.findViewById(R.id.Card2).setOnClickListener(v -> onCard2Click(v));
    }

    private void onCourseSignUpResult(BaseResponseBean responseBean) {
        // Called for every sign-up result, successful or not.
        refreshHostActivity();
        // On success the home data is reloaded, so the button shows the new enrolment state, and
        // the follow-up page opens. The toast shows the server's description in both cases.
        if (1 == responseBean.result) {
            onRefresh();
            CoursePlayActivity.startPortraitCoursePlay(getActivity(), AppConfig.addHeadMaster2Url);
        }
        ToastUtils.showToast(responseBean.description);
    }

    private void onCard1Click(View v) {
        CoursePlayActivity.startPortraitCoursePlay(getActivity(), AppConfig.howToLearnUrl);
    }

    private void onCard2Click(View v) {
        CoursePlayActivity.startPortraitCoursePlay(getActivity(), AppConfig.courseSolutionsUrl);
    }

    private void reloadHomeFromBroadcast() {
        onRefresh();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final IntentFilter filter = new IntentFilter(AppConstants.ACTION_LOGIN_OK);
        filter.addAction(AppConstants.ACTION_REFRESH_HOME);
        LocalBroadcastManager.getInstance(AppConfig.application)
                .registerReceiver(homeBroadcastReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(AppConfig.application)
                .unregisterReceiver(homeBroadcastReceiver);
        // Null if the view was never created. Stopping here keeps the banner timer from running
        // past the fragment.
        if (bannerIndicatorController != null) {
            bannerIndicatorController.stopAutoPlay();
        }
    }

    public void showHomeData(HomeResponseBean responseBean) {
        // The spinner stops even when the result is not 1. In that case the previous content stays
        // on screen.
        refreshLayout.setRefreshing(false);
        if (1 == responseBean.result) {
            //Banner
            if (responseBean.info.rollTimeConfigCommand != null) {
                bannerAdapter.setBanners(responseBean.info.rollTimeConfigCommand.rollPageList);
            }
            // With zero or one banner, nothing rotates. The indicator becomes INVISIBLE rather
            // than GONE, so its layout space stays.
            if (bannerAdapter.getCount() > 1) {
                if (responseBean.info.rollTimeConfigCommand != null) {
                    // rollTime is in seconds and is clamped to at least 1. A rollTime of 0 gives
                    // 1000 ms, and a rollTime of 5 gives 5000 ms.
                    bannerIndicatorController.setAutoPlayTime(Math.max(responseBean.info.rollTimeConfigCommand.rollTime, 1) * 1000);
                }
                bannerIndicatorController.startAutoPlay();
                if (bannerIndicatorView != null) {
                    bannerIndicatorView.setVisibility(View.VISIBLE);
                }
            } else {
                bannerIndicatorController.stopAutoPlay();
                if (bannerIndicatorView != null) {
                    bannerIndicatorView.setVisibility(View.INVISIBLE);
                }
            }
            //info
            if (responseBean.info.appDisplay != null) {
                titleText.setText(responseBean.info.appDisplay.subject);
                subTitleText.setText(responseBean.info.appDisplay.title);
                messageText.setText(responseBean.info.appDisplay.description);
                numsInfoText.setText(responseBean.info.appDisplay.subDesc);
                courseNumsText.setText(responseBean.info.appDisplay.subTitle);
                if (!TextUtils.isEmpty(responseBean.info.appDisplay.price)) {
                    coursePriceText.setText(String.format("原价：%s元", responseBean.info.appDisplay.price));
                } else {
                    coursePriceText.setText("");
                }
                // The background and label are set together on every update, so a stale state is
                // overwritten. The "paid" look needs both a login and pay set to true.
                studyButton.setBackgroundResource((isLoggedIn() && responseBean.info.appDisplay.pay) ? R.drawable.button_logout_background : R.drawable.button_okl_background);
                studyButton.setText((isLoggedIn() && responseBean.info.appDisplay.pay) ? "已报名" : "免费报名");
                // The listener captures this response, so clicks always act on the most recently
                // shown data.
                studyButton.setOnClickListener(v -> onStudyButtonClick(responseBean, v));
            }
            //image
            if (responseBean.info.appDisplay != null
                    && !TextUtils.isEmpty(responseBean.info.appDisplay.url)
                    && responseBean.info.appDisplay.wide > 0
                    && responseBean.info.appDisplay.height > 0) {
                // The third ResizeOptions argument caps the decoded bitmap size, which grows with
                // the heap. For a 256 MB maxMemory, integer division gives 2, and (2+3)*2*1024 =
                // 10240.
                final ImageRequest imageRequest = ImageRequestBuilder
                        .newBuilderWithSource(Uri.parse(responseBean.info.appDisplay.url))
                        .setResizeOptions(new ResizeOptions(responseBean.info.appDisplay.wide, responseBean.info.appDisplay.height, (float) ((Runtime.getRuntime().maxMemory() / (100 * 1024 * 1024) + 3) * 2 * 1024)))
                        .build();
                final AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setImageRequest(imageRequest)
                        .setOldController(detailsImage.getController())
                        .build();
                detailsImage.setController(controller);
                final ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) (detailsImage.getLayoutParams());
                // The view's aspect follows the server's dimensions. A wide of 750 and a height of
                // 400 give the ratio "750:400".
                layoutParams.dimensionRatio = responseBean.info.appDisplay.wide + ":" + responseBean.info.appDisplay.height;
                detailsImage.setLayoutParams(layoutParams);
            }
        }
    }

    private void onStudyButtonClick(HomeResponseBean responseBean, View v) {
        // There are four outcomes. A logged-out user is sent to login. An unpaid course with
        // sortNo 0 requests the free class, with the result handled by onCourseSignUpResult. A
        // paid course does nothing. An unpaid course with another sortNo opens the follow-up page
        // with success=1.
        if (!isLoggedIn()) {
            LoginActivity.start(getActivity());
        } else if (!responseBean.info.appDisplay.pay && responseBean.info.appDisplay.sortNo == 0) {
            notifyActivity("获取课程...");
            getFragmentHelper().get(FreeClassViewModel.class).requestFreeClass(responseBean.info.appDisplay);
        } else {
            if (responseBean.info.appDisplay.pay || responseBean.info.appDisplay.sortNo == 0) {
                return;
            } else {
                CoursePlayActivity.startPortraitCoursePlay(getActivity(), Uri.parse(AppConfig.addHeadMaster2Url).buildUpon().appendQueryParameter("success", "1").build().toString());
            }
        }
    }

    @Override
    public void onRefresh() {
        // Avoids restarting an animation that is already running. The null check covers broadcasts
        // that arrive before the view exists or after it is gone.
        if (refreshLayout != null && !refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(true);
        }
        getFragmentHelper().get(HomeViewModel.class).fetchHome();
    }

    /**
     * Shrinks the banner pages next to the current one to at least 85% and shifts them toward the
     * center.
     */
    public class ScalePageTransformer implements ViewPager.PageTransformer {
        private static final float MIN_SCALE = 0.85f;
        private static final float HALF = 0.5f;

        @Override
        public void transformPage(View page, float position) {
            int pageWidth = page.getWidth();
            int pageHeight = page.getHeight();
            if (position < -1) { // [-Infinity, -1)
                // This page is way off-screen to the left.
            } else if (position <= 1) { // [-1, 1]
                // Modify the default slide transition to shrink the page as well
                float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
                // For a 1000x500 page at position 0.5, the scale is max(0.85, 0.5) = 0.85. That
                // gives a vertMargin of 37.5 and a horzMargin of 75, so translationX = -75 + 18.75
                // = -56.25.
                float vertMargin = pageHeight * (1 - scaleFactor) / 2;
                float horzMargin = pageWidth * (1 - scaleFactor) / 2;
                if (position < 0) {
                    page.setTranslationX(horzMargin - vertMargin / 2);
                } else {
                    page.setTranslationX(-horzMargin + vertMargin / 2);
                }
                // Scale the page down (between MIN_SCALE and 1)
                page.setScaleX(scaleFactor);
                page.setScaleY(scaleFactor);
            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
            }
        }
    }
}
