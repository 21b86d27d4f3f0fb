/*
 * Turns payment-status callbacks for a subscription into analytics events, report codes and a
 * final subscription result. A received token counts as success (reports 153 and 3090, result
 * -4206). A pay result counts as failure (report 154, result -4203 or -4200). A pay error counts
 * as cancel (report 155, result -4205). Each path notifies SDKSubscribeUtil last, after all its
 * reports.
 */
package com.xiaomi.gamecenter.appjoint.utils;

import com.wali.gamecenter.report.ReportType;
import com.xiaomi.gamecenter.appjoint.log.Logger;
import com.xiaomi.gamecenter.appjoint.pay.PayStatusCallback;

public final class SubscribePayCallback implements PayStatusCallback {
    SubscribePayCallback(String orderId) {
        this.cpOrderId = orderId;
    }

    @Override
    public void onTokenReceived(String orderId) {
        // The account type is looked up by the order id given at construction, not by the callback
        // argument. Its ordinal is sent as a string label, and when no type is found the same
        // events are sent without the label.
        AccountType accountType = PackgeInfoHelper.getInstance().getAccountType(cpOrderId);
        if (accountType != null) {
            AnalyticsTracker.trackLegacy("pay_success", "pay", String.valueOf(accountType.ordinal()), "subscribe");
            ReporterUtils.getInstance().reportSubscribe(153, String.valueOf(accountType.ordinal()));
        } else {
            AnalyticsTracker.trackLegacy("pay_success", "pay", null, "subscribe");
            ReporterUtils.getInstance().reportSubscribe(153);
        }
        ReporterUtils.getInstance().xmsdkReport(153, ReportType.PAY, "subscribe");
        AnalyticsTracker.trackLegacy("code_local_success", "pay", null, "subscribe");
        ReporterUtils.getInstance().reportSubscribe(3090);
        ReporterUtils.getInstance().xmsdkReport(3090, ReportType.PAY, "subscribe");
        Logger.infoWithTag(Logger.payTag, "订阅支付成功"+ "cpOrderId= " + orderId);
        SDKSubscribeUtil.notifySubscribeResult(-4206, null);
    }

    @Override
    public void onPayResult(int retCode, String retMsg) {
        // The toast is shown before any report, using the raw code and message.
        ToastUtil.showResultToast(retCode, retMsg, null);
        AnalyticsTracker.trackLegacy("pay_fail", "pay", null, "subscribe");
        ReporterUtils.getInstance().reportSubscribe(154);
        ReporterUtils.getInstance().xmsdkReport(154, ReportType.PAY, "subscribe");
        Logger.infoWithTag(Logger.payTag, "订阅支付失败 " + "code = " + retCode + " msg = " + retMsg);
        // Only retCode 3523 maps to -4203; any other code, for example 1000, maps to -4200.
        SDKSubscribeUtil.notifySubscribeResult(
                3523 == retCode ? -4203 : -4200, null);
    }

    @Override
    public void onPayError(int retCode, String errorMsg) {
        ToastUtil.showResultToast(retCode, errorMsg, null);
        AnalyticsTracker.trackLegacy("pay_cancel", "pay", null, "subscribe");
        ReporterUtils.getInstance().reportSubscribe(155);
        ReporterUtils.getInstance().xmsdkReport(155, ReportType.PAY, "subscribe");
        Logger.infoWithTag(Logger.payTag, "订阅支付取消 " + "code = " + retCode + " msg = " + errorMsg);
        SDKSubscribeUtil.notifySubscribeResult(-4205, null);
    }

    final String cpOrderId;
}
