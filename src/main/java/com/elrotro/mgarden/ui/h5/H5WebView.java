/*
 * Hosts a web page in a full-screen WebView stacked under a tap-to-reload error view, and exposes
 * the JsBridge to it as nativeAndroid. Payment results come in two ways: a local broadcast from
 * broadcastPayResult, or onActivityResult with REQUEST_PAY. Both end in onPayResult, which resets
 * flag, hides the loading view and calls the page's payResult through callJs. The URL, the pay
 * receiver and the Huawei helper are set up in onCreate (the helper lazily on first use) and
 * released in onDestroy. After onDestroy, mWebView is null and every method that touches it does
 * nothing.
 */
package com.elrotro.mgarden.ui.h5;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elrotro.mgarden.MGardenApplication;
import com.elrotro.mgarden.net.HuaweiLoginHelper;
import com.elrotro.mgarden.ui.base.BaseActivity;
import com.elrotro.mgarden.ui.web.WebViewActivity;
import com.elrotro.mgarden.utils.SharedPrefs;

/**
 * Base of the app's web pages (course centre, message centre, agreements): a full-screen
 * {@link WebView} with an error view, the page's JS bridge ({@code window.nativeAndroid}) and the
 * answers the page waits for (pay result, share result, login status), passed to the page as
 * calls of {@code payResult(state)}, {@code shareComplete(code)} and {@code loginStatus(code)}.
 * <p>
 * Opened with {@link #launcher(Context, String, Class)}; the page address is the extra {@code url}.
 */
public class H5WebView extends BaseActivity {

    /**
     * Payment states sent to the page; PAY_STATE_ERROR is also what the receiver uses when the
     * broadcast has no state extra.
     */
    public static final int PAY_STATE_OK = 0;
    public static final int PAY_STATE_ERROR = -1;
    public static final int PAY_STATE_CANCEL = -2;

    /**
     * Sent through LocalBroadcastManager, so it stays inside the app process and reaches every
     * H5WebView whose receiver is registered.
     */
    public static final String ACTION_PAY_RESULT = "com.elrotro.mgarden.h5.PAY_RESULT";
    public static final String EXTRA_PAY_STATE = "payState";
    public static final String EXTRA_URL = "url";
    /**
     * Read in onCreate, defaulting to true when the intent does not carry it.
     */
    public static final String EXTRA_SHOW_LOADING = "isShowLoadingDialog";

    /** Request code of the pay screen opened from the page. */
    protected static final int REQUEST_PAY = 2184;

    /**
     * Set to null in onDestroy, which is why every use checks it first.
     */
    protected WebView mWebView;
    /**
     * Read only once, at setWebViewClient in onCreate, so a subclass must assign it before that
     * point, for example in a field initializer; a later assignment has no effect.
     */
    protected WebViewClient mH5WebViewClient;
    /**
     * Hidden again before each loadUrl and reload, so an old error does not stay over a fresh
     * load.
     */
    protected View loadErrorView;
    protected boolean isShowLoadingDialog = true;
    /** true while no payment started by the page is under way. */
    protected boolean flag = true;
    /**
     * The last URL actually loaded; it is saved in onSaveInstanceState and wins over the intent
     * extra when the activity is recreated.
     */
    protected String mUrl;

    /**
     * Created only on first use by sharedHWLoginUtils; while it is null, activity results are not
     * forwarded and there is nothing to disconnect.
     */
    private HuaweiLoginHelper huaweiLoginHelper;

