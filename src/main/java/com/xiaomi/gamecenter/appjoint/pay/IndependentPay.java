/*
 * Entry point for paying with Alipay or a WXWAP flow: init builds one shared instance, which also
 * initialises ReporterUtils and HyDJ, and pay starts an order for a single payment type. pay
 * stores the caller's callback, checks for a service token for the app id, picks a branch by
 * payType and runs a CreateUniOrderTask with an order callback for that type. Those callbacks, and
 * the result listeners they create, later call dispatchError, dispatchCancel or dispatchSuccess.
 * These forward to whatever callback the most recent pay call stored. getInstance must follow a
 * successful init, or it throws.
 */
package com.xiaomi.gamecenter.appjoint.pay;

import android.app.Activity;
import android.text.TextUtils;

import com.wali.gamecenter.report.ReportType;
import com.xiaomi.gamecenter.appjoint.entry.MiBuyInfo;
import com.xiaomi.gamecenter.appjoint.protocol.ServiceToken;
import com.xiaomi.gamecenter.appjoint.utils.AnalyticsTracker;
import com.xiaomi.gamecenter.appjoint.utils.ReporterUtils;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;
import com.xiaomi.hy.dj.HyDJ;

public class IndependentPay {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Set once by init and returned by getInstance; it is not replaced afterwards.
     */
    private static volatile IndependentPay instance;
    Activity activity;
    private String appId;
    private String appKey;
    /**
     * Overwritten by each pay call, so results of an earlier order that is still running go to the
     * newest caller's callback.
     */
    PayStatusCallback callback;
    private String payType;

    public IndependentPay(Activity iAPContext, String appId, String appKey) {
        this.activity = iAPContext;
        this.appId = appId;
        this.appKey = appKey;
        // Both libraries are set up with the same activity and app id before any order can be
        // created.
        ReporterUtils.init(iAPContext, appId);
        HyDJ.init(iAPContext, appId, appKey);
    }

    public static IndependentPay getInstance() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 832, new Class[0], IndependentPay.class);
        if (proxy.isSupported) {
            return (IndependentPay) proxy.result;
        }
        // Calling before init, or after init threw, ends here with an IllegalStateException.
        if (instance == null) {
            throw new IllegalStateException("please LocalPay.init() in application before use this method");
        }
        return instance;
    }

    public static void init(Activity iAPContext, String appId, String appKey) {
        if (!PatchProxy.proxy(new Object[]{iAPContext, appId, appKey}, null, changeQuickRedirect, true, 833, new Class[]{Activity.class, String.class, String.class}, Void.TYPE).isSupported) {
            // A null activity or an empty app id or key rejects the call before any instance is
            // built.
            if (iAPContext == null || TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
                throw new IllegalStateException("context、appid 、appkey must not be null");
            }
            // Later init calls with other arguments are ignored once an instance exists, so the
            // first activity and keys stay in use.
            if (instance == null) {
                instance = new IndependentPay(iAPContext, appId, appKey);
            }
        }
    }

    final void dispatchError(int errorCode, String errorMessage) {
        if (PatchProxy.proxy(new Object[]{Integer.valueOf(errorCode), errorMessage}, this, changeQuickRedirect, false, 838, new Class[]{Integer.TYPE, String.class}, Void.TYPE).isSupported) {
            return;
        }
        // Read into a local so the null check and the call use the same reference; with no
        // callback the result is dropped silently.
        PayStatusCallback payStatusCallback = this.callback;
        if (payStatusCallback != null) {
            payStatusCallback.onPayResult(errorCode, errorMessage);
        }
    }

    final void dispatchCancel(int code, String message) {
        if (PatchProxy.proxy(new Object[]{Integer.valueOf(code), message}, this, changeQuickRedirect, false, 839, new Class[]{Integer.TYPE, String.class}, Void.TYPE).isSupported) {
            return;
        }
        PayStatusCallback payStatusCallback = this.callback;
        if (payStatusCallback != null) {
            payStatusCallback.onPayCancel(code, message);
        }
    }

    final void dispatchSuccess(String result) {
        if (PatchProxy.proxy(new Object[]{result}, this, changeQuickRedirect, false, 840, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        PayStatusCallback payStatusCallback = this.callback;
        if (payStatusCallback != null) {
            payStatusCallback.onPaySuccess(result);
        }
    }

    public final void pay(String token, MiBuyInfo info, String payType, PayStatusCallback callback) {
        if (PatchProxy.proxy(new Object[]{token, info, payType, callback}, this, changeQuickRedirect, false, 834, new Class[]{String.class, MiBuyInfo.class, String.class, PayStatusCallback.class}, Void.TYPE).isSupported) {
            return;
        }
        this.callback = callback;
        this.payType = payType;
        // Without a service token for this app id the payment fails at once with code -1, before
        // the payment type is looked at.
        if (ServiceToken.getByPackage(this.appId) == null) {
            ReporterUtils.getInstance().xmsdkReport(3697, ReportType.PAY);
            dispatchError(-1, "ServiceToken is NULL");
            return;
        }
        String type = this.payType;
        // 0 = ALIPAY, 1 = WXWAP, -1 = unsupported
        int typeIndex = -1;
        // Matches on the string's hash code and then confirms with equals, so a different string
        // with the same hash stays at -1; a null payType throws NullPointerException here.
        switch (type.hashCode()) {
            case 83053637:
                if (type.equals("WXWAP")) {
                    typeIndex = 1;
                }
                break;
            case 1933336138:
                if (type.equals("ALIPAY")) {
                    typeIndex = 0;
                }
                break;
            default:
                break;
        }
        // WXWAP and ALIPAY each pass through their own PatchProxy guard before creating the order
        // task, which carries the matching order callback wrapping this instance.
        if (typeIndex == 1) {
            if (!PatchProxy.proxy(new Object[]{info}, this, changeQuickRedirect, false, 835, new Class[]{MiBuyInfo.class}, Void.TYPE).isSupported) {
                ReporterUtils.getInstance().xmsdkReport(3707, ReportType.PAY);
                CreateUniOrderTask task = new CreateUniOrderTask(this.activity, this.appId, this.appKey, info, "WXWAP", new WxOrderCallback(this));
                task.execute(new Integer[0]);
            }
        } else if (typeIndex != 0) {
            // Any other type, such as "alipay" in lower case, fails with code -1, because equals
            // is case-sensitive.
            ReporterUtils.getInstance().xmsdkReport(3698, ReportType.PAY);
            dispatchError(-1, "UNKNOWN PAYMENT TYPE");
        } else if (!PatchProxy.proxy(new Object[]{info}, this, changeQuickRedirect, false, 836, new Class[]{MiBuyInfo.class}, Void.TYPE).isSupported) {
            ReporterUtils.getInstance().xmsdkReport(3700, ReportType.PAY);
            CreateUniOrderTask task2 = new CreateUniOrderTask(this.activity, this.appId, this.appKey, info, "ALIPAY", new AliOrderCallback(this));
            task2.execute(new Integer[0]);
        }
        // Reached on every path except the missing-token return, including the unknown-type
        // failure.
        AnalyticsTracker.trackLegacyCode("get_paylist_create");
        ReporterUtils.getInstance().report(3088);
    }
}
