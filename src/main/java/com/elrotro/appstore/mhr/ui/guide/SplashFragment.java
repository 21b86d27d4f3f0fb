/*
 * Shows a splash ad with a countdown on the skip button, then leaves for either the main activity
 * or the guide screen, depending on the SP_KEY_IS_GUIDE flag. The ad comes from SplashAdViewModel,
 * and showAd sets its image, duration and click handlers and restarts the clock. countdownRunnable
 * runs on a main-looper handler, measures System.nanoTime() against startTime and splashDuration,
 * and reposts itself until time runs out. onResume and onPause start and stop it, while local
 * agreement broadcasts pause it and later restart it from the full duration.
 */
package com.elrotro.appstore.mhr.ui.guide;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.navigation.fragment.NavHostFragment;

import com.facebook.drawee.view.SimpleDraweeView;
import com.elrotro.appstore.mhr.AppConfig;
import com.elrotro.appstore.mhr.MainActivity;
import com.elrotro.appstore.mhr.R;
import com.elrotro.appstore.mhr.ui.dialog.BaseFragment;
import com.elrotro.appstore.mhr.net.bean.SplashAdInfoBean;
import com.elrotro.appstore.mhr.ui.h5.CoursePlayActivity;
import com.elrotro.appstore.mhr.util.AppConstants;
import com.elrotro.appstore.mhr.util.AppHelper;
import com.elrotro.appstore.mhr.util.SecurePrefs;
import com.elrotro.appstore.mhr.util.ToastUtils;
import com.elrotro.appstore.mhr.util.UrlUtils;

public class SplashFragment extends BaseFragment {

    private SimpleDraweeView adImageView;
    private AppCompatButton skipButton;

    /**
     * Bound to the main looper, so the countdown runs on the UI thread and can update skipButton
     * directly.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Measured in nanoseconds: 3.3e9 is 3.3 seconds. Being static, its value is shared by every
     * instance of this fragment.
     */
    private static long splashDuration = (long) 3.3e9;
    private long startTime;
    /**
     * Set once the user taps the ad, so that the next onResume moves on instead of waiting for the
     * countdown.
     */
    private boolean adOpened;

    private static SplashAdInfoBean defaultAdInfo = new SplashAdInfoBean();

