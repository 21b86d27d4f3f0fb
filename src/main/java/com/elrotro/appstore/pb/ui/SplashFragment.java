/*
 * Shows a splash image (a cached ad from SplashAdCache, or a bundled asset when there is none)
 * with a skip button that counts down once a second. One static Handler drives countdownRunnable.
 * onCreateView and onResume both schedule it 1.2 s ahead and onPause removes it, so the countdown
 * only advances while the fragment is resumed. When it reaches zero, an ad with open model 2 or 3
 * and a non-empty URL is opened automatically; otherwise LauncherActivity.goNext() runs. Opening
 * an ad sets adOpened, so the next onResume moves straight on to the next page.
 */
package com.elrotro.appstore.pb.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;

import com.facebook.drawee.view.SimpleDraweeView;
import com.elrotro.appstore.config.R;
import com.elrotro.appstore.app.AppContext;
import com.elrotro.appstore.app.BaseFragment;
import com.elrotro.appstore.pb.bean.SplashAdBean;
import com.elrotro.appstore.pb.ui.h5.H5WebViewActivity;
import com.elrotro.appstore.pb.util.AppInfoUtils;
import com.elrotro.appstore.pb.util.SplashAdCache;

/**
 * 闪屏页面
 */

public class SplashFragment extends BaseFragment {

    private View rootView;
    private SimpleDraweeView splashImage;
    private SplashAdBean adBean;
    private AppCompatButton skipButton;
    /**
     * Seconds left on the skip button. Each tick decrements before drawing, so starting at 3 the
     * button reads 3, then 2, then 1, and the third tick (about 3.2 s after creation) ends the
     * countdown.
     */
    private int countdown;
    /**
     * Static, so it is shared by every instance; removeCallbacks with this instance's runnable
     * only cancels that instance's pending tick.
     */
    static final Handler handler = new Handler();
    /**
     * Set in onResume and not reset anywhere in this class.
     */
    public static boolean resumed;
    /**
     * Set whenever a tap or the countdown launches an ad page; onResume reads it to skip to the
     * next page on return.
     */
    boolean adOpened;
    final Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            countdown--;
            if (countdown > 0) {
                skipButton.setText("跳过(" + countdown + "s)");
                handler.postDelayed(countdownRunnable, 1000);
            } else {
                // 倒计时结束：部分广告自动打开，否则进入下一页
                if (adBean != null && (2 == adBean.getOpenModel() || 3 == adBean.getOpenModel()) && !TextUtils.isEmpty(adBean.getUrl())) {
                    if (!TextUtils.isEmpty(adBean.getUrl())) {
                        if (adBean.getUrl().startsWith("elrotro://")) {
                            AppInfoUtils.openUri(getActivity(), adBean.getUrl());
                        } else {
                            if (2 == adBean.getOpenModel()) {
                                H5WebViewActivity.launchLandscape(getActivity(), AppInfoUtils.buildUrlWithCommonParams(adBean.getUrl()));
                            } else {
                                H5WebViewActivity.launch(getActivity(), AppInfoUtils.buildUrlWithCommonParams(adBean.getUrl()));
                            }
                        }
                        // Without this flag, coming back from the ad would leave the user on a
                        // splash whose countdown has already finished.
                        adOpened = true;
                    }
                } else if (getActivity() != null && getActivity() instanceof LauncherActivity) {
                    ((LauncherActivity) getActivity()).goNext();
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is kept across onCreateView calls, so setup and the first countdown post happen
        // only once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_splash, container, false);
            splashImage = rootView.findViewById(R.id.splashView);
            skipButton = rootView.findViewById(R.id.skipButton);
            // A zero fade makes the image appear at once instead of fading in.
            splashImage.getHierarchy().setFadeDuration(0);
            adBean = SplashAdCache.getInstance(AppContext.context).getCachedSplashAd();
            // Ad residence time is capped at 10 s; e.g. 15 gives 10 and 5 gives 5. With no ad the
            // countdown is 3.
            countdown = adBean == null ? 3 : Math.min(10, adBean.getResidenceTime());
            skipButton.setText("跳过(" + countdown + "s)");
            // onResume removes and re-posts this, so only one tick is pending at a time.
            handler.postDelayed(countdownRunnable, 1200);
            splashImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adBean != null) {
                        if (!TextUtils.isEmpty(adBean.getUrl()) && adBean.getUrl().startsWith("elrotro://")) {
                            AppInfoUtils.openUri(getActivity(), adBean.getUrl());
                        } else {
                            // Models 0 and 2 open a landscape WebView, 3 and 4 a portrait one, and
                            // 1 an external ACTION_VIEW intent. Any other value does nothing and
                            // leaves adOpened false. The countdown is not cancelled here; onPause
                            // stops it once the launched page covers this one.
                            switch (adBean.getOpenModel()) {
                                case 0:
                                case 2:
                                    H5WebViewActivity.launchLandscape(getActivity(), AppInfoUtils.buildUrlWithCommonParams(adBean.getUrl()));
                                    adOpened = true;
                                    break;
                                case 3:
                                case 4:
                                    H5WebViewActivity.launch(getActivity(), AppInfoUtils.buildUrlWithCommonParams(adBean.getUrl()));
                                    adOpened = true;
                                    break;
                                case 1:
                                    Uri uri = Uri.parse(AppInfoUtils.buildUrlWithCommonParams(adBean.getUrl()));
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    startActivity(intent);
                                    adOpened = true;
                                    break;
                            }
                        }
                    }
                }
            });
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (adBean == null) {
            splashImage.setImageURI("asset:///splash.png");
        } else {
            splashImage.setImageURI(adBean.getImgUrl());
        }
        // The skip button only gets a listener when there is no ad or the ad allows skipping;
        // otherwise taps do nothing and the countdown runs out.
        if (adBean == null || adBean.isSkip()) {
            skipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancels the pending tick so the countdown cannot call goNext a second time.
                    handler.removeCallbacks(countdownRunnable);
                    if (getActivity() != null && getActivity() instanceof LauncherActivity) {
                        ((LauncherActivity) getActivity()).goNext();
                    }
                }
            });
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Removing first keeps a single pending tick. Resuming restarts the delay at 1.2 s but
        // keeps the remaining count.
        handler.removeCallbacks(countdownRunnable);
        handler.postDelayed(countdownRunnable, 1200);
        resumed = true;
        // 从广告页返回后直接进入下一页
        if (adOpened) {
            if (getActivity() != null && getActivity() instanceof LauncherActivity) {
                ((LauncherActivity) getActivity()).goNext();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the countdown while another page, such as an opened ad, is in front.
        handler.removeCallbacks(countdownRunnable);
    }
}
