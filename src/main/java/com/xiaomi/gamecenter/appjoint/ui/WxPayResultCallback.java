/*
 * Receives the outcome of a WeChat payment started by PayResultHandler and mirrors
 * AlipayResultCallback, but with its own report ids. On success it calls finishPay(true, "") and
 * ends in handlePaySuccess. On error it calls finishPay(false, ...) and then takes either the
 * cancel path or the failure path. Everything is read through payHandler.activity, whose payInfo
 * the handler built just before the payment started.
 */
package com.xiaomi.gamecenter.appjoint.ui;

import com.wali.gamecenter.report.ReportType;
import com.xiaomi.gamecenter.appjoint.log.Logger;
import com.xiaomi.gamecenter.appjoint.utils.AnalyticsTracker;
import com.xiaomi.gamecenter.appjoint.utils.ReporterUtils;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.hy.dj.PayResultCallback;

public final class WxPayResultCallback implements PayResultCallback {
    public static ChangeQuickRedirect changeQuickRedirect;
    final PayResultHandler payHandler;

    WxPayResultCallback(PayResultHandler payHandler) {
        this.payHandler = payHandler;
    }

    @Override
    public final void onSuccess(String cpOrderId) {
        // When PatchProxy reports the call as supported, the whole body is skipped.
        if(PatchProxy.proxy(new Object[]{cpOrderId}, this, changeQuickRedirect, false, 1063, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        ReporterUtils.getInstance().xmsdkReport(3617, ReportType.PAY, payHandler.activity.payInfo);
        payHandler.activity.finishPay(true, "");
        AnalyticsTracker.trackLegacy("pay_wx_success", "pay", payHandler.activity.payInfo.toString(), null);
        ReporterUtils.getInstance().report(3080, payHandler.activity.payInfo);
        ReporterUtils.getInstance().xmsdkReport(173, ReportType.PAY, payHandler.activity.payInfo);
        Logger.infoWithTag(Logger.payTag, "微信支付成功,cpOrderId = "+cpOrderId);
        payHandler.activity.handlePaySuccess(cpOrderId);
    }

    @Override
    public final void onError(int errCode, String errMsg) {
        if(PatchProxy.proxy(new Object[]{new Integer(errCode), errMsg}, this, changeQuickRedirect, false, 1062, new Class[]{Integer.TYPE, String.class}, Void.TYPE).isSupported) {
            return;
        }
        // The text passed to finishPay joins code and message with no separator, e.g. 178 with "x"
        // gives "178x".
        payHandler.activity.finishPay(false, errCode + errMsg);
        // Codes 174, 178 and 185 count as a cancellation and end in handleCancel, so this channel
        // has one more cancel code than the Alipay callback; any other code ends in
        // finishWithError.
        switch (errCode) {
            // treated as a cancellation
            case 174:
            case 178:
            case 185:
                ReporterUtils.getInstance().xmsdkReport(3618, ReportType.PAY, payHandler.activity.payInfo);
                AnalyticsTracker.trackLegacy("pay_wx_cancel", "pay", payHandler.activity.payInfo.toString(), null);
                ReporterUtils.getInstance().report(3082, payHandler.activity.payInfo);
                ReporterUtils.getInstance().xmsdkReport(174, ReportType.PAY, payHandler.activity.payInfo);
                payHandler.activity.handleCancel(errCode, errMsg);
                return ;
            default:
                ReporterUtils.getInstance().xmsdkReport(3619, ReportType.PAY, payHandler.activity.payInfo);
                AnalyticsTracker.trackLegacy("pay_wx_fail", "pay", payHandler.activity.payInfo.toString(), null);
                ReporterUtils.getInstance().report(3081, payHandler.activity.payInfo);
                ReporterUtils.getInstance().xmsdkReport(175, ReportType.PAY, payHandler.activity.payInfo);
                payHandler.activity.finishWithError(errCode, errMsg);
                return ;
        }
    }
}
