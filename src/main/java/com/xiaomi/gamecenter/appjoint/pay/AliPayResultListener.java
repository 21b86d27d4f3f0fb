/*
 * Receives the outcome of an Alipay payment from the HyDJ library and passes it up to the
 * IndependentPay that started the order. Each outcome first sends its reporting and analytics
 * events, then calls exactly one dispatch method on the handler's owner. Codes listed as cancels
 * go to dispatchCancel, any other error code goes to dispatchError, and success goes to
 * dispatchSuccess.
 */
package com.xiaomi.gamecenter.appjoint.pay;

import com.wali.gamecenter.report.ReportType;
import com.xiaomi.gamecenter.appjoint.utils.AnalyticsTracker;
import com.xiaomi.gamecenter.appjoint.utils.ReporterUtils;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.hy.dj.PayResultCallback;

public final class AliPayResultListener implements PayResultCallback {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Handler that created this listener; only its owner field is read, to reach the
     * IndependentPay whose stored callback gets the result.
     */
    final AliOrderCallback aliOrderHandler;

    AliPayResultListener(AliOrderCallback aliOrderCallback) {
        this.aliOrderHandler = aliOrderCallback;
    }

    @Override
    public final void onError(int code, String message) {
        // When PatchProxy reports the call as supported, its redirect has handled it and the body
        // is skipped; the same guard opens each method in these classes.
        if (PatchProxy.proxy(new Object[]{Integer.valueOf(code), message}, this, changeQuickRedirect, false, 851, new Class[]{Integer.TYPE, String.class}, Void.TYPE).isSupported) {
            return;
        }
        // these codes are treated as a user cancel
        if (185 == code || 170 == code) {
            ReporterUtils.getInstance().xmsdkReport(3703, ReportType.PAY);
            AnalyticsTracker.trackLegacyEvent("pay_alipay_cancel", "pay");
            ReporterUtils.getInstance().report(3085);
            ReporterUtils.getInstance().xmsdkReport(170, ReportType.PAY);
            this.aliOrderHandler.owner.dispatchCancel(code, message);
            return;
        }
        // Any other code, such as 0 or -1, falls through to the failure path and ends in
        // dispatchError.
        ReporterUtils.getInstance().xmsdkReport(3705, ReportType.PAY);
        AnalyticsTracker.trackLegacyEvent("pay_alipay_fail", "pay");
        ReporterUtils.getInstance().report(3084);
        ReporterUtils.getInstance().xmsdkReport(171, ReportType.PAY);
        this.aliOrderHandler.owner.dispatchError(code, message);
    }

    @Override
    public final void onSuccess(String result) {
        if (PatchProxy.proxy(new Object[]{result}, this, changeQuickRedirect, false, 852, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        ReporterUtils.getInstance().xmsdkReport(3704, ReportType.PAY);
        AnalyticsTracker.trackLegacyEvent("pay_alipay_success", "pay");
        ReporterUtils.getInstance().report(3083);
        ReporterUtils.getInstance().xmsdkReport(169, ReportType.PAY);
        this.aliOrderHandler.owner.dispatchSuccess(result);
    }
}
