/*
 * Handles a tap on the pay button. It runs the activity's availability check, starts payment, and
 * then reports and tracks the click.
 */
package com.xiaomi.gamecenter.appjoint.ui;

import android.view.View;

import com.xiaomi.gamecenter.appjoint.log.Logger;
import com.xiaomi.gamecenter.appjoint.utils.AnalyticsTracker;
import com.xiaomi.gamecenter.appjoint.utils.ReporterUtils;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;

public final class PayClickListener implements View.OnClickListener {
    public static ChangeQuickRedirect changeQuickRedirect;
    final PayListActivity activity;

    PayClickListener(PayListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 1068, new Class[]{View.class}, Void.TYPE).isSupported) {
            return;
        }
        PayListActivity.checkPayAvailability(activity);
        Logger.infoWithTag(Logger.payTag, "点击去支付");
        // Payment starts before reporting. The report builds fresh pay info instead of reading the
        // activity's stored field, and this listener leaves that field unchanged.
        activity.startPay();
        ReporterUtils.getInstance().report(3045, activity.buildPayInfo());
        AnalyticsTracker.getInstance().track("pay", activity.payParams);
    }
}
