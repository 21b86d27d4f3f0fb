/*
 * Receives the final result of a WeChat payment from HyDJ and routes it to the IndependentPay
 * behind the WxOrderCallback that created it. Like the Alipay listener, it sends reporting and
 * analytics events before dispatching. Its cancel set is 185, 174 and 178, and its report codes
 * and event names are specific to WeChat.
 */
package com.xiaomi.gamecenter.appjoint.pay;

import com.wali.gamecenter.report.ReportType;
import com.xiaomi.gamecenter.appjoint.utils.AnalyticsTracker;
import com.xiaomi.gamecenter.appjoint.utils.ReporterUtils;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.hy.dj.PayResultCallback;

public final class WxPayResultListener implements PayResultCallback {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Only its owner is read, to reach the IndependentPay that holds the caller's callback.
     */
    final WxOrderCallback wxOrderHandler;

    WxPayResultListener(WxOrderCallback wxOrderCallback) {
        this.wxOrderHandler = wxOrderCallback;
    }

    @Override
    public final void onError(int code, String message) {
        if (PatchProxy.proxy(new Object[]{Integer.valueOf(code), message}, this, changeQuickRedirect, false, 847, new Class[]{Integer.TYPE, String.class}, Void.TYPE).isSupported) {
            return;
        }
        // these codes are treated as a user cancel
        if (185 == code || 174 == code || 178 == code) {
            ReporterUtils.getInstance().xmsdkReport(3710, ReportType.PAY);
            AnalyticsTracker.trackLegacyEvent("pay_wx_cancel", "pay");
            ReporterUtils.getInstance().report(3082);
            ReporterUtils.getInstance().xmsdkReport(174, ReportType.PAY);
            this.wxOrderHandler.owner.dispatchCancel(code, message);
            return;
        }
        // Any code outside the cancel set is a failure here, for example 170, which the Alipay
        // listener treats as a cancel.
        ReporterUtils.getInstance().xmsdkReport(3712, ReportType.PAY);
        AnalyticsTracker.trackLegacyEvent("pay_wx_fail", "pay");
        ReporterUtils.getInstance().report(3081);
        ReporterUtils.getInstance().xmsdkReport(175, ReportType.PAY);
        this.wxOrderHandler.owner.dispatchError(code, message);
    }

    @Override
    public final void onSuccess(String result) {
        if (PatchProxy.proxy(new Object[]{result}, this, changeQuickRedirect, false, 848, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        ReporterUtils.getInstance().xmsdkReport(3711, ReportType.PAY);
        AnalyticsTracker.trackLegacyEvent("pay_wx_success", "pay");
        ReporterUtils.getInstance().report(3080);
        ReporterUtils.getInstance().xmsdkReport(173, ReportType.PAY);
        ReporterUtils.getInstance().xmsdkReport(3080, ReportType.PAY);
        // All reporting finishes before the caller is told, so a callback that throws cannot skip
        // these events.
        this.wxOrderHandler.owner.dispatchSuccess(result);
    }
}
