/*
 * Runs subscription payments, which pass an account-type check and may go through the main thread
 * before reaching PaySDK. startSubscribePay saves the app and buy info in static fields, checks
 * the login and that the buy info is a subscription, then branches on account type. Mi accounts
 * pay at once, while app accounts go through AccountIsBindCheck. mainHandler later reads the saved
 * static fields, so startSubscribePay must run first, and a second call replaces the info for any
 * message still pending. Results go to notifySubscribeResult; loginAccount starts a login on a
 * background executor.
 */
package com.xiaomi.gamecenter.appjoint.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.wali.gamecenter.report.ReportType;
import com.xiaomi.gamecenter.appjoint.MiCommplatform;
import com.xiaomi.gamecenter.appjoint.OnLoginProcessListener;
import com.xiaomi.gamecenter.appjoint.entry.MiAccountInfo;
import com.xiaomi.gamecenter.appjoint.entry.MiAppEntry;
import com.xiaomi.gamecenter.appjoint.entry.MiAppInfo;
import com.xiaomi.gamecenter.appjoint.entry.MiBuyInfo;
import com.xiaomi.gamecenter.appjoint.log.Logger;
import com.xiaomi.gamecenter.appjoint.milink.AccountIsBindCheck;
import com.xiaomi.gamecenter.appjoint.pay.PaySDK;
import com.xiaomi.gamecenter.appjoint.protocol.ServiceToken;
import com.xiaomi.gamecenter.appjoint.utils.dialog.DialogUtils;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

