/*
 * Exposes app services to page JavaScript under the name "nativeAndroid": secure-preference reads
 * and writes, build-config lookups, course data from CoursePlayActivity, app and market launches,
 * a mini-program launch, a reflected common-params lookup and local broadcasts for refresh, finish
 * and logout. Most entry points first pass the WebView's current URL through
 * UrlUtils.isDomainAllowed via isCurrentUrlAllowed, which reads the URL on the UI thread and
 * blocks the caller until it has. The refresh, finish and logout calls and the three directory
 * getters act without that check. The config cache and reflected members are static, so they are
 * shared by every instance.
 */
package com.elrotro.appstore.mhr.ui.h5;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elrotro.appstore.mhr.AppConfig;
import com.elrotro.appstore.mhr.util.AppConstants;
import com.elrotro.appstore.mhr.util.AppHelper;
import com.elrotro.appstore.mhr.util.SecurePrefs;
import com.elrotro.appstore.mhr.util.ToastUtils;
import com.elrotro.appstore.mhr.util.UrlUtils;
import com.elrotro.appstore.pb.util.AppInfoUtils;
import com.orhanobut.logger.Logger;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.Closeable;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

public class JsNativeInterface implements Closeable {
    /**
     * Weak so the registered bridge does not keep the WebView alive; each method that needs it
     * returns its failure value when it is gone.
     */
    private WeakReference<WebView> mWebViewWeakReference;

    /**
     * Static cache of build-config values as text, filled on a field's first successful lookup and
     * kept for the life of the process.
     */
    private static HashMap<String, String> configMap = new HashMap<>();

    @JavascriptInterface
    public void enableRefresh() {
        // Sent through LocalBroadcastManager, so only receivers in this process get it; no URL
        // check is made.
        LocalBroadcastManager.getInstance(AppConfig.application).sendBroadcast(new Intent(AppConstants.ACTION_ENABLE_REFRESH));
    }

    @JavascriptInterface
    public void disableRefresh() {
        LocalBroadcastManager.getInstance(AppConfig.application).sendBroadcast(new Intent(AppConstants.ACTION_DISABLE_REFRESH));
    }

    @JavascriptInterface
    public String getValue(String group, String key) {
        Logger.i("getValue-->" + group + "  " + key);
        // "token" and "uid", in any letter case, map to the stored keys SP_KEY_TOKEN and
        // SP_KEY_UID; any other key is looked up as given, and group is only logged.
        if("token".equalsIgnoreCase(key)){
            key="SP_KEY_TOKEN";
        }else  if("uid".equalsIgnoreCase(key)){
            key="SP_KEY_UID";
        }
        // Checked after the mapping, so a null or empty key returns "" without touching the
        // WebView.
        if (!TextUtils.isEmpty(key)) {
            WebView webView = mWebViewWeakReference.get();
            if (webView != null) {
                try {
                    if (isCurrentUrlAllowed(webView)) {
                        if(SecurePrefs.contains(AppConfig.application,key)){
                            // Read through getAll and concatenated, so a stored value of any type
                            // comes back as its text form; an absent key returns "".
                            return "" + SecurePrefs.getAll(AppConfig.application).get(key);
                        }
                    }

                } catch (Exception e) {
                    Logger.e(e, e.getMessage());
                }
            }
        }
        return "";
    }

    @JavascriptInterface
    public String getClzId() {
        WebView webView = mWebViewWeakReference.get();
        if (webView != null) {
            try {
                // Same posted check as isCurrentUrlAllowed's off-thread branch but without its
                // UI-thread shortcut, so this method must not be called on the UI thread or the
                // await never returns.
                CountDownLatch countDownLatch = new CountDownLatch(1);
                AtomicBoolean isAvailable = new AtomicBoolean(false);
                webView.post(() -> {
                    isAvailable.set(UrlUtils.isDomainAllowed(webView.getUrl()));
                    countDownLatch.countDown();
                });
                countDownLatch.await();
                if (isAvailable.get()) {
                    // A null or empty static course id gives "".
                    return TextUtils.isEmpty(CoursePlayActivity.courseClzId) ? "" : CoursePlayActivity.courseClzId;
                }
            } catch (Exception e) {
                Logger.e(e, e.getMessage());
            }
        }
        return "";
    }

