/*
 * Builds an AlertDialog from the layout named "mio_text_alert_dialog" and shows it as soon as the
 * object is created. It sets the title, positive and negative text views and gives them click
 * listeners that hold this instance. dismissDialog tears the dialog down by clearing callback and
 * dialog, so any later call finds nothing to dismiss.
 */
package com.xiaomi.gamecenter.appjoint.utils.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.xiaomi.gamecenter.appjoint.utils.ResourceUtil;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;

public class AlertTextDialog {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Null if the constructor's proxy check skipped the build, and again after dismissDialog has
     * run.
     */
    AlertDialog dialog;
    DialogCallback callback;
    private Context context;
    private TextView negativeView;
    private TextView positiveView;
    private TextView titleView;

    public AlertTextDialog(Context context, DialogCallback dialogCallback, String title, String positiveText, String negativeText) {
        this.context = context;
        this.callback = dialogCallback;
        // When the proxy reports the call as supported, no views are built and dialog stays null.
        if (!PatchProxy.proxy(new Object[]{title, positiveText, negativeText}, this, changeQuickRedirect, false, 1560, new Class[]{String.class, String.class, String.class}, Void.TYPE).isSupported) {
            this.dialog = new AlertDialog.Builder(this.context).create();
            // The layout and view ids are looked up by name at run time through ResourceUtil, so
            // these names must exist in the context's resources.
            View view = LayoutInflater.from(this.context).inflate(ResourceUtil.getLayoutId(this.context, "mio_text_alert_dialog"), null);
            this.dialog.setView(view);
            this.titleView = (TextView) view.findViewById(ResourceUtil.getIdId(this.context, "mio_tv_title"));
            this.titleView.setText(title);
            this.positiveView = (TextView) view.findViewById(ResourceUtil.getIdId(this.context, "mio_tv_positive"));
            this.positiveView.setText(positiveText);
            this.negativeView = (TextView) view.findViewById(ResourceUtil.getIdId(this.context, "mio_tv_negative"));
            this.negativeView.setText(negativeText);
            this.positiveView.setOnClickListener(new AlertTextConfirmListener(this));
            this.negativeView.setOnClickListener(new AlertTextCancelListener(this));
            // Showing from the constructor means the caller never needs a separate show call.
            this.dialog.show();
        }
    }

    // Drops the callback and dismisses the dialog if it is still present.
    static void dismissDialog(AlertTextDialog alertTextDialog) {
        if (PatchProxy.proxy(new Object[]{alertTextDialog}, null, changeQuickRedirect, true, 1562, new Class[]{AlertTextDialog.class}, Void.TYPE).isSupported) {
            return;
        }
        // A second, instance-level proxy check follows the static one. Teardown runs only when
        // neither check reports the call as supported.
        if (!PatchProxy.proxy(new Object[0], alertTextDialog, changeQuickRedirect, false, 1561, new Class[0], Void.TYPE).isSupported) {
            AlertDialog alertDialog = alertTextDialog.dialog;
            if (alertDialog != null) {
                // callback is cleared before dismiss, and dialog is nulled afterwards. A repeated
                // call then fails the null check and changes nothing.
                alertTextDialog.callback = null;
                alertDialog.dismiss();
                alertTextDialog.dialog = null;
            }
        }
    }
}