    static {
        defaultAdInfo.isSkip = true;
        defaultAdInfo.openModel = 2;
        defaultAdInfo.url = "http://www.company.example";
        defaultAdInfo.imgUrl = "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1592988604988&di=0d016144174d67520d786baea1e2afe7&imgtype=0&src=http%3A%2F%2Fpic19.photophoto.cn%2F20110608%2F0010023264395695_b.jpg";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Gives the clock a base before any ad arrives; showAd resets it.
        startTime = System.nanoTime();

        IntentFilter intentFilter = new IntentFilter(AppConstants.ACTION_HIDE_AGREEMENT);
        intentFilter.addAction(AppConstants.ACTION_SHOW_AGREEMENT);
        // Registered on the application context here and unregistered in onDestroy, so the
        // receiver covers the fragment's whole lifetime, views included.
        LocalBroadcastManager.getInstance(AppConfig.application).
                registerReceiver(splashReceiver, intentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_splash, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        skipButton = (AppCompatButton) view.findViewById(R.id.SkipButton);
        adImageView = (SimpleDraweeView) view.findViewById(R.id.AdImageView);

        // Observes with the view lifecycle owner, so updates stop when the view is destroyed even
        // if the fragment stays alive.
        getFragmentHelper()
                .get(SplashAdViewModel.class)
                .getSplashAd()
                .observe(getViewLifecycleOwner(), this::onAdReceived);

        // Called after the observer is attached, so the loaded ad reaches onAdReceived.
        getFragmentHelper()
                .get(SplashAdViewModel.class)
                .loadSplashAd();
    }

    private void onAdReceived(SplashAdInfoBean adInfoBean) {
        showAd(adInfoBean);
    }

    private void showAd(SplashAdInfoBean adInfoBean) {
        adImageView.setImageURI(adInfoBean.imgUrl);
        // skipTime counts seconds and only values above 3 change the duration. For example,
        // skipTime 5 gives 5e9 + 3e8 = 5.3e9 ns, which is 5.3 seconds.
        if (adInfoBean.skipTime > 3) {
            splashDuration = (long) (adInfoBean.skipTime * 1000L * 1000L * 1000L + (3e8));
        }

        // Restarts the countdown from the moment the ad is shown rather than from onCreate.
        startTime = System.nanoTime();

        // When skipping is not allowed, taps on the button are ignored, but the countdown still
        // ends the splash.
        if (adInfoBean.isSkip) {
            skipButton.setOnClickListener(this::onSkipClicked);
        } else {
            skipButton.setOnClickListener(null);
        }
        adImageView.setOnClickListener((view) -> onAdClicked(adInfoBean, view));
    }

    private void onSkipClicked(View view) {

        // Stops the countdown so it cannot navigate a second time after this manual exit.
        handler.removeCallbacks(countdownRunnable);

        if (SecurePrefs.getBooleanOrFalse(AppConfig.application, "SP_KEY_IS_GUIDE")) {
            getActivity().finish();
            MainActivity.start(getActivity());
        } else {
            // Pops the splash first so that pressing back from the guide does not return to it.
            NavHostFragment.findNavController(this).popBackStack();
            NavHostFragment.findNavController(SplashFragment.this).navigate(R.id.navigation_guide);
        }
    }

    private void onAdClicked(SplashAdInfoBean adInfoBean, View view) {
        if (null != adInfoBean) {
            String openUrl = adInfoBean.url;

            if (!TextUtils.isEmpty(openUrl)) {
                // Set before opening anything, so onResume can tell the user is coming back from
                // the ad.
                adOpened = true;
                // openModel 为 1 时用外部应用打开
                switch (adInfoBean.openModel) {
                    case 0: {
                        CoursePlayActivity.startCoursePlay(getActivity(), openUrl);
                        break;
                    }
                    case 1:
                        try {
                            Intent intentOther = new Intent(Intent.ACTION_VIEW);
                            intentOther.setData(Uri.parse(UrlUtils.appendCommonParams(openUrl)));
                            getActivity().startActivity(intentOther);
                        } catch (Exception e) {
                            // Any exception from parsing or from starting the view intent, such as
                            // no app handling the URI, becomes a toast showing the open mode.
                            ToastUtils.showToast(String.format("不支持{%d}", adInfoBean.openModel));
                        }
                        break;
                    case 4: {
                        CoursePlayActivity.startPortraitCoursePlay(getActivity(), openUrl);
                        break;
                    }
                    default: {
                        // Any open mode other than 0, 1 and 4 goes through AppHelper.openUri, and
                        // a false result shows the URL in a toast.
                        if (!AppHelper.openUri(getActivity(), openUrl)) {
                            ToastUtils.showToast(String.format("不支持{%s}", openUrl));
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        LocalBroadcastManager.getInstance(AppConfig.application).
                unregisterReceiver(splashReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        // While the agreement broadcast has paused the countdown, resuming must not restart it.
        // The removal before posting keeps only one runnable queued.
        if (!isReceiverPaused) {
            handler.removeCallbacks(countdownRunnable);
            handler.postDelayed(countdownRunnable, 0);
        }

        // 从广告页返回后：已显示过引导页时一秒后直接进入主页面，否则进入引导页
        if (!adOpened) {
            return;
        }
        if (SecurePrefs.getBooleanOrFalse(AppConfig.application, "SP_KEY_IS_GUIDE")) {
            handler.postDelayed(() -> {
                // The delayed task checks for the activity because the fragment may be detached
                // during the one-second wait.
                if (null != getActivity()) {
                    getActivity().finish();
                    MainActivity.start(getActivity());
                }
            }, 1000);
        } else {
            NavHostFragment.findNavController(this).popBackStack();
            NavHostFragment.findNavController(SplashFragment.this).navigate(R.id.navigation_guide);
        }
    }

    /**
     * Set by the agreement broadcasts. onResume and onPause check it and leave the countdown alone
     * while it is true.
     */
    private boolean isReceiverPaused = false;

    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            long currentTime = System.nanoTime();
            // Time spent in the background still counts, since nanoTime keeps running, so the
            // splash can end at once on resume.
            long remainedTime = splashDuration - (currentTime - startTime);

            if (0 < remainedTime) {
                // Shows whole seconds, at least 1. For example, 3.3e9 ns shows 3, then 2.3e9 shows
                // 2, 1.3e9 shows 1, and 0.3e9 also shows 1.
                skipButton.setText("" + Math.max(1L, remainedTime / 1000000000L));
                // Converts to milliseconds and waits at most one second, so the last 0.3 seconds
                // ends in one 300 ms step.
                long delta = Math.min(1000, remainedTime / 1000000);
                handler.postDelayed(this, delta);
            } else {
                // 已显示过引导页则直接显示主界面，否则显示引导页
                if (SecurePrefs.getBooleanOrFalse(AppConfig.application, "SP_KEY_IS_GUIDE")) {
                    getActivity().finish();
                    MainActivity.start(getActivity());
                } else {
                    NavHostFragment.findNavController(SplashFragment.this).popBackStack();
                    NavHostFragment.findNavController(SplashFragment.this).navigate(R.id.navigation_guide);
                }
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();

        // When already paused, the callbacks were removed by the receiver.
        if (!isReceiverPaused) {
            handler.removeCallbacks(countdownRunnable);
        }
    }

    private BroadcastReceiver splashReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AppConstants.ACTION_SHOW_AGREEMENT.equals(intent.getAction())) {

                isReceiverPaused = true;
                if (null != handler) {
                    // Stops the countdown while the agreement is showing, whatever the lifecycle
                    // state.
                    handler.removeCallbacks(countdownRunnable);
                }

            } else if (AppConstants.ACTION_HIDE_AGREEMENT.equals(intent.getAction())) {
                // Resets the start, so after the agreement closes the user sees the full splash
                // duration again.
                startTime = System.nanoTime();
                isReceiverPaused = false;
                if (null != handler) {
                    handler.removeCallbacks(countdownRunnable);
                    handler.postDelayed(countdownRunnable, 0);
                }
            }
        }
    };

}