    @JavascriptInterface
    public String getLessions() {
        WebView webView = mWebViewWeakReference.get();
        if (webView != null) {
            try {
                if (isCurrentUrlAllowed(webView)) {
                    // A null or empty static lesson list gives "".
                    return TextUtils.isEmpty(CoursePlayActivity.lessionIds) ? "" : CoursePlayActivity.lessionIds;
                }
            } catch (Exception e) {
                Logger.e(e, e.getMessage());
            }
        }
        return "";
    }

    @JavascriptInterface
    public String putValue(String group, String key, String value) {
        // Only group and key are logged, never the value.
        Logger.i("putValue-->" + group + "  " + key);
        WebView webView = mWebViewWeakReference.get();
        if (webView != null) {
            try {
                if (isCurrentUrlAllowed(webView)) {
                    // "true" or "false" from SecurePrefs.putString; a rejected URL or an exception
                    // also gives "false".
                    return SecurePrefs.putString(AppConfig.application, key, value) ? "true" : "false";
                }
            } catch (Exception e) {
                Logger.e(e, e.getMessage());
            }
        }
        return "false";
    }

    @JavascriptInterface
    public String getBuildConfig(String fieldName) {
        Logger.i("getBuildConfig-->" + fieldName);
        WebView webView = mWebViewWeakReference.get();
        if (webView != null) {
            try {
                if (isCurrentUrlAllowed(webView)) {
                    // "channel" is answered by AppHelper.getChannel on every call and is never
                    // cached.
                    if ("channel".equals(fieldName)) {
                        return AppHelper.getChannel(AppConfig.application);
                    }
                    // Other names are read once by reflection from a static field of
                    // com.elrotro.mgarden.BuildConfig; a missing class or field throws, is logged
                    // and returns "" without caching, so the next call retries.
                    if (!configMap.containsKey(fieldName)) {
                        Class<?> clz = Class.forName("com.elrotro.mgarden.BuildConfig");
                        Field field = clz.getDeclaredField(fieldName);
                        field.setAccessible(true);
                        // The null target only works for static fields; an instance field throws
                        // and ends in "".
                        Object val = field.get(null);
                        // A null field is cached as "", so later hits return "" rather than null.
                        configMap.put(fieldName, val == null ? "" : "" + val);
                    }
                    return configMap.get(fieldName);
                }

            } catch (Exception e) {
                Logger.e(e, e.getMessage());
            }
        }
        return "";
    }

    @JavascriptInterface
    public void logout(String msg) {
        Logger.i("logout-->" + msg);
        // Moves to the main thread, then removes the seven session keys, broadcasts ACTION_LOGOUT
        // and shows msg as a toast; no URL check is made.
        Observable.just(msg).observeOn(AndroidSchedulers.mainThread()).subscribe(s -> {
            SecurePrefs.remove(AppConfig.application, "SP_KEY_UID");
            SecurePrefs.remove(AppConfig.application, "SP_KEY_TOKEN");
            SecurePrefs.remove(AppConfig.application, "SP_KEY_PHONE");
            SecurePrefs.remove(AppConfig.application, "SP_KEY_BIRTHDAY");
            SecurePrefs.remove(AppConfig.application, "SP_KEY_SEX");
            SecurePrefs.remove(AppConfig.application, "SP_KEY_ALIAS");
            SecurePrefs.remove(AppConfig.application, "SP_KEY_HEAD_THUMB");
            LocalBroadcastManager.getInstance(AppConfig.application).sendBroadcast(new Intent(AppConstants.ACTION_LOGOUT));
            ToastUtils.showToast(s);
        });
    }

