/*
 * Confirm click handler for AlertTextDialog, built like the cancel handler: it calls onConfirm on
 * the dialog's callback, then dismisses through the static dismissDialog helper.
 */
package com.xiaomi.gamecenter.appjoint.utils.dialog;

import android.view.View;

import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;

public final class AlertTextConfirmListener implements View.OnClickListener {
    public static ChangeQuickRedirect changeQuickRedirect;

    final AlertTextDialog dialog;

    AlertTextConfirmListener(AlertTextDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 1563, new Class[]{View.class}, Void.TYPE).isSupported) {
            return;
        }
        // The callback runs before the dismissal and is not null-checked, so a missing callback
        // throws and leaves the dialog open.
        dialog.callback.onConfirm();
        AlertTextDialog.dismissDialog(dialog);
    }

}
