/*
 * Confirm handler for the text dialog built by DialogUtils.showTextDialog. It reports
 * click_confirm with the dialog type, calls onConfirm on a non-null callback, then dismisses and
 * clears the shared currentDialog.
 */
package com.xiaomi.gamecenter.appjoint.utils.dialog;

import android.view.View;

import com.xiaomi.gamecenter.appjoint.entry.MiAppEntry;
import com.xiaomi.gamecenter.appjoint.report.ReportData;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;

public final class MiLoginConfirmListener implements View.OnClickListener {
    public static ChangeQuickRedirect changeQuickRedirect;

    final int type;
    final MiAppEntry entry;
    final DialogCallback callback;

    MiLoginConfirmListener(int type, MiAppEntry entry, DialogCallback callback) {
        this.type = type;
        this.entry = entry;
        this.callback = callback;
    }

    @Override
    public final void onClick(View v) {
        if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 1581, new Class[]{View.class}, Void.TYPE).isSupported) {
            return;
        }
        ReportData.reportEvent("view_show_mi_login", String.valueOf(type), "click_confirm", null, entry);
        if (null != callback) {
            callback.onConfirm();
        }
        // This relies on currentDialog still being non-null and being the dialog this button
        // belongs to; clearing it lets the next showTextDialog build a new dialog.
        DialogUtils.currentDialog.dismiss();
        DialogUtils.currentDialog = null;
    }

}
