/*
 * Starts in-app payments for a game and sends each outcome back through a shared callback handler.
 * The two public entry points each log their call events and then apply the same gate. The gate
 * requires a non-empty app id, a cached ServiceToken, a stored account token and then a valid
 * MiBuyInfo. Failures go straight to notifyPayResult with a -400x code. Passing requests go to
 * PaySDK on the local path, or to IndependentPay on the order-id path, with a callback keyed by
 * the app id.
 */
package com.xiaomi.gamecenter.appjoint.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.wali.gamecenter.report.ReportType;
import com.xiaomi.gamecenter.appjoint.MiCommplatform;
import com.xiaomi.gamecenter.appjoint.OnPayProcessListener;
import com.xiaomi.gamecenter.appjoint.entry.MiAppEntry;
import com.xiaomi.gamecenter.appjoint.entry.MiAppInfo;
import com.xiaomi.gamecenter.appjoint.entry.MiBuyInfo;
import com.xiaomi.gamecenter.appjoint.log.Logger;
import com.xiaomi.gamecenter.appjoint.pay.IndependentPay;
import com.xiaomi.gamecenter.appjoint.pay.PaySDK;
import com.xiaomi.gamecenter.appjoint.protocol.ServiceToken;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;

public class SDKPaymentUtil {
    /**
     * Every method calls PatchProxy.proxy first with this field; when the result reports
     * isSupported, the method returns without running its own body.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Turns a result code into a log label and counts only -4006 as success. Codes outside the
     * switch, such as -4003, keep the default label "pay failed". Every code, labelled or not, is
     * forwarded unchanged.
     */
    static void notifyPayResult(int errCode, String errDesc) {
        if (PatchProxy.proxy(new Object[]{new Integer(errCode), errDesc}, null, changeQuickRedirect, true, 1444, new Class[]{Integer.TYPE, String.class}, Void.TYPE).isSupported) {
            return;
        }
        String msg = "pay failed";
        switch (errCode) {
            case -4006:
                msg = "pay success";
                break;
            case -4005:
                msg = "pay cancel";
                break;
            case -4004:
                msg = "pay repeat";
                break;
            case -4002:
                msg = "pay invalid parameter";
                break;
            case -4001:
                msg = "pay missing login";
                break;
        }
        Logger.infoWithTag(Logger.defaultTag, "pay result " + msg);
        // The detail string joins the code and errDesc, so the failure calls in this class, which
        // pass null, record for example "-4001null".
        AnalyticsTracker.trackActionResult("pay", "pay_result", errCode == -4006, errCode + errDesc);
        AnalyticsTracker.clearSession();
        Handler mHandler = MiCommplatform.getInstance().callbackHandler;
        // When no callback handler is registered, the result is only logged and tracked, and
        // nothing reaches the game.
        if (mHandler != null) {
            // arg1 carries the code, arg2 is fixed at -1, and obj carries errDesc, which may be
            // null.
            Message message = mHandler.obtainMessage(MiCommplatform.PAYMENT_CALLBACK, errCode, -1, errDesc);
            mHandler.sendMessage(message);
        }
    }

    /**
     * Entry point for the local PaySDK flow: it records the call events, then runs the shared
     * checks with repeatTry set to false.
     */
    public static void startLocalPay(Activity activity, MiBuyInfo miBuyInfo, MiAppInfo miAppInfo) {
        if (PatchProxy.proxy(new Object[]{activity, miBuyInfo, miAppInfo}, null, changeQuickRedirect, true, 1442, new Class[]{Activity.class, MiBuyInfo.class, MiAppInfo.class}, Void.TYPE).isSupported) {
            return;
        }
        ReporterUtils.ChangeIndex();
        AnalyticsTracker.trackLegacyEvent("pay_call", "pay");
        AnalyticsTracker.trackLegacyEvent("code_local", "pay");
        ReporterUtils.getInstance().report(152);
        ReporterUtils.getInstance().xmsdkReport(152, ReportType.PAY);
        ReporterUtils.getInstance().xmsdkReport(3078, ReportType.PAY);
        ReporterUtils.getInstance().xmsdkReport(3600, ReportType.PAY);
        startLocalPay(activity, miBuyInfo, miAppInfo, false);
    }