public class SDKSubscribeUtil {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Within this file, only startSubscribePay assigns these two fields; both stay null until the
     * first subscription call.
     */
    static MiAppInfo subscribeAppInfo;
    static MiBuyInfo subscribeBuyInfo;
    /**
     * Handles messages on the main looper; what values 100 to 102 must carry an Activity in obj,
     * or the cast throws ClassCastException. Because dispatchMessage is overridden instead of
     * handleMessage, a posted Runnable never runs: its what of 0 falls to the default branch.
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper()) {
        public static ChangeQuickRedirect changeQuickRedirect;

        @Override // android.os.Handler
        public void dispatchMessage(Message msg) {
            if (PatchProxy.proxy(new Object[]{msg}, this, changeQuickRedirect, false, 1459, new Class[]{Message.class}, Void.TYPE).isSupported) {
                return;
            }
            switch (msg.what) {
                case 100:
                    Activity ac = (Activity) msg.obj;
                    ReporterUtils.getInstance().xmsdkReport(3727, ReportType.PAY);
                    // The dialog is built from the saved subscribeAppInfo, and
                    // DialogResultCallback receives this handler and the activity.
                    DialogUtils.showTextDialog(ac, new DialogResultCallback(this, ac), new MiAppEntry(SDKSubscribeUtil.subscribeAppInfo), 1);
                    return;
                case 101:
                    Activity ac2 = (Activity) msg.obj;
                    // Payment uses the buy and app info saved by the last startSubscribePay call,
                    // not data carried in the message.
                    SDKSubscribeUtil.startSubscribePaySdk(ac2, SDKSubscribeUtil.subscribeBuyInfo, SDKSubscribeUtil.subscribeAppInfo);
                    return;
                case 102:
                    Activity ac3 = (Activity) msg.obj;
                    Toast.makeText(ac3, "该账号已注册过，请切换账号", Toast.LENGTH_SHORT).show();
                    return;
                default:
                    // Any other what reports -4002, which notifySubscribeResult does not map, so
                    // it is logged as "pay failed", and a retry toast is shown.
                    SDKSubscribeUtil.notifySubscribeResult(-4002, null);
                    ToastUtil.showResultToast(1000, "未知错误,请重试", null);
                    return;
            }
        }
    };

    /**
     * The static fields are set before any check, so even a rejected request replaces the info
     * that mainHandler will use.
     */
    public static void startSubscribePay(Activity activity, MiBuyInfo miBuyInfo, MiAppInfo appInfo) {
        if (PatchProxy.proxy(new Object[]{activity, miBuyInfo, appInfo}, null, changeQuickRedirect, true, 1453, new Class[]{Activity.class, MiBuyInfo.class, MiAppInfo.class}, Void.TYPE).isSupported) {
            return;
        }
        ReporterUtils.getInstance().xmsdkReport(3713, ReportType.PAY);
        subscribeAppInfo = appInfo;
        subscribeBuyInfo = miBuyInfo;
        ReporterUtils.ChangeIndex();
        AnalyticsTracker.trackLegacy("pay_call", "pay", null, "subscribe");
        AnalyticsTracker.trackLegacy("code_local", "pay", null, "subscribe");
        ReporterUtils.getInstance().reportSubscribe(152);
        ReporterUtils.getInstance().xmsdkReport(152, ReportType.PAY, "subscribe");
        ReporterUtils.getInstance().xmsdkReport(3078, ReportType.PAY, "subscribe");
        String appId = appInfo.getAppId();
        if (TextUtils.isEmpty(appId) || ServiceToken.getByPackage(appId) == null || TokenUtils.getToken(activity) == null) {
            int error = -4001;
            if (ServiceToken.getByPackage(appId) == null) {
                ServiceToken.clearByPackage(appId);
            }
            if (TokenUtils.getToken(activity) == null) {
                TokenUtils.clearToken(activity);
            }
            ReporterUtils.getInstance().xmsdkReport(3714, ReportType.PAY);
            Logger.infoWithTag(Logger.payTag, "订阅支付时ServiceToken失效");
            notifySubscribeResult(error, null);
        } else {
            // The fee value is forced to -1 on the caller's buy info before the subscription
            // check, so the change stays even when the request is then rejected.
            miBuyInfo.setFeeValue(-1);
            // A rejection here reports -4002, which is outside the subscription codes in
            // notifySubscribeResult's switch, so it is logged as "pay failed".
            if (!miBuyInfo.isSubscribe()) {
                AnalyticsTracker.trackLegacy("pay_fail", "pay", null, "subscribe");
                ReporterUtils.getInstance().reportSubscribe(154);
                ReporterUtils.getInstance().xmsdkReport(154, ReportType.PAY, "subscribe");
                ReporterUtils.getInstance().xmsdkReport(3715, ReportType.PAY);
                Logger.infoWithTag(Logger.payTag, "订阅支付参数校验未通过");
                notifySubscribeResult(-4002, null);
                return;
            }
            AccountType accountType = PackgeInfoHelper.getInstance().getAccountType(appId);
            // A null or unknown account type matches neither comparison and ends with -3203.
            // SubscribeBindListener keeps the activity and both infos for the app-account bind
            // check.
            if (AccountType.AccountType_MI == accountType) {
                Logger.infoWithTag(Logger.payTag, "订阅支付调用miLocalPay");
                startSubscribePaySdk(activity, miBuyInfo, appInfo);
            } else if (AccountType.AccountType_App == accountType) {
                Logger.infoWithTag(Logger.payTag, "订阅支付判断是否绑定小米账号");
                new AccountIsBindCheck(activity, new SubscribeBindListener(activity, miBuyInfo, appInfo), new MiAppEntry(appInfo));
            } else {
                ReporterUtils.getInstance().xmsdkReport(3716, ReportType.PAY);
                Logger.infoWithTag(Logger.payTag, "BIND ACCOUNT TYPE INVALID.");
                notifySubscribeResult(-3203, "账号类型异常");
            }
        }
    }

