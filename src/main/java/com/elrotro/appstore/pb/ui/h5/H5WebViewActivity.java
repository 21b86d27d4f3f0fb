/*
 * Shows a web page inside an H5WebViewFragment under a toolbar, taking the URL from saved state,
 * the launching intent's data URI or its "url" extra. The URL and a refresh flag reach the
 * fragment as arguments, and a later intent reloads the fragment only when it brings a different
 * URL. Back presses, activity results and two local payment broadcasts go to the fragment, which
 * may consume a back press before the activity handles it. The payment receivers are registered in
 * onCreate and unregistered in onDestroy. A PictureBookPlayActivity instance also gets a
 * translucent theme and immersive system bar flags.
 */
package com.elrotro.appstore.pb.ui.h5;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elrotro.appstore.config.R;
import com.elrotro.appstore.app.AppContext;
import com.elrotro.appstore.app.BaseActivity;
import com.elrotro.appstore.pb.ui.PictureBookPlayActivity;
import com.elrotro.appstore.pb.util.AppInfoUtils;

import java.util.List;

public class H5WebViewActivity extends BaseActivity {

    protected H5WebViewFragment webFragment;
    private boolean refreshEnabled;

    /**
     * Saved under "url" in onSaveInstanceState, so a recreated activity opens this value rather
     * than initialUrl; if it is still null at that point, resolveUrl returns null after
     * recreation.
     */
    public String currentUrl;

    /** the bar with the back button and the title */
    protected View titleBar;

    /**
     * 通过 Intent 传入的 URL
     */
    private String initialUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //如果是绘本就加上theme的sytle属性
        boolean isPlayActivity = this instanceof PictureBookPlayActivity;
        // setTheme has to run before super.onCreate and setContentView, or the layout is inflated
        // with the old theme.
        if (isPlayActivity) {
            setTheme(R.style.MBKTranslucentTheme);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h5);

        // This action is the one launchLandscape sets, so only that launch path is locked to
        // landscape.
        if (!TextUtils.isEmpty(getIntent().getAction()) && getIntent().getAction().equals("com.elrotro.appstore.H5WebViewActivityLandscape")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }


        toolbar = findViewById(R.id.toolbar);
        titleView = findViewById(R.id.title);
        titleBar = toolbar;
        toolbar.setNavigationIcon(R.drawable.ic_back_white);
        // Routing the navigation icon through onBackPressed lets the fragment consume the press,
        // for example to go back in its own history, before the activity finishes.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        //初始化WebView的fragment
        webFragment = new H5WebViewFragment();
        Bundle bundle = new Bundle();
        // initialUrl is kept so onNewIntent can tell whether a new intent brings a different page.
        bundle.putString("url", initialUrl = resolveUrl(getIntent(), savedInstanceState));
        // A fresh launch reads the intent extra and a recreation reads saved state; both default
        // to true, which is what launchLandscape gets since it sets no flag.
        if (savedInstanceState == null) {
            refreshEnabled = getIntent().getBooleanExtra("isEnableRefresh", true);
        } else {
            refreshEnabled = savedInstanceState.getBoolean("isEnableRefresh", true);
        }
        bundle.putBoolean("isEnableRefresh", refreshEnabled);
        webFragment.setArguments(bundle);

        // replace rather than add, so a fragment the FragmentManager restores into this container
        // after recreation is swapped out and webFragment stays the instance on screen.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.contentLayout, webFragment, H5WebViewFragment.class.getSimpleName())
                .commit();

