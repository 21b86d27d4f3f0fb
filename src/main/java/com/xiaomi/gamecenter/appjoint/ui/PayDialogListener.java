/*
 * Receives the result of a payment dialog for one pay type. Each callback first sends a pay report
 * whose page name depends on whether the type is 100 or 101; any other type sends no report.
 * Confirming builds an order purchase and posts it to the activity's handler, tagged with the pay
 * type. Cancelling, or losing the dialog's context, ends the activity with error code 185 and the
 * same message.
 */
package com.xiaomi.gamecenter.appjoint.ui;

import com.wali.gamecenter.report.ReportType;
import com.xiaomi.gamecenter.appjoint.log.Logger;
import com.xiaomi.gamecenter.appjoint.report.ReportInfo;
import com.xiaomi.gamecenter.appjoint.utils.ReporterUtils;
import com.xiaomi.gamecenter.appjoint.utils.dialog.DialogCallback;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.hy.dj.purchase.OrderPurchase;

public final class PayDialogListener implements DialogCallback {
    public static ChangeQuickRedirect changeQuickRedirect;
    final PayListActivity activity;
    /**
     * This value is also the message code posted to the activity's handler in onConfirm, so the
     * handler receives it as the message's what field.
     */
    final int payType;

    PayDialogListener(PayListActivity activity, int payType) {
        this.activity = activity;
        this.payType = payType;
    }

    @Override
    public final void onContextInvalid() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1069, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Types 101 and 100 map to separate page names. Any other type skips the report but still
        // finishes the activity below.
        if (101 == payType) {
            ReporterUtils.getInstance().report(new ReportInfo.Builder().setPageName("3621").setReportType(ReportType.PAY).setPayInfo(activity.payInfo).setProductId(activity.subscribeTag).build());
        } else if (100 == payType) {
            ReporterUtils.getInstance().report(new ReportInfo.Builder().setPageName("3630").setReportType(ReportType.PAY).setPayInfo(activity.payInfo).setProductId(activity.subscribeTag).build());
        }
        // Uses the same code and message as onCancel, so the result looks the same as an explicit
        // cancel.
        activity.finishWithError(185, "取消订阅");
    }

    @Override
    public final void onConfirm() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1071, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        if (101 == payType) {
            ReporterUtils.getInstance().report(new ReportInfo.Builder().setPageName("3623").setReportType(ReportType.PAY).setPayInfo(activity.payInfo).setProductId(activity.subscribeTag).build());
        } else if (100 == payType) {
            ReporterUtils.getInstance().report(new ReportInfo.Builder().setPageName("3632").setReportType(ReportType.PAY).setPayInfo(activity.payInfo).setProductId(activity.subscribeTag).build());
        }
        // Built at confirm time from the activity's current state, and passed on as the message
        // object.
        OrderPurchase purchase = activity.buildOrderPurchase();
        Logger.infoWithTag(Logger.payTag, "免密支付参数purchase = " + purchase.toString());
        // Queued rather than run inline: the handler processes the purchase later on its looper,
        // with what set to payType and obj set to the purchase.
        activity.handler.sendMessage(activity.handler.obtainMessage(payType, purchase));
    }

    @Override
    public final void onCancel() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1072, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        if (101 == payType) {
            ReporterUtils.getInstance().report(new ReportInfo.Builder().setPageName("3624").setReportType(ReportType.PAY).setPayInfo(activity.payInfo).setProductId(activity.subscribeTag).build());
        } else if (100 == payType) {
            ReporterUtils.getInstance().report(new ReportInfo.Builder().setPageName("3633").setReportType(ReportType.PAY).setPayInfo(activity.payInfo).setProductId(activity.subscribeTag).build());
        }
        activity.finishWithError(185, "取消订阅");
    }
}
