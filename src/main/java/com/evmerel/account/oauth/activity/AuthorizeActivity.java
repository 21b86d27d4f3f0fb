/*
 * Runs an OAuth authorization page inside a WebView and turns the redirect it ends on into a
 * result for one static callback. onCreate checks the caller, builds the title bar and WebView,
 * clears cookies on a fresh start, plants two optional cookies and loads the URL from the
 * launching intent. AuthorizeWebViewClient watches each navigation. Once a URL matches the
 * redirect URI and parses to a bundle, setResultAndFinish fills the activity result, reports to
 * the callback and finishes. The back buttons, a replaced callback and onDestroy deliver an abort
 * result instead, and the static callback is cleared or replaced after each delivery.
 */
package com.evmerel.account.oauth.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.evmerel.account.base.AccountReportManager;
import com.evmerel.account.oauth.OauthCallback;
import com.evmerel.account.oauth.OauthResult;
import com.evmerel.account.oauth.util.AuthorizeChecker;
import com.evmerel.account.oauth.util.RedirectParser;
import com.evmerel.account.oauth.util.ResourceHelper;
import com.evmerel.account.oauth.constant.Constant;
import com.vivo.frameworksupportLib.widget.CommonAlertDialog;
import com.vivo.utils.VLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AuthorizeActivity extends StatusBarActivity {
    private static final String TAG = "AuthorizeActivity";
    /**
     * Shared by every instance and by the static setters, so whichever callback was set last
     * receives the outcome. It is nulled after setResultAndFinish and onDestroy deliver, so the
     * same callback is not called twice.
     */
    private static OauthCallback mCallback = null;
    public static int RESULT_SUCCESS = -1;
    public static int RESULT_CANCEL = 0;

    private WebView mWebView;
    /**
     * While false, removeCookiesIfNeeded wipes the WebView cookie store.
     */
    private boolean mKeepCookies = false;
    /**
     * Read from the auth_from extra, defaulting to 1. It only chooses which number is passed to
     * the success and failure reports.
     */
    private int pageFrom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AuthorizeChecker authorizeChecker = new AuthorizeChecker();
        // Stops before the ResourceHelper or WebView exists when the check fails, so onDestroy can
        // run with mWebView still null.
        if (!authorizeChecker.check(this)) {
            finish();
            return;
        }
        // Must be created before any getXxxID helper is called, since they all delegate to it.
        mResourceHelper = new ResourceHelper(this);
        setContentView(getLayoutID("oauth_authorizelayout"));
        RelativeLayout parentView = (RelativeLayout) findViewById(getID("container"));
        // The WebView is built in code and placed below the top bar, filling the rest of the
        // container.
        mWebView = new WebView(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.BELOW, getID("top_layout"));
        parentView.addView(mWebView, layoutParams);
        setStatusBarFullScreen(this);
        setTitleView();
        Intent data = getIntent();
        String authorizeUrl = data.getStringExtra("url");
        String vvcOpenid = data.getStringExtra("vvc_openid");
        String vvcR = data.getStringExtra("vvc_r");
        pageFrom = data.getIntExtra("auth_from", 1);
        AccountReportManager.getInstance(getApplicationContext()).reportShowAuthPage();
        // Only on a first launch. After a recreation the existing session cookies are left in
        // place for the reloaded page.
        if (savedInstanceState == null) {
            removeCookiesIfNeeded();
        }

        WebSettings webSettings = mWebView.getSettings();
        String redirecturi = data.getStringExtra("redirect_uri");
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSavePassword(false);
        webSettings.setTextSize(WebSettings.TextSize.NORMAL);
        // setMixedContentMode is looked up by reflection so the code still runs where the method
        // is missing. Any failure just leaves the default mode.
        try {
            java.lang.reflect.Method setMixedContentMode;
            setMixedContentMode = webSettings.getClass().getMethod("setMixedContentMode", new Class[]{int.class});
            setMixedContentMode.invoke(webSettings, new Object[]{2});
        } catch (Exception e) {
        }
        // The client is installed before loadUrl so the very first redirect is already
        // intercepted.
        mWebView.setWebViewClient(new AuthorizeWebViewClient(redirecturi));
        // Cookies are set before the load so the first request to the authorize host can carry
        // them.
        setCookies(vvcOpenid, vvcR);
        mWebView.loadUrl(authorizeUrl);
        VLog.d(TAG, "webview loadurl: " + authorizeUrl);

    }

    protected void setTitleView() {
        setStatusBarViewLayout(findViewById(getID("top_layout")));
        AuthorizeActivity.setStatusBarColor(this, Color.parseColor("#f6f6f6"));
        HeaderView titleBar = (HeaderView) findViewById(getID("title_bar"));
        titleBar.setBackgroundResource(android.R.color.transparent);
        titleBar.setTitle(getStringID("authorize"));
        titleBar.setTitleColor(Color.BLACK);
        titleBar.setLeftButtonBackground(getDrawableID("back_btn_drawable"));
        titleBar.setLeftButtonVisibility(View.VISIBLE);
        titleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResultAndFinish(AuthorizeActivity.RESULT_CANCEL, null);
            }
        });
    }

    private ResourceHelper mResourceHelper;

    private int getID(String name) {
        return mResourceHelper.getId(name);
    }

    private int getLayoutID(String name) {
        return mResourceHelper.getLayoutId(name);
    }

    private int getDrawableID(String name) {
        return mResourceHelper.getDrawableId(name);
    }

    private int getStringID(String name) {
        return mResourceHelper.getStringId(name);
    }

    public static void clearCallback() {
        mCallback = null;
    }

    /**
     * Setting a new callback while one is still pending first sends the old one an abort, so a
     * replaced caller is not left waiting.
     */
    public static void setOauthCallback(OauthCallback callback) {
        if (mCallback != null) {
            onFailedCallback();
        }
        mCallback = callback;
    }

    /**
     * Builds a user-abort result and ends the caller's loading state. It does not clear mCallback,
     * so each caller nulls or replaces it afterwards.
     */
    private static void onFailedCallback() {
        if (mCallback != null) {
            OauthResult result = new OauthResult();
            result.setStatusCode(com.evmerel.account.oauth.constant.Constant.STATUS.STATUS_USER_ABORT);
            result.setStatusMsg("operation abort");
            mCallback.onEndLoading();
            mCallback.onResult(result);
            VLog.d(TAG, "onFailedCallback result: " + result);
        } else {
            VLog.e(TAG, "call back is null");
        }
    }

    /**
     * Both cookies are written only when both values are non-empty. Otherwise the map stays empty
     * and only the accept flag and the sync take effect. Each cookie is scoped to the authorize
     * URL with path /.
     */
    private void setCookies(String vvcOpenid, String vvcR) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        HashMap<String, String> cookies = new HashMap<String, String>();
        if (!TextUtils.isEmpty(vvcOpenid) && !TextUtils.isEmpty(vvcR)) {
            cookies.put("vvc_openid", vvcOpenid);
            cookies.put("vvc_r", vvcR);
        }
        Iterator iter = cookies.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            Object key = entry.getKey();
            Object val = entry.getValue();
            cookieManager.setCookie(Constant.authorizeUrl(), key + "=" + val + ";path=/;");
        }
        CookieSyncManager.getInstance().sync();
    }

    public class AuthorizeWebViewClient extends WebViewClient{
        private String redirectUri;
        public AuthorizeWebViewClient(String redirectUri){
            this.redirectUri = redirectUri;
        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            VLog.d(TAG, "start shouldOverrideUrlLoading: " + url);
            if (redirectUri == null || url.toLowerCase().startsWith(redirectUri.toLowerCase())) {
                Bundle bundle = RedirectParser.parse(url);
                if (bundle != null) {
                    VLog.d(TAG, "it's redirect url");
                    setResultAndFinish(AuthorizeActivity.RESULT_SUCCESS, bundle);
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            } else {
                VLog.d(TAG, "not redirect url");
                return super.shouldOverrideUrlLoading(view, url);
            }
        }
        @Override
        public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
            // The English texts are fallbacks used if a resource lookup throws. Lookups run in
            // order, so an exception after the title keeps the localized title with English for
            // the rest.
            String title = "Warning";
            String content = "There are problems with the security certificate for this site.";
            String btn_ensure_text = "Continue";
            String btn_cancel_text = "Back";
            try{
                title = getString(getStringID("vivo_account_web_ssl_error_title"));
                content = getString(getStringID("vivo_account_web_ssl_error_content"));
                btn_ensure_text = getString(getStringID("vivo_account_web_ssl_error_continue"));
                btn_cancel_text = getString(getStringID("vivo_account_web_ssl_error_exit"));
            } catch (Exception e){
                e.printStackTrace();
            }
            final CommonAlertDialog dialog = new CommonAlertDialog(AuthorizeActivity.this).setTitle(title)
                    .setMessage(content)
                    .setPositiveButton(btn_ensure_text)
                    .setNegativeButton(btn_cancel_text)
                    .create();

            // The handler is answered only from this dismiss listener, so the WebView waits on the
            // certificate error until the dialog closes.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog1) {
                    // no button loads the page despite the certificate error, "continue" included
                    handler.cancel();
                }
            });
            dialog.show();

        }
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView history. Leaving the flow takes one press per visited page
        // plus one more.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            setResultAndFinish(RESULT_CANCEL, null);
        }
    }

    /**
     * Always sets an activity result and finishes. The callback branch runs only when a callback
     * is registered, and any non-zero code takes the success branch and reads the bundle. The
     * outcome counts as success when either access_token or code is present. With neither,
     * STATUS_OTHER_ERROR is set and the error parameter becomes the message.
     */
    void setResultAndFinish(int code, Bundle bundle) {
        Intent backintent = new Intent();
        if (bundle != null) {
            backintent.putExtras(bundle);
        }
        setResult(code, backintent);
        if (mCallback != null) {
            if (code != 0) {
                mCallback.onEndLoading();
                OauthResult result = new OauthResult();
                String accessToken = bundle.getString("access_token");
                String code_1 = bundle.getString("code");
                result.setAccesstoken(accessToken);
                // A missing or non-numeric expires_in makes parseInt throw. The catch leaves
                // expires at 0 so the result is still delivered.
                int expires = 0;
                try {
                    expires = Integer.parseInt(bundle.getString("expires_in"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                result.setExpireIn(expires);
                result.setScope(bundle.getString("scope"));
                result.setCode(code_1);
                if (TextUtils.isEmpty(accessToken) && TextUtils.isEmpty(code_1)) {
                    result.setStatusCode(com.evmerel.account.oauth.constant.Constant.STATUS.STATUS_OTHER_ERROR);
                    result.setStatusMsg(bundle.getString("error"));
                } else {
                    result.setStatusCode(com.evmerel.account.oauth.constant.Constant.STATUS.STATUS_SUCCESS);
                }
                mCallback.onResult(result);
                VLog.d(TAG, "oncallback success");
                // pageFrom 1, the default, reports source 3 on success and on failure. Any other
                // value reports 1 on success and 4 on failure.
                if (pageFrom == 1) {
                    AccountReportManager.getInstance(getApplicationContext()).reportAuthSuccess(3);
                } else {
                    AccountReportManager.getInstance(getApplicationContext()).reportAuthSuccess(1);
                }
            } else {
                onFailedCallback();
                if (pageFrom == 1) {
                    AccountReportManager.getInstance(getApplicationContext()).reportAuthFailed(3);
                } else {
                    AccountReportManager.getInstance(getApplicationContext()).reportAuthFailed(4);
                }
            }
            // Cleared so that onDestroy, which follows finish, does not send a second abort.
            mCallback = null;
        }
        // Cookies are wiped on every exit through this method, success included.
        removeCookiesIfNeeded();
        finish();
    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        VLog.e(TAG, "on newIntent");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mWebView is null when the authorize check failed in onCreate, hence the guard.
        if (mWebView != null) {
            ViewParent parent = mWebView.getParent();
            if (parent != null && (parent instanceof ViewGroup)) {
                ((ViewGroup) parent).removeView(mWebView);
            }
            mWebView.removeAllViews();
            mWebView.destroy();
        }
        // A callback still set here means the activity closed without going through
        // setResultAndFinish, for example when the system destroyed it. The caller then gets an
        // abort.
        if (mCallback != null) {
            onFailedCallback();
        }
        VLog.d(TAG, "onDestory");
        mCallback = null;
    }

    private void removeCookiesIfNeeded() {
        if (!mKeepCookies) {
            CookieManager cookieManager;
            // removeAllCookie clears every cookie in the app's WebView store, not only those for
            // the authorize host.
            CookieSyncManager.createInstance(this);
            cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
        }
    }
}
