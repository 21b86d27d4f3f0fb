/*
 * Handles the close control of the activity-window dialog: it records a "close" action through the
 * fragment, dismisses the fragment, then sends a cancel_button event tagged with the window's
 * activity id.
 */
package com.xiaomi.gamecenter.appjoint.utils.dialog;

import android.view.View;

import com.xiaomi.gamecenter.appjoint.report.ReportData;
import com.xiaomi.gamecenter.appjoint.utils.SDKAccountUtil;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;

public final class ActivityWindowCloseListener implements View.OnClickListener {
    public static ChangeQuickRedirect changeQuickRedirect;

    final ActivityWindowInfoDialogFragment fragment;

    ActivityWindowCloseListener(ActivityWindowInfoDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // When PatchProxy reports the call as supported, the rest of the handler is skipped.
        if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 1556, new Class[]{View.class}, Void.TYPE).isSupported) {
            return;
        }
        fragment.reportAction("close");
        fragment.dismiss();
        ReportData.reportEventDetail("quan_activity_exposure", "", "cancel_button", fragment.windowInfo.getActivityId(), null, SDKAccountUtil.appEntry);
    }
}
