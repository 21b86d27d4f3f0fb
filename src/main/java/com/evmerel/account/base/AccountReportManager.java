/*
 * Sends analytics reports for authorization events: a request, the auth page being shown, success,
 * and failure. getInstance lazily creates one shared instance, whose constructor fills a
 * ReportParams object with device and app fields. Callers can change that object through
 * getReportParams before reporting. Each report method copies the shared fields into a fresh map,
 * adds an event id and its own fields, and passes the map to doRequest. doRequest sends a GET on a
 * new background thread and only logs the outcome.
 */
package com.evmerel.account.base;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.vivo.utils.SystemUtils;

import java.util.HashMap;

/**
 * 大数据上报管理类
 * <p>
 * 上报请求授权、展示授权页面以及授权成功、失败的事件
 */
public class AccountReportManager {

    /**
     * Holds the one instance handed out by getInstance, so every caller reads and changes the same
     * baseParams.
     */
    public static AccountReportManager mReportManager;
    private Context mContext;
    private ReportParams baseParams;

    public final String TAG = "AccountReportManager";
    /** Setting (system property) with the report server's base address, read at each report. */
    public static final String BASE_URL_SETTING = "vivo.report.baseUrl";

    /**
     * Private, so instances come only from getInstance, and the context is captured just once,
     * here.
     */
    private AccountReportManager(Context mContext) {
        this.init(mContext);
    }

    /**
     * Uses double-checked locking so only the first call builds the instance; the context passed
     * on any later call is ignored.
     */
    public static AccountReportManager getInstance(Context context) {
        if (mReportManager == null) {
            synchronized (AccountReportManager.class) {
                if (mReportManager == null) {
                    mReportManager = new AccountReportManager(context);
                }
            }
        }
        return mReportManager;
    }

    /**
     * Public, so calling it again replaces baseParams with a new object and drops any values set
     * earlier through getReportParams.
     */
    public void init(Context context) {
        this.mContext = context;
        baseParams = new ReportParams();
        baseParams.imei = SystemUtils.getImei(context);
        baseParams.sdkVersion = "1317";
        PackageManager pm = mContext.getPackageManager();
        PackageInfo packageInfo = null;
        // If the package lookup fails, the stack trace is printed and appVersionCode is left as
        // ReportParams had it, while initialization goes on.
        try {
            packageInfo = pm.getPackageInfo(mContext.getPackageName(), 0);
            baseParams.appVersionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        baseParams.app_version_code = BBKAccountManager.getInstance(mContext).getVersion(mContext);
    }

    public ReportParams getReportParams() {
        return baseParams;
    }

    /**
     * A new map is built on every call, so fields one report adds never show up in another. Values
     * are read at send time, so changes made to baseParams before a report are included.
     */
    private HashMap<String, String> getPublicParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("appid", baseParams.appid);
        params.put("imei", baseParams.imei);
        params.put("appID", baseParams.appID);
        params.put("openid", baseParams.openid);
        params.put("sdkVersion", baseParams.sdkVersion);
        params.put("appSignType", "");
        params.put("appVersionCode", String.valueOf(baseParams.appVersionCode));
        params.put("isSilentAuth", String.valueOf(baseParams.isSilentAuth));
        params.put("app_version_code", String.valueOf(baseParams.app_version_code));
        params.put("requestType", String.valueOf(baseParams.requestType));
        return params;
    }


    /**
     * 请求授权的上报
     */
    public void reportRequestAuth() {
        Log.d(TAG, "reportRequestAuth");
        HashMap<String, String> params = getPublicParams();
        params.put("event_id", "00003|011");
        params.put("AuthType", String.valueOf(baseParams.authType));
        doRequest(params, "reportRequestAuth");
    }

    /**
     * 展示授权页面的上报
     */
    public void reportShowAuthPage() {
        Log.d(TAG, "reportShowAuthPage");
        HashMap<String, String> params = getPublicParams();
        params.put("event_id", "00004|011");
        params.put("AuthType", String.valueOf(baseParams.authType));
        doRequest(params, "reportShowAuthPage");
    }

    /**
     * 授权成功的上报
     */
    public void reportAuthSuccess(int successCode) {
        Log.d(TAG, "reportAuthSuccess");
        HashMap<String, String> params = getPublicParams();
        // Success and failure share this event id and differ only by status "1" or "0" plus a
        // SuccessCode or ErrorCode field.
        params.put("event_id", "00005|011");
        params.put("status", "1");
        params.put("SuccessCode", String.valueOf(successCode));
        doRequest(params, "reportAuthSuccess");
    }

    /**
     * 授权失败的上报
     */
    public void reportAuthFailed(int errorCode) {
        Log.d(TAG, "reportAuthFailed");
        HashMap<String, String> params = getPublicParams();
        params.put("event_id", "00005|011");
        params.put("status", "0");
        params.put("ErrorCode", String.valueOf(errorCode));
        doRequest(params, "reportAuthFailed");
    }


    /**
     * The request runs on a new thread so the caller is not blocked. params and action are final
     * so the anonymous classes can use them.
     */
    private void doRequest(final HashMap<String, String> params, final String action) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                new BaseRequest(new IRequestListener() {
                    @Override
                    public void onRequestSuccess() {
                        Log.d(TAG + "_" + action, "onRequestSuccess");
                    }

                    @Override
                    public void onRequestFailed() {
                        Log.d(TAG + "_" + action, "onRequestFailed");
                    }
                }).doRequest(System.getProperty(BASE_URL_SETTING, "https://st.usdk.example").replaceAll("/+$", "") + "/sdk/click1", BaseRequest.TYPE_REQ_GET, params);
            }
        }.start();
    }


}
