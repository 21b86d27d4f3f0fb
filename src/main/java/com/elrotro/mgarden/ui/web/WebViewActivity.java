/*
 * Shows a web page in a WebView and lets that page drive the app through a JavaScript bridge named
 * "nativeAndroid". Through the bridge the page can read build and device values, read and write
 * shared preferences (only while an app host is shown), start WeChat, QQ or Huawei sign-in, and
 * start a payment. onCreate reads the address from the intent or saved state, sets up the WebView,
 * chrome client and bridge, loads the page and registers a receiver for the pay-finished
 * broadcast. Native results go back to the page by calling its JavaScript functions:
 * otherLoginCallback, paySucceed and onKeyBoardChanged. When a payment returns,
 * handleReturnFromPay tells the page or steps back, then asks the server for a prize popup; the
 * static flags paying and h5PaySucceeded are shared by every instance.
 */
package com.elrotro.mgarden.ui.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.huawei.hms.support.api.hwid.SignInHuaweiId;
import com.elrotro.appstore.ma.R;
import com.elrotro.mgarden.BuildConfig;
import com.elrotro.mgarden.MGardenApplication;
import com.elrotro.mgarden.bean.PrizeBean;
import com.elrotro.mgarden.net.ApiClient;
import com.elrotro.mgarden.net.HuaweiLoginHelper;
import com.elrotro.mgarden.net.ResponseCallback;
import com.elrotro.mgarden.network.pay.HuaweiPayHelper;
import com.elrotro.mgarden.pay.PayHelper;
import com.elrotro.mgarden.login.LoginEventBus;
import com.elrotro.mgarden.ui.widget.LoginManager;
import com.elrotro.mgarden.ui.ShareDialogActivity;
import com.elrotro.mgarden.ui.base.BaseActivity;
import com.elrotro.mgarden.ui.dialog.MessageDialog;
import com.elrotro.mgarden.utils.DeviceInfo;
import com.elrotro.mgarden.utils.SettingsUtils;
import com.elrotro.mgarden.utils.ToastUtils;
import com.elrotro.mgarden.utils.ads.ClassManager;
import com.elrotro.mgarden.utils.ads.PreferenceStore;
import com.elrotro.mgarden.utils.ads.SharedStateHolder;
import com.elrotro.mgarden.utils.ads.UserActionReporter;
import com.elrotro.mgarden.utils.netutils.NetAction;
import com.elrotro.mgarden.utils.netutils.UserInfo;
import com.elrotro.mgarden.utils.netutils.UserResult;
import com.elrotro.mgarden.widget.PrizeDialog;
import com.elrotro.mgarden.widget.ScrollSwipeRefreshLayout;
import com.orhanobut.logger.Logger;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * Implements OnRefreshListener so that pulling the swipe layout down reloads the page; the spinner
 * is stopped in onProgressChanged once loading reaches 100.
 */
