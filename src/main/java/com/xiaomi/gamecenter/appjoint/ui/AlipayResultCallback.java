/*
 * Receives the outcome of an Alipay payment started by PayResultHandler, reports it, and calls
 * back into the owning PayListActivity. On success it reports, closes the pay flow with
 * finishPay(true, "") and passes the order id to handlePaySuccess. On error it closes the flow
 * with finishPay(false, ...) and then takes either the cancel path (codes 170 and 185) or the
 * failure path. All state is read through payHandler.activity, so payInfo must already be built,
 * which PayResultHandler does just before it starts the payment.
 */
package com.xiaomi.gamecenter.appjoint.ui;

import com.wali.gamecenter.report.ReportType;
import com.xiaomi.gamecenter.appjoint.log.Logger;
import com.xiaomi.gamecenter.appjoint.report.ReportInfo;
import com.xiaomi.gamecenter.appjoint.utils.AnalyticsTracker;
import com.xiaomi.gamecenter.appjoint.utils.ReporterUtils;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.hy.dj.PayResultCallback;

public final class AlipayResultCallback implements PayResultCallback {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * The handler that started this payment; only its activity field is used, for payInfo,
     * subscribeTag and the finish and result methods.
     */
    final PayResultHandler payHandler;

    AlipayResultCallback(PayResultHandler payHandler) {
        this.payHandler = payHandler;
    }

    @Override
    public final void onSuccess(String cpOrderId) {
        // PatchProxy is asked first; when it reports the call as supported, the whole body is
        // skipped and none of the reports or activity calls below run.
        if(PatchProxy.proxy(new Object[]{cpOrderId}, this, changeQuickRedirect, false, 1061, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        ReporterUtils.getInstance().report(new ReportInfo.Builder().setPageName("3626").setReportType(ReportType.PAY).setPayInfo(payHandler.activity.payInfo).setProductId(payHandler.activity.subscribeTag).build());
        // finishPay runs after the first report and before the analytics and logging, and
        // handlePaySuccess is always the last step.
        payHandler.activity.finishPay(true,"");
        AnalyticsTracker.trackLegacy("pay_alipay_success", "pay", payHandler.activity.payInfo.toString(), null);
        ReporterUtils.getInstance().report(3083, payHandler.activity.payInfo);
        ReporterUtils.getInstance().xmsdkReport(169, ReportType.PAY, payHandler.activity.payInfo);
        Logger.infoWithTag(Logger.payTag, "支付宝支付成功cpOrderId = "+cpOrderId);
        payHandler.activity.handlePaySuccess(cpOrderId);
    }

    @Override
    public final void onError(int errCode, String errMsg) {
        if(PatchProxy.proxy(new Object[]{new Integer(errCode), errMsg}, this, changeQuickRedirect, false, 1060, new Class[]{Integer.TYPE, String.class}, Void.TYPE).isSupported) {
            return;
        }
        // The text passed to finishPay joins code and message with no separator, e.g. errCode 170
        // with errMsg "x" gives "170x".
        payHandler.activity.finishPay(false, errCode + errMsg);
        // Only 170 and 185 take the cancel path ending in handleCancel; any other code, including
        // unknown ones, is reported as a failure and ends in finishWithError.
        switch (errCode) {
            // treated as a cancellation
            case 170:
            case 185:
                AnalyticsTracker.trackLegacy("pay_alipay_cancel", "pay", payHandler.activity.payInfo.toString(), null);
                ReporterUtils.getInstance().report(3085, payHandler.activity.payInfo);
                ReporterUtils.getInstance().xmsdkReport(170, ReportType.PAY, payHandler.activity.payInfo);
                ReporterUtils.getInstance().report(new ReportInfo.Builder().setPageName("3627").setReportType(ReportType.PAY).setPayInfo(payHandler.activity.payInfo).setProductId(payHandler.activity.subscribeTag).build());
                payHandler.activity.handleCancel(errCode, errMsg);
                return ;
            default:
                AnalyticsTracker.trackLegacy("pay_alipay_fail", "pay", payHandler.activity.payInfo.toString(), null);
                ReporterUtils.getInstance().report(3084, payHandler.activity.payInfo);
                ReporterUtils.getInstance().xmsdkReport(171, ReportType.PAY, payHandler.activity.payInfo);
                ReporterUtils.getInstance().report(new ReportInfo.Builder().setPageName("3628").setReportType(ReportType.PAY).setPayInfo(payHandler.activity.payInfo).setProductId(payHandler.activity.subscribeTag).build());
                payHandler.activity.finishWithError(errCode, errMsg);
                return ;
        }
    }
}