    @JavascriptInterface
    public String getExternalFilesDir(String param) {
        // param names the subdirectory type, e.g. "Download"; null gives the root of the app's
        // external files directory.
        return AppConfig.application.getExternalFilesDir(param).getAbsolutePath();
    }

    @JavascriptInterface
    public String getFilesDir() {
        return AppConfig.application.getFilesDir().getAbsolutePath();
    }

    @JavascriptInterface
    public String getCacheDir() {
        return AppConfig.application.getCacheDir().getAbsolutePath();
    }


    @JavascriptInterface
    public void finish() {
        // Only broadcasts ACTION_FINISH_H5; whichever receiver listens decides what closes.
        LocalBroadcastManager.getInstance(AppConfig.application).sendBroadcast(new Intent(AppConstants.ACTION_FINISH_H5));
    }

    @JavascriptInterface
    public void wxLaunchMiniProgram(String userName, String path, String miniprogramType, String extData) {
        // The app id is read on the calling thread; the URL check and all SDK calls run in the
        // main-thread subscriber, where isCurrentUrlAllowed takes its direct branch instead of
        // posting and waiting.
        Observable.just(AppInfoUtils.getWxAppId(AppConfig.application)).observeOn(AndroidSchedulers.mainThread()).subscribe(s -> {
            WebView webView = mWebViewWeakReference.get();
            if (webView == null || !isCurrentUrlAllowed(webView)) {
                return;
            }
            IWXAPI wxapi = WXAPIFactory.createWXAPI(AppConfig.application, s);
            if (wxapi.isWXAppInstalled()) {
                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                // Empty arguments leave the request's own default values in place.
                if (!TextUtils.isEmpty(path)) {
                    req.path = path;
                }
                if (!TextUtils.isEmpty(userName)) {
                    req.userName = userName;
                }
                if (!TextUtils.isEmpty(miniprogramType)) {
                    try {
                        // A non-numeric type throws and is swallowed, keeping the request default.
                        req.miniprogramType = Integer.parseInt(miniprogramType);
                        // 超出0..2范围时回退为正式版
                        if (req.miniprogramType < 0 || req.miniprogramType > 2) {
                            req.miniprogramType = 0;
                        }
                    } catch (Exception e) {
                    }
                }
                if (!TextUtils.isEmpty(extData)) {
                    req.extData = extData;
                }

                wxapi.sendReq(req);
            } else {
                // Shown when the SDK reports the app missing; no request is sent.
                ToastUtils.showToast("/(ㄒoㄒ)/~~先安装微信");
            }
        });


    }

    @JavascriptInterface
    public String checkAppInstalled(String packageName) {
        Logger.i("checkAppInstalled-->" + packageName);
        WebView webView = mWebViewWeakReference.get();
        if (webView != null) {
            try {
                if (isCurrentUrlAllowed(webView)) {
                    PackageManager pm = AppConfig.application.getPackageManager();
                    ApplicationInfo packageInfo = null;
                    // MATCH_UNINSTALLED_PACKAGES also matches apps removed with their data kept,
                    // so such a package reports "true"; an unknown package throws
                    // NameNotFoundException and ends in "false".
                    packageInfo = pm.getApplicationInfo(packageName, PackageManager.MATCH_UNINSTALLED_PACKAGES);
                    if (packageInfo != null) {
                        return "true";
                    }
                }
            } catch (Exception e) {
                Logger.e(e, e.getMessage());
            }
        }
        return "false";
    }