public class WebViewActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    protected WebView webView;
    protected View retryButton;
    protected WebViewClient webViewClient;
    FrameLayout rootLayout;
    private String url;
    private PrizeBean mPrizeBean;
    private HuaweiLoginHelper huaweiLogin;
    /**
     * Full-screen view handed over by the page, such as a video, while it is on screen; a non-null
     * value means one is showing, and it always goes together with customViewCallback.
     */
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;
    WebChromeHandler chromeClient;
    /**
     * Static, so every instance sees it; the bridge's pay call sets it, and payOkReceiver acts on
     * the pay broadcast only while it is true.
     */
    protected static boolean paying;
    /**
     * Set by the page through h5HandlePayOkBack and read by handleReturnFromPay to choose between
     * telling the page and going back.
     */
    public static boolean h5PaySucceeded = false;
    /**
     * Created in onCreate only on a Huawei device with a configured pay key, otherwise null; a
     * null value also leaves "huaweiPay" out of getPayTypes and makes the Huawei pay path do
     * nothing.
     */
    protected HuaweiPayHelper huaweiPay;
    ScrollSwipeRefreshLayout refreshLayout;
    ProgressBar progressBar;
    /**
     * Read from the intent or saved state, but onCreate then overrides it by class, and that final
     * value is what gets saved.
     */
    boolean refreshEnabled;
    /**
     * Set to this in onCreate; the alert dialog in the chrome client is built on it.
     */
    Activity activity;
    /**
     * The popup request in flight; it is canceled before a new fetch and in onDestroy, so a stale
     * answer cannot open a dialog later.
     */
    private Call payPopupCall;

    /**
     * Opens the given activity class, this one or a subclass, with the address as the "url" extra;
     * without "isRefresh" the fresh-start default in onCreate is true.
     */
    public static void start(Activity activity, String url, Class clazz) {
        Intent intent = new Intent(activity, clazz);
        intent.putExtra("url", url);
        activity.startActivity(intent);
    }

    /**
     * Like start, but also passes "isRefresh"; onCreate still replaces that value depending on
     * whether the class is ShareDialogActivity.
     */
    public static void startWithRefresh(Activity activity, String url, Class clazz, boolean isRefresh) {
        Intent intent = new Intent(activity, clazz);
        intent.putExtra("url", url);
        intent.putExtra("isRefresh", isRefresh);
        activity.startActivity(intent);
    }

    /**
     * Returns early unless both the view and its callback are set; customView is cleared before
     * the callback is notified, so a new onShowCustomView fired from that callback is accepted.
     */
    private void hideCustomView() {
        if (customView == null || customViewCallback == null) return;
        webView.setVisibility(View.VISIBLE);
        rootLayout.removeView(customView);
        customView = null;
        customViewCallback.onCustomViewHidden();
    }

    /**
     * Chrome client that puts full-screen page views over rootLayout, turns page alerts into app
     * dialogs, and drives the progress bar.
     */
    class WebChromeHandler extends WebChromeClient {

        @Override
        public View getVideoLoadingProgressView() {
            FrameLayout frameLayout = new FrameLayout(WebViewActivity.this);
            frameLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            frameLayout.setBackground(new ColorDrawable(Color.BLACK));
            return null;
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            if (customView != null) {  // 已经显示了一个视图
                callback.onCustomViewHidden();
            } else {
                view.setBackground(new ColorDrawable(Color.BLACK));
                rootLayout.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                customView = view;
                customViewCallback = callback;
            }
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            try {
                MessageDialog dialog = new MessageDialog(activity);
                dialog.setConfirmText("确定");
                dialog.setCancelText("");
                dialog.show(message, null, R.mipmap.ic_launcher);
                result.cancel();
            } catch (Exception e) {
            }
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (newProgress < 100) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setMax(100);
                progressBar.setProgress(newProgress);
            } else {
                progressBar.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
        }

        @Override
        public void onHideCustomView() {
            hideCustomView();
        }
    }

    /**
     * Does nothing for a null or empty address or after onDestroy has cleared webView;
     * fetchPopupWindow uses it for a popup whose openMode is 2.
     */
    public void loadUrl(String url) {
        if (webView != null && !TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    /**
     * Exposed to page script under the name "nativeAndroid"; any step that touches views or the
     * activity is posted with runOnUiThread, while the value getters answer directly on the
     * calling thread.
     */
    class JsBridge {

        @JavascriptInterface
        public void syncOK(String json) {
            LoginManager.getInstance().notifyObservers(JSONObject.parseObject(json, UserResult.LoginResult.class));
        }

        @JavascriptInterface
        public void logout(final String info) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MGardenApplication.instance.logout();
                    ToastUtils.showToast(info);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    WebViewActivity.this.finish();
                }
            });
        }

        @JavascriptInterface
        public void finish() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WebViewActivity.this.finish();
                }
            });
        }

        @JavascriptInterface
        public void login(String text) {
            finish();
            LoginEventBus.getInstance().notifyObservers(text);

        }

        @JavascriptInterface
        public String getBuildConfig(String field) {
            try {
                Field f = BuildConfig.class.getDeclaredField(field);
                f.setAccessible(true);
                Object value = f.get(null);
                return (value == null) ? "" : value + "";
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            return "";
        }

        @JavascriptInterface
        public String getDeviceInfo(String key) {
            if (key.equalsIgnoreCase("IMEI")) {
                return DeviceInfo.getDeviceId(MGardenApplication.instance);
            } else if (key.equalsIgnoreCase("MAC")) {
                return DeviceInfo.getMacAddress();
            }
            return "";
        }

        @JavascriptInterface
        public String getLevel() {
            return getLevelJson();
        }

        @JavascriptInterface
        public void h5HandlePayOkBack(boolean success) {
            h5PaySucceeded = success;
        }

        @JavascriptInterface
        public String getPayTypes() {
            List<String> types = new ArrayList<>();
            if (huaweiPay != null) types.add("huaweiPay");
            try {
                if (Class.forName("com.alipay.sdk.app.b") != null) {
                    types.add("aliPay");
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            try {
                if (Class.forName("com.tencent.mm.opensdk.openapi.WXAPIFactory") != null) {
                    types.add("wxPay");
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            return JSONObject.toJSONString(types);
        }

        @JavascriptInterface
        public String getStayPosition() {
            ClassManager.ClassType classType = SharedStateHolder.getInstance().getStored();
            if (classType == null) return ClassManager.ClassType.RZ.name();
            if (classType.kind == ClassManager.ContentType.lesson) {
                return classType.name();
            } else if (classType.kind == ClassManager.ContentType.video) {
                return (classType == ClassManager.ClassType.EGEN || classType == ClassManager.ClassType.EGZH) ? "SONG" : "VIDEO";
            }
            return ClassManager.ClassType.RZ.name();
        }

        /**
         * @param type  "aliPay" or "wxPay" or "huaweiPay"
         */
        @JavascriptInterface
        public void pay(String type, final String info, String id) {
            // This is set before the checks, so it is already true when an empty type or info
            // makes the call return without paying.
            paying = true;
            if (TextUtils.isEmpty(type) || TextUtils.isEmpty(info))
                return;
            // The goods id is stored so that fetchPopupWindow can send it as goodId after the
            // payment, and a click event with the type and channel is logged.
            if (!TextUtils.isEmpty(id)) {
                SettingsUtils.putString(MGardenApplication.instance, "SP_CURRENT_PAY_GOODS_ID", id);
                Map<String, String> params = new HashMap<>();
                params.put("goodsID", id);
                params.put("type", type);
                params.put("channel", DeviceInfo.getUmengChannel(MGardenApplication.instance));
                MobclickAgent.onEvent(WebViewActivity.this, "user_click_pay", params);
            }
            // The Huawei path does not pay at once: it registers a callback that the helper runs
            // once connected. The inner null check covers onDestroy clearing huaweiPay before that
            // callback fires; without the helper nothing happens.
            if ("huaweiPay".equalsIgnoreCase(type)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (huaweiPay != null) {
                            huaweiPay.setConnectedCallback(new Runnable() {
                                @Override
                                public void run() {
                                    if (huaweiPay != null) {
                                        UserActionReporter.reportAction(UserActionReporter.payActionCode + "");
                                        com.elrotro.mgarden.network.pay.PayHelper.payWithHuawei(WebViewActivity.this, info, huaweiPay);
                                    }
                                }
                            });
                        }
                    }
                });
            } else if ("wxPay".equalsIgnoreCase(type)) {
                // Like the Alipay branch below, this reports the pay action and then starts the
                // SDK on the UI thread with the order info passed unchanged.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UserActionReporter.reportAction(UserActionReporter.payActionCode + "");
                        PayHelper.payWeChat(WebViewActivity.this, info);
                    }
                });
            } else if ("aliPay".equalsIgnoreCase(type)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UserActionReporter.reportAction(UserActionReporter.payActionCode + "");
                        PayHelper.payAlipay(WebViewActivity.this, info);
                    }
                });
            }
        }

        @JavascriptInterface
        public void otherLogin(String type) {
            if (!TextUtils.isEmpty(type)) {
                if (type.equalsIgnoreCase(WECHAT_LOGIN)) {
                    loginWithWeixin();
                } else if (type.equalsIgnoreCase(QQ_LOGIN)) {
                    loginWithQQ();
                } else if (type.equalsIgnoreCase(HUAWEI_LOGIN)) {
                    loginWithHuawei();
                }
            }
        }

        @JavascriptInterface
        public String getFilesDir() {
            return MGardenApplication.instance.getFilesDir().getAbsolutePath();
        }

        @JavascriptInterface
        public String getExternalFilesDir(String type) {
            return MGardenApplication.instance.getExternalFilesDir(type).getAbsolutePath();
        }

        @JavascriptInterface
        public String getValue(String fileName, String key) {
            if (!isAppPage(WebViewActivity.this, webView)) return "";
            SharedPreferences p = getSharedPreferences(fileName, MODE_PRIVATE);
            Map<String, ?> all = p.getAll();
            return all.containsKey(key) ? all.get(key) + "" : "";
        }

        @JavascriptInterface
        public String putValue(String fileName, String key, String value) {
            if (!isAppPage(WebViewActivity.this, webView)) return "false";
            boolean b = getSharedPreferences(fileName, MODE_PRIVATE).edit().putString(key, value).commit();
            return String.valueOf(b);
        }

        @JavascriptInterface
        public String getCacheDir() {
            return MGardenApplication.instance.getCacheDir().getAbsolutePath();
        }

        @JavascriptInterface
        public String getDatabasePath(String name) {
            return MGardenApplication.instance.getDatabasePath(name).getAbsolutePath();
        }

        @JavascriptInterface
        public void uploadUB(String code) {
            UserActionReporter.reportAction(code);
        }
    }

    /** Hosts of the app's own web pages (besides the app server's, {@link NetAction#urlPrefix}). */
    private static final String[] APP_HOSTS = {"www.courses.example", "www.garden.example", "www.app.example",
            "www.app-site.example", "app.learning.example", "www.learning.example", "www.kidsclass.example",
            "www.coursesite.example", "www.web.example", "www.service.example"};

    /** Whether the address is on one of the app's own hosts. */
    public static boolean isAppHost(String url) {
        String host = TextUtils.isEmpty(url) ? null : Uri.parse(url).getHost();
        if (TextUtils.isEmpty(host)) return false;
        for (String appHost : APP_HOSTS) {
            if (appHost.equalsIgnoreCase(host)) return true;
        }
        return host.equalsIgnoreCase(Uri.parse(NetAction.toUrl("")).getHost());
    }

    // Whether the page shown now is one of the app's own; the page's bridge calls come off the UI thread
    public static boolean isAppPage(Activity activity, final WebView webView) {
        // The one-slot array carries the address out of the posted block, and the latch holds the
        // calling thread until the UI thread has read it. On the UI thread itself, runOnUiThread
        // runs the block at once, so await returns straight away. An interrupt counts as not an
        // app page.
        final String[] shown = new String[1];
        final CountDownLatch read = new CountDownLatch(1);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                shown[0] = webView == null ? null : webView.getUrl();
                read.countDown();
            }
        });
        try {
            read.await();
        } catch (InterruptedException e) {
            return false;
        }
        return isAppHost(shown[0]);
    }

    /**
     * The type names otherLogin accepts, compared without regard to case.
     */
    private static final String WECHAT_LOGIN = "weixin";
    private static final String QQ_LOGIN = "qq";
    private static final String HUAWEI_LOGIN = "huawei";

    /**
     * Scans every stored setting for keys that start with KEY_LEVEL and contain the current uid,
     * then strips both from the key. For example, prefix + "lessonA" + uid stored as 4 becomes
     * {"lessonA":"3"}, since 4 is reported as 3. replaceAll reads prefix and uid as regular
     * expressions and removes every match. With no matches the result is "".
     */
    public String getLevelJson() {
        Map<String, ?> allSP = SettingsUtils.getAll2(getApplicationContext());
        String account = SettingsUtils.getString2(getApplicationContext(), "SP_UID_KEY");
        Map<String, String> map = new HashMap<>();
        for (String key : allSP.keySet()) {
            if (key.startsWith(PreferenceStore.KEY_LEVEL) && key.contains(account)) {
                String value = allSP.get(key) + "";
                if (value.equalsIgnoreCase("4")) value = "3";
                map.put(key.replaceAll(PreferenceStore.KEY_LEVEL, "").replaceAll(account, ""), value);
            }
        }
        if (map.size() > 0) {
            return JSONObject.toJSONString(map);
        }
        return "";
    }

    /**
     * Always returns true at once; the real result reaches the page later through
     * otherLoginCallback. The helper is created once and reused. onReady dismisses the loading
     * dialog and starts sign-in, and a failure only dismisses it.
     */
    public boolean loginWithHuawei() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showLoading("启动华为HMS...");
                if (huaweiLogin == null) {
                    huaweiLogin = new HuaweiLoginHelper(WebViewActivity.this);
                }
                huaweiLogin.login(new HuaweiLoginHelper.LoginListener() {
                    @Override
                    public void onReady() {
                        dismissLoading();
                        huaweiLogin.signIn();
                    }

                    @Override
                    public void onSignedIn(SignInHuaweiId id) {
                        HashMap<Object, Object> map = new HashMap<>();
                        map.put("openId", id.getOpenId());
                        map.put("disPlayName", id.getDisplayName());
                        map.put("photoUrl", id.getPhotoUrl());
                        map.put("accessToken", id.getAccessToken());
                        map.put("gender", id.getGender() + "");
                        map.put("status", id.getStatus() + "");
                        map.put("serviceCountryCode", id.getServiceCountryCode());
                        // Skipped once onDestroy has cleared webView; before that, a loading
                        // dialog with a 6000 timeout argument covers the wait for the page to
                        // finish the login.
                        if (null == webView) return;
                        showLoadingWithTimeout("登录中...", 6000);
                        // Below API 23 the call goes through a javascript: address; from 23 on it
                        // uses evaluateJavascript, whose return value is ignored.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                            // The JSON is placed inside a single-quoted literal, so escaping stops
                            // a quote or backslash in a field such as the display name from ending
                            // the string early.
                            webView.loadUrl("javascript:otherLoginCallback(\'" + escapeJsString(JSONObject.toJSONString(map)) + "\')");
                        } else {
                            String uri = "otherLoginCallback(\'" + escapeJsString(JSONObject.toJSONString(map)) + "\')";
                            webView.evaluateJavascript(uri, new android.webkit.ValueCallback() {
                                @Override
                                public void onReceiveValue(Object o) {
                                    handleResult((String) o);
                                }

                                public void handleResult(String o) {

                                }
                            });
                        }
                    }

                    @Override
                    public void onLoginFailed() {
                        dismissLoading();
                    }
                });
            }
        });
        return true;
    }

    /**
     * Checks first that WeChat is installed and that its supported API level is at least the fixed
     * minimum, otherwise only a toast is shown. After that, ShareSDK's showUser(null) starts
     * authorization and the listener gets the outcome.
     */
    public boolean loginWithWeixin() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IWXAPI wxApi = WXAPIFactory.createWXAPI(WebViewActivity.this, DeviceInfo.getWxAppId(MGardenApplication.instance));
                if (!wxApi.isWXAppInstalled()) {
                    ToastUtils.showToast("未安装微信");
                } else if (wxApi.getWXAppSupportAPI() < 570425345) {
                    ToastUtils.showToast("当前微信版本不支持第三方登录");
                } else {
                    final Platform weChat = ShareSDK.getPlatform(Wechat.NAME);
                    weChat.setPlatformActionListener(new PlatformActionListener() {
                        @Override
                        public void onCancel(Platform platform, int i) {
                            // Listener callbacks may arrive off the UI thread, so dismissing the
                            // loading dialog is posted, while the toast is shown from the callback
                            // directly.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissLoading();
                                }
                            });
                            ToastUtils.showToast("取消第三方登录");
                        }

                        @Override
                        public void onComplete(Platform platform, int i, final HashMap<String, Object> hashMap) {
                            Logger.i("onComplete-->" + hashMap);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (webView != null) {
                                        showLoadingWithTimeout("登录中...", 6000);
                                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                            webView.loadUrl("javascript:otherLoginCallback(\'" + escapeJsString(JSONObject.toJSONString(hashMap)) + "\')");
                                        } else {
                                            String uri = "otherLoginCallback(\'" + escapeJsString(JSONObject.toJSONString(hashMap)) + "\')";
                                            webView.evaluateJavascript(uri, new android.webkit.ValueCallback() {
                                                @Override
                                                public void onReceiveValue(Object o) {
                                                    handleResult((String) o);
                                                }

                                                public void handleResult(String o) {

                                                }
                                            });
                                        }
                                    }
                                }
                            });
                        }

                        @Override
                        public void onError(Platform platform, int i, Throwable throwable) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissLoading();
                                }
                            });
                            ToastUtils.showToast("第三方登录失败：" + throwable.getMessage());
                        }
                    });
                    // The loading dialog is shown before showUser, so the cancel and error
                    // callbacks always have one to dismiss.
                    showLoading("启动微信...");
                    weChat.showUser(null);
                }
            }
        });
        return true;
    }

    /**
     * Follows the same flow as loginWithWeixin without the install check, and also returns true at
     * once. Here the cancel and error toasts are posted to the UI thread together with the
     * dismissal.
     */
    public boolean loginWithQQ() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Platform qq = ShareSDK.getPlatform(QQ.NAME);
                qq.setPlatformActionListener(new PlatformActionListener() {
                    @Override
                    public void onCancel(Platform platform, int i) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoading();
                                ToastUtils.showToast("取消第三方登录");
                            }
                        });
                    }

                    @Override
                    public void onComplete(Platform platform, int i, final HashMap<String, Object> hashMap) {
                        // Adds "openid" from the platform's stored account to the map before it is
                        // sent, so the page gets it alongside the profile fields.
                        hashMap.put("openid", qq.getDb().getUserId());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Logger.i("onComplete-->" + String.valueOf(hashMap));
                                if (webView != null) {
                                    showLoadingWithTimeout("登录中...", 6000);
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                        webView.loadUrl("javascript:otherLoginCallback(\'" + escapeJsString(JSONObject.toJSONString(hashMap)) + "\')");
                                    } else {
                                        String uri = "otherLoginCallback(\'" + escapeJsString(JSONObject.toJSONString(hashMap)) + "\')";
                                        webView.evaluateJavascript(uri, new android.webkit.ValueCallback() {
                                            @Override
                                            public void onReceiveValue(Object o) {
                                                handleResult((String) o);
                                            }

                                            public void handleResult(String o) {

                                            }
                                        });
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(Platform platform, int i, final Throwable throwable) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoading();
                                ToastUtils.showToast("第三方登录失败：" + throwable.getMessage());
                            }
                        });
                    }
                });
                showLoading("启动QQ...");
                qq.showUser(null);
            }
        });
        return true;
    }

    @SuppressLint("SetJavaScriptEnabled")
    void initWebView() {
        WebSettings settings = webView.getSettings();
        webView.requestFocusFromTouch();
        // Downloads are handed to the system as an ACTION_VIEW intent; if no app handles it, the
        // exception is swallowed and nothing happens.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                try {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Exception e) {
                }
            }
        });
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportZoom(false);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            settings.setLoadsImagesAutomatically(true);
        } else {
            settings.setLoadsImagesAutomatically(false);
        }
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAppCacheEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            settings.setMediaPlaybackRequiresUserGesture(false);
        }
    }

    /**
     * Called by the layout's back button; it is protected so subclasses can change what that
     * button does without touching onBackPressed.
     */
    protected void handleBackPress() {
        onBackPressed();
    }

    /**
     * Called after a payment returns, through the broadcast or onActivityResult. If the page
     * reported success it is told through paySucceed(); otherwise it steps back one history entry
     * if there is one. In both cases the prize popup is fetched.
     */
    public void handleReturnFromPay() {
        if (h5PaySucceeded) {
            notifyPaySucceeded();
        } else {
            if (webView.canGoBack())
                webView.goBack();
        }
        fetchPopupWindow();
    }

    /**
     * Does nothing once webView is gone; it calls the page's paySucceed() in the same two ways as
     * the login callbacks.
     */
    public void notifyPaySucceeded() {
        if (null != webView) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                webView.loadUrl("javascript:paySucceed()");
            } else {
                String uri = "paySucceed()";
                webView.evaluateJavascript(uri, new android.webkit.ValueCallback() {
                    @Override
                    public void onReceiveValue(Object o) {
                        handleResult((String) o);
                    }

                    public void handleResult(String o) {

                    }
                });
            }
        }
    }

    /**
     * Drops any earlier request, then sends the uid, token, actionId "3" and the last goods id
     * stored by pay, which defaults to "".
     */
    public void fetchPopupWindow() {
        if (payPopupCall != null && !payPopupCall.isCanceled()) {
            payPopupCall.cancel();
        }
        Map<String, String> params = new HashMap<>();
        params.put("uid", SettingsUtils.getString2(getApplicationContext(), "SP_UID_KEY"));
        params.put("token", SettingsUtils.getString2(getApplicationContext(), "SP_TOKEN_KEY"));
        params.put("actionId", "3");
        params.put("goodId", SettingsUtils.getStringOrDefault(getApplicationContext(), "SP_CURRENT_PAY_GOODS_ID", ""));
        payPopupCall = ApiClient.getAsyncCallback("https://www.garden.example/app_file/gameAction_getPopupWindow.do", params, new ResponseCallback<PrizeBean>(PrizeBean.class) {
            @Override
            public void onSuccess(PrizeBean response) {
                // Only result 1 does anything: openMode 2 loads the returned address in this
                // WebView, and any other mode shows a PrizeDialog. If showing throws, the bean is
                // kept for onResume and the saved state.
                if (response.getResult() == 1) {
                    if (2 == response.getOpenMode()) {
                        loadUrl(response.getUrl());
                    } else {
                        try {
                            new PrizeDialog(WebViewActivity.this, response).show();
                        } catch (Exception e) {
                            WebViewActivity.this.mPrizeBean = response;
                        }
                    }
                }
            }
        });
    }

    /**
     * Listens for the "com.elrotro.payok" broadcast and acts only while paying is set;
     * handleReturnFromPay is posted so it touches the WebView on the UI thread.
     */
    BroadcastReceiver payOkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (paying) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handleReturnFromPay();
                    }
                });
            }
        }
    };

    /**
     * Failures are swallowed, so a failed registration only means the pay broadcast is never
     * received.
     */
    void registerPayReceiver() {
        try {
            registerReceiver(payOkReceiver, new IntentFilter("com.elrotro.payok"));
        } catch (Exception e) {
        }
    }

    /**
     * Called from onDestroy; unregistering a receiver that was never registered throws, and here
     * that is only logged.
     */
    void unregisterPayReceiver() {
        try {
            unregisterReceiver(payOkReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on every layout change of the window root and reuses one Rect. For example, with a root
     * height of 1920 and a visible bottom of 1100, 1100 < 1820 makes press true and calls
     * onKeyBoardChanged('true','1100'); both values reach the page as strings.
     */
    void registerKeyboardListener() {
        final View rootView = getWindow().getDecorView().getRootView();
        final Rect visibleFrame = new Rect();
        rootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                try {
                    rootView.getWindowVisibleDisplayFrame(visibleFrame);
                    // A visible frame more than 100px shorter than the root view means the soft keyboard is shown
                    boolean press = visibleFrame.bottom < rootView.getHeight() - 100;
                    if (null != webView) {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                            webView.loadUrl("javascript:onKeyBoardChanged('" + press + "'" + ",'" + visibleFrame.bottom + "')");
                        } else {
                            String uri = "onKeyBoardChanged('" + press + "'" + ",'" + visibleFrame.bottom + "')";
                            webView.evaluateJavascript(uri, new android.webkit.ValueCallback() {
                                @Override
                                public void onReceiveValue(Object o) {
                                    handleResult((String) o);
                                }

                                public void handleResult(String o) {

                                }
                            });
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (2184 == requestCode) {
                if (UserInfo.get() != null && TextUtils.isEmpty(UserInfo.get().getToken())) {
                    finish();
                } else {
                    handleReturnFromPay();
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
        if (null != huaweiPay) {
            huaweiPay.handleActivityResult(requestCode, resultCode, data);
        }
        if (null != huaweiLogin) {
            huaweiLogin.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        try {
            if (customView != null) {
                hideCustomView();
            } else if (webView.canGoBack()) {
                webView.goBack();
            } else {
                super.onBackPressed();
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // Registered before setContentView; getDecorView creates the decor view if needed, so the
        // listener is already in place for the first layout.
        registerKeyboardListener();
        setContentView(R.layout.webview);
        retryButton = findViewById(R.id.online_error_btn_retry);
        retryButton.setVisibility(View.GONE);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleBackPress();
            }
        });
        webView = (WebView) findViewById(R.id.can_content_view);
        rootLayout = (FrameLayout) findViewById(R.id.rootLayout);
        initWebView();
        // A fresh start reads the intent, where isRefresh defaults to true. A restore reads the
        // saved address, flag and any prize bean still waiting to be shown.
        if (null == savedInstanceState) {
            url = getIntent().getStringExtra("url");
            refreshEnabled = getIntent().getBooleanExtra("isRefresh", true);
        } else {
            url = savedInstanceState.getString("url", "");
            refreshEnabled = savedInstanceState.getBoolean("isRefresh");
            mPrizeBean = savedInstanceState.getParcelable("mPrizeBean");
        }

        // This overrides the value just read: ShareDialogActivity always disables refresh and
        // hides the back button, and every other class forces refresh on.
        if (this instanceof ShareDialogActivity) {
            refreshEnabled = false;
            findViewById(R.id.back).setVisibility(View.GONE);
        } else {
            refreshEnabled = true;
        }
        refreshLayout = (ScrollSwipeRefreshLayout) findViewById(R.id.refresh);
        refreshLayout.setViewGroup(webView);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        chromeClient = new WebChromeHandler();
        webView.setWebChromeClient(chromeClient);

        refreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_light,
                android.R.color.holo_red_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        refreshLayout.setEnabled(refreshEnabled);
        refreshLayout.setOnRefreshListener(this);

        // Huawei pay needs both a configured pay key and a Huawei device, otherwise huaweiPay
        // stays null.
        if (!TextUtils.isEmpty(DeviceInfo.getHuaweiPayKey(getApplicationContext())) && DeviceInfo.isHuawei(getApplicationContext())) {
            huaweiPay = new HuaweiPayHelper(this);
        }

        JsBridge jsBridge = new JsBridge();
        // The bridge has to be added before loadUrl, because an interface added later is only seen
        // by the page after its next load.
        webView.addJavascriptInterface(jsBridge, "nativeAndroid");
        webView.loadUrl(url);
        registerPayReceiver();
        this.retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != webView) {
                    webView.reload();
                }
            }
        });
        // Sends a request to the pay host through payCallback as soon as the screen is created.
        ApiClient.getAsync("http://pay.garden.example", new HashMap<String, String>(), payCallback);
    }

    // Request to the pay host, repeated whenever it fails
    Callback payCallback = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            // Resent at once with the same callback, with no delay and no limit on retries;
            // nothing in onDestroy cancels it.
            ApiClient.getAsync("http://pay.garden.example", new HashMap<String, String>(), this);
        }

        @Override
        public void onResponse(Call call, Response response) {

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != huaweiPay) {
            huaweiPay.release();
            huaweiPay = null;
        }
        if (payPopupCall != null && !payPopupCall.isCanceled()) {
            payPopupCall.cancel();
        }
        unregisterPayReceiver();
        if (null != huaweiLogin) {
            huaweiLogin.disconnect();
            huaweiLogin = null;
        }
        try {
            ((ViewGroup) (webView.getParent())).removeAllViews();
            webView.removeJavascriptInterface("nativeAndroid");
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        } catch (Exception e) {
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        String url = intent.getStringExtra("url");
        webView.loadUrl(url);
    }

    @Override
    public void onRefresh() {
        try {
            if (null != webView)
                webView.reload();
        } catch (Exception e) {
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        dismissLoading();
        if (null != mPrizeBean) {
            try {
                new PrizeDialog(WebViewActivity.this, mPrizeBean).show();
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("url", url);
        if (null != mPrizeBean) {
            outState.putParcelable("mPrizeBean", mPrizeBean);
        }
        outState.putBoolean("isRefresh", refreshEnabled);
    }

    // Escapes text for use inside a single-quoted JavaScript string literal
    private static String escapeJsString(String text) {
        // Backslashes are doubled before quotes are escaped, so the backslash added before each
        // quote is not doubled again. For example, it's becomes it\'s and a\b becomes a\\b.
        return text.replace("\\", "\\\\").replace("'", "\\'");
    }
}
