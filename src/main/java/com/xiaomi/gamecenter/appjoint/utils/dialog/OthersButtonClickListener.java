/*
 * Click handler for the activity-window dialog's other button. It only records an "others" action
 * through the fragment's reportAction, without dismissing or sending a ReportData event.
 */
package com.xiaomi.gamecenter.appjoint.utils.dialog;

import android.view.View;

import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;

public final class OthersButtonClickListener implements View.OnClickListener {
    public static ChangeQuickRedirect changeQuickRedirect;

    final ActivityWindowInfoDialogFragment fragment;

    OthersButtonClickListener(ActivityWindowInfoDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // A supported PatchProxy result skips even that action report.
        if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 1559, new Class[]{View.class}, Void.TYPE).isSupported) {
            return;
        }
        fragment.reportAction("others");
    }
}
