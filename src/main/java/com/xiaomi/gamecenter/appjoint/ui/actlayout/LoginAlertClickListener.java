/*
 * Dialog listener that closes the login screen after an error: it records the failure code on the
 * ViewLoginLayout it holds, then finishes that layout's activity.
 */
package com.xiaomi.gamecenter.appjoint.ui.actlayout;

import android.content.DialogInterface;

import com.xiaomi.gamecenter.appjoint.ui.ActionTransfor;
import com.xiaomi.gamecenter.appjoint.ui.MiLayout;

/** OK on the login error alert: the login ends as failed (-3000). */
final class LoginAlertClickListener implements DialogInterface.OnClickListener {
    final ViewLoginLayout layout;

    LoginAlertClickListener(ViewLoginLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        layout.setResult(ActionTransfor.ActionResult.ACTION_OK, -3000);
        MiLayout.finishActivity(layout.activity);
    }
}
