/*
 * Handles the cashier's exit button. It reports the exit and clears the analytics session. It then
 * takes the pending PayStatusCallback registered under the activity's callbackId out of CallModel,
 * reports a cancellation to it with code 3086, and closes the activity with no transition
 * animation.
 */
package com.xiaomi.gamecenter.appjoint.ui;

import android.view.View;

import com.wali.gamecenter.report.ReportType;
import com.wali.gamecenter.report.model.PayInfo;
import com.xiaomi.gamecenter.appjoint.entry.CallModel;
import com.xiaomi.gamecenter.appjoint.pay.PayStatusCallback;
import com.xiaomi.gamecenter.appjoint.utils.AnalyticsTracker;
import com.xiaomi.gamecenter.appjoint.utils.ReporterUtils;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;

public final class CashierExitClickListener implements View.OnClickListener {
    public static ChangeQuickRedirect changeQuickRedirect;
    final PayListActivity activity;

    CashierExitClickListener(PayListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {

        if (PatchProxy.proxy(new Object[]{view}, this, changeQuickRedirect, false, 1066, new Class[]{View.class}, Void.TYPE).isSupported) {
            return;
        }
        PayInfo payInfo = activity.buildPayInfo();
        ReporterUtils.getInstance().report(3086, payInfo);
        ReporterUtils.getInstance().xmsdkReport(155, ReportType.PAY);
        activity.reportCashierAction("cashier_exit");
        AnalyticsTracker.clearSession();
        // The entry is removed from CallModel whether or not a callback was found, so a second
        // click finds null.
        PayStatusCallback callback = CallModel.get(activity.callbackId);
        CallModel.remove(activity.callbackId);
        // With no callback registered, nothing is notified and the activity stays open.
        if (callback != null) {
            callback.onPayError(3086, "取消支付");
            activity.finish();
            activity.overridePendingTransition(0, 0);
        }
    }
}