    @JavascriptInterface
    public String launchAppMarket(String packageName, String url) {
        Logger.i("openAppMarket-->" + packageName + " " + url);
        WebView webView = mWebViewWeakReference.get();
        if (webView != null) {
            try {
                if (isCurrentUrlAllowed(webView)) {
                    // Both values are required; setPackage limits the view intent to that app, and
                    // NEW_TASK is needed because the launch uses the application context.
                    if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(url)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setPackage(packageName);
                        intent.setData(Uri.parse(url));
                        // "true" is returned once the launch is posted, before startActivity runs,
                        // so a launch that later fails still reported success.
                        webView.post(() ->
                                AppConfig.application.startActivity(intent));
                        return "true";
                    }
                }
            } catch (Exception e) {
                Logger.e(e, e.getMessage());
            }
        }
        return "false";
    }

    @JavascriptInterface
    public String openApp(String packageName) {
        Logger.i("openApp-->" + packageName);
        WebView webView = mWebViewWeakReference.get();
        if (webView != null) {
            try {
                if (isCurrentUrlAllowed(webView)) {
                    // Null when the package is not installed or has no launcher activity, giving
                    // "false".
                    Intent intent = AppConfig.application.getPackageManager().getLaunchIntentForPackage(packageName);
                    if (intent != null) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        webView.post(() ->
                                AppConfig.application.startActivity(intent));
                        return "true";
                    }

                }
            } catch (Exception e) {
                Logger.e(e, e.getMessage());
            }
        }
        return "false";
    }

    /**
     * Reflection handles looked up on first use and cached statically for every instance.
     */
    private static Class sensorsDataManagerClass;
    private static Method getInstanceM;
    private static Method getmCommonParamsM;

    /**
     * 通过反射读取 SensorsDataManager 的公共参数
     */
    @JavascriptInterface
    public String getSDataCommonParams() {
        try {
            WebView webView = mWebViewWeakReference.get();
            if (webView != null && isCurrentUrlAllowed(webView)) {
                if (sensorsDataManagerClass == null) {
                    sensorsDataManagerClass = Class.forName("com.elrotro.mgarden.utils.SensorsDataManager");
                }
                if (getInstanceM == null) {
                    getInstanceM = sensorsDataManagerClass.getDeclaredMethod("getInstance", Context.class);
                    getInstanceM.setAccessible(true);
                }
                // getInstance is invoked statically with the WebView's context; the params object
                // is turned into text with "" +, so a null result gives "null".
                Object sensorsDataManager = getInstanceM.invoke(null, webView.getContext());
                if (getmCommonParamsM == null) {
                    getmCommonParamsM = sensorsDataManagerClass.getDeclaredMethod("getmCommonParams");
                    getmCommonParamsM.setAccessible(true);
                }
                return "" + getmCommonParamsM.invoke(sensorsDataManager);
            }
        } catch (Exception e) {
            // Any lookup or invocation failure is printed and ends in "".
            e.printStackTrace();
        }
        return "";
    }

    /**
     * On the UI thread the URL is read directly, since posting there and waiting would block
     * forever; on any other thread the read is posted and this thread waits on the latch. The
     * AtomicBoolean carries the answer between the threads.
     */
    private boolean isCurrentUrlAllowed(WebView webView) throws InterruptedException {
        AtomicBoolean isAvailable = new AtomicBoolean(false);
        if (AppHelper.isMainThread()) {
            isAvailable.set(UrlUtils.isDomainAllowed(webView.getUrl()));
        } else {
            CountDownLatch countDownLatch = new CountDownLatch(1);
            webView.post(() -> {
                isAvailable.set(UrlUtils.isDomainAllowed(webView.getUrl()));
                countDownLatch.countDown();
            });
            countDownLatch.await();
        }
        return isAvailable.get();
    }

    /**
     * Registers itself under "nativeAndroid"; close removes the same name.
     */
    public JsNativeInterface(WebView webView) {
        mWebViewWeakReference = new WeakReference<>(webView);
        webView.addJavascriptInterface(this, "nativeAndroid");
    }

    @Override
    public void close() {
        WebView webView = mWebViewWeakReference.get();
        if (webView != null) {
            webView.removeJavascriptInterface("nativeAndroid");
        }


    }
}