        //如果是绘本就在系统栏变化时重设沉浸式样式
        if (isPlayActivity) {
            View decorView = getWindow().getDecorView();
            // The system bars come back on user interaction, so the immersive flags are reapplied
            // on every visibility change.
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    hideSystemUi(getWindow());
                }
            });
        }

        //注册广播监听
        LocalBroadcastManager.getInstance(AppContext.context).registerReceiver(paymentSuccessReceiver, new IntentFilter("com.elrotro.payment_success"));
        LocalBroadcastManager.getInstance(AppContext.context).registerReceiver(paymentFailReceiver, new IntentFilter("com.elrotro.payment_fail"));

    }

    /**
     * Saved state wins over the intent. With a data URI, ?pburl=a&weburl=b yields "a" for
     * PictureBookPlayActivity and "b" for any other instance, and either is null if that parameter
     * is missing. Without a URI the "url" extra is used. onNewIntent passes null state, so it
     * always reads the intent.
     */
    private String resolveUrl(Intent intent, Bundle savedInstanceState) {
        String url = "";

        if (null == savedInstanceState) {
            if (null != intent) {
                Uri uri = intent.getData();
                if (null != uri) {
                    url = uri.getQueryParameter("pburl");
                    String webUrl = uri.getQueryParameter("weburl");
                    if (!(this instanceof PictureBookPlayActivity)) {
                        url = webUrl;
                    }
                } else {
                    url = intent.getStringExtra("url");
                }
            } else {
                url = "";
            }
        } else {
            url = savedInstanceState.getString("url");
        }

        return url;
    }

    /**
     * Both payment receivers do the same thing: they ask the fragment to handle a back press once
     * a payment result is broadcast.
     */
    private BroadcastReceiver paymentSuccessReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (null != webFragment) {
                webFragment.onBackPressed();
            }
        }
    };

    private BroadcastReceiver paymentFailReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (null != webFragment) {
                webFragment.onBackPressed();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();

        //解注册广播监听
        LocalBroadcastManager.getInstance(AppContext.context).unregisterReceiver(paymentSuccessReceiver);
        LocalBroadcastManager.getInstance(AppContext.context).unregisterReceiver(paymentFailReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (null != webFragment) {
            // Forwarded by hand so that results of activities started for the web page reach the
            // fragment.
            webFragment.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("url", currentUrl);
        outState.putBoolean("isEnableRefresh", refreshEnabled);
    }

    /**
     * The URL is passed through AppInfoUtils.buildUrlWithCommonParams and pull-to-refresh is on;
     * launchWithRefresh lets the caller choose the flag.
     */
    public static void launch(Activity activity, String url) {
        Intent intent = new Intent(activity, H5WebViewActivity.class);
        intent.putExtra("url", AppInfoUtils.buildUrlWithCommonParams(url));
        intent.putExtra("isEnableRefresh", true);
        activity.startActivity(intent);
    }

    public static void launchWithRefresh(Activity activity, String url, boolean refresh) {
        Intent intent = new Intent(activity, H5WebViewActivity.class);
        intent.putExtra("url", AppInfoUtils.buildUrlWithCommonParams(url));
        intent.putExtra("isEnableRefresh", refresh);
        activity.startActivity(intent);
    }

    public static void launchLandscape(Activity activity, String url) {
        // 启动横屏模式的 WebView
        Intent intent = new Intent();
        intent.setAction("com.elrotro.appstore.H5WebViewActivityLandscape");
        // Setting the package keeps the action-only intent resolving within this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.DONUT) {
            intent.setPackage(activity.getPackageName()); // 限定在本应用内匹配 activity
        }
        intent.putExtra("url", AppInfoUtils.buildUrlWithCommonParams(url));
        activity.startActivity(intent);

    }

    @Override
    public void onBackPressed() {

        // webFragment is set in onCreate, so it exists here; the activity's own back handling runs
        // only when the fragment returns false.
        boolean processed = webFragment.onBackPressed();
        if (!processed) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //如果是绘本就设置沉浸式系统栏
        boolean isPlayActivity = this instanceof PictureBookPlayActivity;
        if (isPlayActivity) {
            hideSystemUi(getWindow());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String url = resolveUrl(intent, null);
        // The match ignores case, so the same URL with different letter case does not trigger a
        // reload.
        if (!TextUtils.isEmpty(url) && !url.equalsIgnoreCase(initialUrl)) {
            initialUrl = url;
            webFragment.reloadUrl(url);
        }
    }

    public void hideSystemUi(Window window) {
        // From KitKat on, sticky immersive mode is used; older releases fall back to dimmed
        // low-profile bars.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ?
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE :
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LOW_PROFILE;
        window.getDecorView().setSystemUiVisibility(flags);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragments= fragmentManager.getFragments();
        // The result goes to every non-null fragment the manager holds, including webFragment.
        for (Fragment fragment : fragments) {
            if (null != fragment) {
                fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }
}