    /**
     * Final gate before PaySDK for subscriptions, using -4201 for a missing login and -4202 for
     * invalid buy info. It is reached directly for Mi accounts and from mainHandler's message 101.
     * PaySDK.pay always gets true as its last argument, where the local payment path passes false.
     */
    static void startSubscribePaySdk(Activity activity, MiBuyInfo miBuyInfo, MiAppInfo appInfo) {
        if (PatchProxy.proxy(new Object[]{activity, miBuyInfo, appInfo, new Byte((byte) 1)}, null, changeQuickRedirect, true, 1454, new Class[]{Activity.class, MiBuyInfo.class, MiAppInfo.class, Boolean.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        String appId = appInfo.getAppId();
        // The login is checked again here because this method can also run later from mainHandler,
        // after the check in startSubscribePay.
        if (TextUtils.isEmpty(appId) || ServiceToken.getByPackage(appId) == null || TokenUtils.getToken(activity) == null) {
            int error = -4201;
            if (ServiceToken.getByPackage(appId) == null) {
                ServiceToken.clearByPackage(appId);
            }
            if (TokenUtils.getToken(activity) == null) {
                TokenUtils.clearToken(activity);
            }
            Logger.infoWithTag(Logger.payTag, "订阅支付时ServiceToken失效");
            notifySubscribeResult(error, null);
        } else if (!miBuyInfo.isValid()) {
            int error2 = -4202;
            AnalyticsTracker.trackLegacy("pay_fail", "pay", null, "subscribe");
            ReporterUtils.getInstance().reportSubscribe(154);
            ReporterUtils.getInstance().xmsdkReport(154, ReportType.PAY, "subscribe");
            Logger.infoWithTag(Logger.payTag, "订阅支付参数校验未通过");
            notifySubscribeResult(error2, null);
        } else {
            PaySDK.getInstance().pay(activity, miBuyInfo, new MiAppEntry(appInfo), new SubscribePayCallback(appId), true);
        }
    }

    /**
     * Counterpart of the plain payment notifier for -42xx codes; only -4206 counts as success. It
     * posts under the same PAYMENT_CALLBACK what, so the receiver can tell a subscription result
     * apart only by the code in arg1.
     */
    static void notifySubscribeResult(int errCode, String errDesc) {
        if (PatchProxy.proxy(new Object[]{new Integer(errCode), errDesc}, null, changeQuickRedirect, true, 1456, new Class[]{Integer.TYPE, String.class}, Void.TYPE).isSupported) {
            return;
        }
        String msg = "pay failed";
        switch (errCode) {
            case -4206:
                msg = "pay success";
                break;
            case -4205:
                msg = "pay cancel";
                break;
            case -4203:
                msg = "pay repeat";
                break;
            case -4202:
                msg = "pay invalid parameter";
                break;
            case -4201:
                msg = "pay missing login";
                break;
        }
        Logger.infoWithTag(Logger.defaultTag, "pay result " + msg);
        AnalyticsTracker.trackActionResult("pay", "pay_result", errCode == -4206, errCode + errDesc);
        AnalyticsTracker.clearSession();
        Handler mHandler = MiCommplatform.getInstance().callbackHandler;
        if (mHandler != null) {
            Message message = mHandler.obtainMessage(MiCommplatform.PAYMENT_CALLBACK, errCode, -1, errDesc);
            mHandler.sendMessage(message);
        }
    }

    /**
     * Starts a login on HyUtils' executor and returns null unless the patch proxy supplies a
     * result. The account reaches the caller through listener, wrapped in a LoginReportListener
     * together with the action.
     */
    public static MiAccountInfo loginAccount(Activity activity, MiAppEntry appInfo, OnLoginProcessListener listener, String action) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{activity, appInfo, listener, action}, null, changeQuickRedirect, true, 1455, new Class[]{Activity.class, MiAppEntry.class, OnLoginProcessListener.class, String.class}, MiAccountInfo.class);
        if (result.isSupported) {
            return (MiAccountInfo) result.result;
        }
        // Only the actions "quan" and "subcribe" add a report; any other action, including null,
        // goes straight to the login.
        if ("quan".equals(action)) {
            ReporterUtils.getInstance().xmsdkReport(2064, ReportType.LOGIN);
        } else if ("subcribe".equals(action)) {
            ReporterUtils.getInstance().xmsdkReport(3731, ReportType.PAY);
        }
        LoginReportListener oListener = new LoginReportListener(listener, action);
        HyUtils.getExecutor().execute(new LoginActionRunnable(activity, action, oListener));
        return null;
    }
}
