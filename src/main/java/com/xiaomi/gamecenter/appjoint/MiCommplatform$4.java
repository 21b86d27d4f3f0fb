/*
 * Handler whose only case, what 1, fires a fixed set of reports: two legacy analytics events, a
 * login-type xmsdkReport with code 2020, a live report, and a key-path report. Other what values
 * are ignored.
 */
package com.xiaomi.gamecenter.appjoint;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.wali.gamecenter.report.ReportType;
import com.xiaomi.gamecenter.appjoint.log.Logger;
import com.xiaomi.gamecenter.appjoint.utils.AnalyticsTracker;
import com.xiaomi.gamecenter.appjoint.utils.ReporterUtils;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;

public class MiCommplatform$4 extends Handler {
    public static ChangeQuickRedirect changeQuickRedirect;
    final MiCommplatform owner;

    MiCommplatform$4(MiCommplatform commplatform, Looper looper) {
        super(looper);
        this.owner = commplatform;
    }

    @Override
    public void dispatchMessage(Message msg) {
        // If PatchProxy reports the call as supported for index 539, none of the reports below are
        // sent.
        if (PatchProxy.proxy(new Object[]{msg}, this, changeQuickRedirect, false, 539, new Class[]{Message.class}, Void.TYPE).isSupported) return;
        switch (msg.what) {
            case 1:
                // The legacy events are tracked before the reporter calls, in this fixed order.
                AnalyticsTracker.trackLegacyEvent("nlogin_init", "login");
                AnalyticsTracker.trackLegacyCode("live");
                ReporterUtils.getInstance().xmsdkReport(2020, ReportType.LOGIN);
                ReporterUtils.getInstance().reportLive();
                Logger.infoWithTag(Logger.defaultTag, "");
                MiCommplatform.reportKeyPath("");
                return;
            default:
                return;
        }
    }
}