    /**
     * Shared gate for local payment. A missing app id, ServiceToken or account token yields -4001,
     * and an invalid buy info yields -4002. Only a request that passes both checks reaches PaySDK,
     * and repeatTry is handed to it unchanged.
     */
    private static void startLocalPay(Activity activity, MiBuyInfo miBuyInfo, MiAppInfo miAppInfo, boolean repeatTry) {
        if (PatchProxy.proxy(new Object[]{activity, miBuyInfo, miAppInfo, new Byte(repeatTry ? (byte) 1 : (byte) 0)}, null, changeQuickRedirect, true, 1443, new Class[]{Activity.class, MiBuyInfo.class, MiAppInfo.class, Boolean.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        String appId = miAppInfo.getAppId();
        // An empty appId short-circuits the condition before either token lookup runs; the lookups
        // below are repeated to decide which store to clear.
        if (TextUtils.isEmpty(appId) || ServiceToken.getByPackage(appId) == null || TokenUtils.getToken(activity) == null) {
            int error = -4001;
            // Only the store whose lookup came back null is cleared, so a present account token
            // survives a missing ServiceToken, and the reverse.
            if (ServiceToken.getByPackage(appId) == null) {
                ServiceToken.clearByPackage(appId);
            }
            if (TokenUtils.getToken(activity) == null) {
                TokenUtils.clearToken(activity);
            }
            ReporterUtils.getInstance().xmsdkReport(3601, ReportType.PAY);
            Logger.infoWithTag(Logger.payTag, "支付时ServiceToken失效");
            notifyPayResult(error, null);
        } else if (!miBuyInfo.isValid()) {
            int error2 = -4002;
            AnalyticsTracker.trackLegacyEvent("pay_fail", "pay");
            ReporterUtils.getInstance().report(154);
            ReporterUtils.getInstance().xmsdkReport(154, ReportType.PAY);
            ReporterUtils.getInstance().xmsdkReport(3602, ReportType.PAY);
            Logger.infoWithTag(Logger.payTag, "支付参数校验未通过");
            notifyPayResult(error2, null);
        } else {
            // This branch reports no result itself; the outcome is left to LocalPayCallback, which
            // holds the app id.
            PaySDK.getInstance().pay(activity, miBuyInfo, new MiAppEntry(miAppInfo), new LocalPayCallback(appId), repeatTry);
        }
    }

    /**
     * Entry point for the order-id flow through IndependentPay. Only "ALIPAY" and "WXWAP" add
     * extra call events; any other payType, including null, still goes on. The login and parameter
     * checks match the local path but use different report codes.
     */
    public static void startPay(Activity activity, MiBuyInfo miBuyInfo, OnPayProcessListener listener, MiAppInfo miAppInfo, String payType, String orderId) {
        if (PatchProxy.proxy(new Object[]{activity, miBuyInfo, listener, miAppInfo, payType, orderId}, null, changeQuickRedirect, true, 1445, new Class[]{Activity.class, MiBuyInfo.class, OnPayProcessListener.class, MiAppInfo.class, String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        ReporterUtils.ChangeIndex();
        AnalyticsTracker.trackLegacyEvent("pay_call", "pay");
        AnalyticsTracker.trackLegacyEvent("code_independent", "pay");
        ReporterUtils.getInstance().report(152);
        ReporterUtils.getInstance().xmsdkReport(152, ReportType.PAY);
        ReporterUtils.getInstance().report(3102);
        ReporterUtils.getInstance().xmsdkReport(3102, ReportType.PAY);
        if ("ALIPAY".equals(payType)) {
            AnalyticsTracker.trackLegacyEvent("pay_alipay_call", "pay");
            ReporterUtils.getInstance().xmsdkReport(168, ReportType.PAY);
        } else if ("WXWAP".equals(payType)) {
            AnalyticsTracker.trackLegacyEvent("pay_wx_call", "pay");
            ReporterUtils.getInstance().xmsdkReport(172, ReportType.PAY);
        }
        String appId = miAppInfo.getAppId();
        if (TextUtils.isEmpty(appId) || ServiceToken.getByPackage(appId) == null || TokenUtils.getToken(activity) == null) {
            int error = -4001;
            if (ServiceToken.getByPackage(appId) == null) {
                ServiceToken.clearByPackage(appId);
            }
            if (TokenUtils.getToken(activity) == null) {
                TokenUtils.clearToken(activity);
            }
            ReporterUtils.getInstance().xmsdkReport(3695, ReportType.PAY);
            Logger.infoWithTag(Logger.payTag, "支付时ServiceToken失效");
            notifyPayResult(error, null);
        } else if (!miBuyInfo.isValid()) {
            int error2 = -4002;
            ReporterUtils.getInstance().xmsdkReport(3696, ReportType.PAY);
            AnalyticsTracker.trackLegacyEvent("pay_fail", "pay");
            ReporterUtils.getInstance().report(154);
            ReporterUtils.getInstance().xmsdkReport(154, ReportType.PAY);
            Logger.infoWithTag(Logger.payTag, "支付参数校验未通过");
            notifyPayResult(error2, null);
        } else {
            // The method-specific report here is recorded only for requests that passed both
            // checks, separately from the call event logged above.
            if ("ALIPAY".equals(payType)) {
                ReporterUtils.getInstance().xmsdkReport(3699, ReportType.PAY);
            } else if ("WXWAP".equals(payType)) {
                ReporterUtils.getInstance().xmsdkReport(3706, ReportType.PAY);
            }
            // orderId and payType are forwarded as given, and the outcome returns through
            // IndependentPayCallback keyed by appId.
            IndependentPay.getInstance().pay(orderId, miBuyInfo, payType, new IndependentPayCallback(appId));
        }
    }
}
