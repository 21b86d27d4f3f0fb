/*
 * Cancel click handler for AlertTextDialog: it tells the dialog's callback about the cancel, then
 * has the dialog class dismiss that dialog.
 */
package com.xiaomi.gamecenter.appjoint.utils.dialog;

import android.view.View;

import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;

public final class AlertTextCancelListener implements View.OnClickListener {
    public static ChangeQuickRedirect changeQuickRedirect;

    final AlertTextDialog dialog;

    AlertTextCancelListener(AlertTextDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 1564, new Class[]{View.class}, Void.TYPE).isSupported) {
            return;
        }
        // The callback is called without a null check, so the dialog needs a non-null callback
        // before this button is clicked.
        dialog.callback.onCancel();
        AlertTextDialog.dismissDialog(dialog);
    }

}