    private final BroadcastReceiver payResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without EXTRA_PAY_STATE counts as an error.
            onPayResult(intent.getIntExtra(EXTRA_PAY_STATE, PAY_STATE_ERROR));
        }
    };

    public static void launcher(Context context, String url, Class<?> clazz) {
        // This overload always asks for the loading dialog.
        launcher(context, url, clazz, true);
    }

    public static void launcher(Context context, String url, Class<?> clazz, boolean showLoadingDialog) {
        Intent intent = new Intent(context, clazz);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_SHOW_LOADING, showLoadingDialog);
        // Starting an activity from a non-Activity context, such as the application, needs
        // FLAG_ACTIVITY_NEW_TASK, or Android refuses the start.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Tells every open page the result of the payment (one of the PAY_STATE_ values). */
    public static void broadcastPayResult(int state) {
        Intent intent = new Intent(ACTION_PAY_RESULT);
        intent.putExtra(EXTRA_PAY_STATE, state);
        // Uses the application instance, so a pay flow can report without holding an activity;
        // each open page's payResultReceiver turns this into onPayResult.
        LocalBroadcastManager.getInstance(MGardenApplication.instance).sendBroadcast(intent);
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The saved URL comes first, so a recreated page reopens what it last showed and not the
        // URL it was launched with.
        mUrl = savedInstanceState != null ? savedInstanceState.getString(EXTRA_URL) : null;
        if (mUrl == null && intent != null) {
            mUrl = intent.getStringExtra(EXTRA_URL);
        }
        if (intent != null) {
            isShowLoadingDialog = intent.getBooleanExtra(EXTRA_SHOW_LOADING, true);
        }

        // The error view is added after the WebView, so when visible it covers the page; both fill
        // the root.
        FrameLayout root = new FrameLayout(this);
        mWebView = new WebView(this);
        root.addView(mWebView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        TextView errorView = new TextView(this);
        errorView.setText("网络异常，点击重新加载");
        errorView.setGravity(Gravity.CENTER);
        errorView.setBackgroundColor(Color.WHITE);
        errorView.setVisibility(View.GONE);
        // A tap on the error view reloads the current page rather than mUrl.
        errorView.setOnClickListener(v -> reload());
        loadErrorView = errorView;
        root.addView(errorView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);

        WebSettings settings = mWebView.getSettings();
        // JavaScript must be on for the page to reach nativeAndroid at all.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(mH5WebViewClient != null ? mH5WebViewClient : new WebViewClient());
        // This name must match the one removed in onDestroy.
        mWebView.addJavascriptInterface(new JsBridge(), "nativeAndroid");

        // Paired with the unregister in onDestroy; until then this page receives every pay result
        // broadcast.
        LocalBroadcastManager.getInstance(this).registerReceiver(payResultReceiver, new IntentFilter(ACTION_PAY_RESULT));

        // With no URL from either source, loadUrl ignores it and the WebView stays blank.
        loadUrl(mUrl);
    }

    /**
     * Does nothing on a null or empty URL or after onDestroy; mUrl changes only when a load really
     * starts.
     */
    public void loadUrl(String url) {
        if (mWebView != null && !TextUtils.isEmpty(url)) {
            mUrl = url;
            loadErrorView.setVisibility(View.GONE);
            mWebView.loadUrl(url);
        }
    }

    public void reload() {
        if (mWebView != null) {
            loadErrorView.setVisibility(View.GONE);
            mWebView.reload();
        }
    }

    /** Back inside the page history, or closes the page. */
    public void goBack() {
        // The page's own history is used up first; only when there is none does the activity
        // close.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    /** Calls {@code name(args)} in the page. */
    protected void callJs(final String name, final String args) {
        // Posted to the UI thread because evaluateJavascript must run there, while bridge calls
        // arrive on another thread. For example, callJs("payResult", "-2") evaluates
        // javascript:payResult(-2). args is inserted as written, so string arguments must already
        // carry their quotes.
        runOnUiThread(() -> {
            if (mWebView != null) {
                mWebView.evaluateJavascript("javascript:" + name + "(" + args + ")", null);
            }
        });
    }

    protected void onPayResult(int state) {
        // Marks that no payment is under way any more, whichever path the result took.
        flag = true;
        hideLoading();
        callJs("payResult", String.valueOf(state));
    }

    /** The payment started by the page failed before reaching the pay SDK. */
    public void payFail() {
        // Reported to the page exactly like a pay screen error.
        onPayResult(PAY_STATE_ERROR);
    }

    /** Share result for the page: 0 started, 1 done, 2 failed, 3 cancelled. */
    public void notifyWebShareSucceed(int code) {
        callJs("shareComplete", String.valueOf(code));
    }

    /** Login result for the page: 1 signed in, -1 closed without signing in. */
    public void notifyH5LoginStatus(int status) {
        callJs("loginStatus", String.valueOf(status));
    }

    /** The Huawei sign-in helper shared by the login dialogs opened over this page. */
    private HuaweiLoginHelper sharedHWLoginUtils() {
        // Created on first call and reused, so all login dialogs on this page share one helper and
        // one connection.
        if (huaweiLoginHelper == null) {
            huaweiLoginHelper = new HuaweiLoginHelper(this);
        }
        return huaweiLoginHelper;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The helper sees every result, including REQUEST_PAY ones, before the pay check.
        if (huaweiLoginHelper != null) {
            huaweiLoginHelper.onActivityResult(requestCode, resultCode, data);
        }
        if (REQUEST_PAY == requestCode) {
            // RESULT_OK becomes 0 and RESULT_CANCELED becomes -2; any other code, such as a custom
            // one, becomes -1.
            onPayResult(resultCode == Activity.RESULT_OK ? PAY_STATE_OK
                    : resultCode == Activity.RESULT_CANCELED ? PAY_STATE_CANCEL : PAY_STATE_ERROR);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_URL, mUrl);
    }

    @Override
    protected void onDestroy() {
        // The receiver goes first so that no pay result can reach a WebView that is being
        // destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(payResultReceiver);
        if (huaweiLoginHelper != null) {
            huaweiLoginHelper.disconnect();
        }
        if (mWebView != null) {
            mWebView.removeJavascriptInterface("nativeAndroid");
            // Setting mWebView to null after destroy makes later callJs, loadUrl, reload and
            // goBack calls skip the WebView.
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }

    /** The page's calls into the app ({@code window.nativeAndroid.*}); the stored values only for the app's own pages. */
    public class JsBridge {

        /**
         * These methods run on a WebView background thread, which is why those touching the UI
         * post to runOnUiThread.
         */
        @JavascriptInterface
        public String getValue(String key) {
            // For a page that is not the app's own, an empty string comes back, the same as a
            // missing key.
            if (!WebViewActivity.isAppPage(H5WebView.this, mWebView)) return "";
            return SharedPrefs.getStringWithDefault(H5WebView.this, key, "");
        }

        @JavascriptInterface
        public void putValue(String key, String value) {
            // Writes from other pages are dropped without any sign to the page.
            if (!WebViewActivity.isAppPage(H5WebView.this, mWebView)) return;
            SharedPrefs.saveString(H5WebView.this, key, value);
        }

        @JavascriptInterface
        public String getUid() {
            if (!WebViewActivity.isAppPage(H5WebView.this, mWebView)) return "";
            return SharedPrefs.getStringWithDefault(H5WebView.this, "SP_UID_KEY", "");
        }

        @JavascriptInterface
        public String getToken() {
            if (!WebViewActivity.isAppPage(H5WebView.this, mWebView)) return "";
            return SharedPrefs.getStringWithDefault(H5WebView.this, "SP_TOKEN_KEY", "");
        }

        @JavascriptInterface
        public String getPackageName() {
            // Unlike the stored values, the package name is given to any page.
            return H5WebView.this.getPackageName();
        }

        @JavascriptInterface
        public void back() {
            runOnUiThread(() -> goBack());
        }

        @JavascriptInterface
        public void finish() {
            // The bridge's own finish shadows the activity's, so the outer instance is named
            // explicitly; reload below works the same way.
            runOnUiThread(() -> H5WebView.this.finish());
        }

        @JavascriptInterface
        public void reload() {
            runOnUiThread(() -> H5WebView.this.reload());
        }

        @JavascriptInterface
        public void showLoading(String text) {
            runOnUiThread(() -> H5WebView.this.showLoading(text));
        }

        @JavascriptInterface
        public void hideLoading() {
            runOnUiThread(() -> H5WebView.this.hideLoading());
        }
    }
}
