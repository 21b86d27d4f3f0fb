/*
 * Every PayStatusCallback event ends in a single notifyPayResult call, preceded by an analytics
 * event, two reports with one code (153 paid, 154 failed, 155 cancelled) and a log line.
 * IndependentPayCallback inherits all of it unchanged.
 */
package com.xiaomi.gamecenter.appjoint.utils;

import com.wali.gamecenter.report.ReportType;
import com.xiaomi.gamecenter.appjoint.log.Logger;
import com.xiaomi.gamecenter.appjoint.pay.PayStatusCallback;

/** Cashier result of a normal purchase, turned into the host's pay codes (-4006 paid, -4005 cancelled, -18004 failed). */
class LocalPayCallback implements PayStatusCallback {
    final String appId;

    LocalPayCallback(String appId) {
        this.appId = appId;
    }

    /**
     * A received token is handled the same way as a finished payment and reported as paid.
     */
    @Override
    public void onTokenReceived(String orderId) {
        paid(orderId);
    }

    @Override
    public void onPayFinished(String result) {
        paid(result);
    }

    private void paid(String orderId) {
        AnalyticsTracker.trackLegacyEvent("pay_success", "pay");
        ReporterUtils.getInstance().report(153);
        ReporterUtils.getInstance().xmsdkReport(153, ReportType.PAY);
        Logger.infoWithTag(Logger.payTag, "支付成功 cpOrderId= " + orderId);
        SDKPaymentUtil.notifyPayResult(-4006, null);
    }

    @Override
    public void onPayResult(int retCode, String retMsg) {
        ToastUtil.showResultToast(retCode, retMsg, null);
        AnalyticsTracker.trackLegacyEvent("pay_fail", "pay");
        ReporterUtils.getInstance().report(154);
        ReporterUtils.getInstance().xmsdkReport(154, ReportType.PAY);
        Logger.infoWithTag(Logger.payTag, "支付失败 code = " + retCode + " msg = " + retMsg);
        // Code 606 maps to -4004 and every other failure code to -18004, with retMsg passed along
        // as the message.
        SDKPaymentUtil.notifyPayResult(606 == retCode ? -4004 : -18004, retMsg);
    }

    /**
     * Errors are reported as a cancellation, -4005, with the error message.
     */
    @Override
    public void onPayError(int retCode, String errorMsg) {
        AnalyticsTracker.trackLegacyEvent("pay_cancel", "pay");
        ReporterUtils.getInstance().report(155);
        ReporterUtils.getInstance().xmsdkReport(155, ReportType.PAY);
        Logger.infoWithTag(Logger.payTag, "支付取消 code = " + retCode + " msg = " + errorMsg);
        SDKPaymentUtil.notifyPayResult(-4005, errorMsg);
    }
}
