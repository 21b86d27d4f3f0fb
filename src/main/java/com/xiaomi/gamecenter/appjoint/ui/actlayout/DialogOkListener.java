/*
 * Dialog button listener that marks the layout's action as ACTION_OK and then closes its activity,
 * reaching both through the ViewLoginLayout$1 it was built with.
 */
package com.xiaomi.gamecenter.appjoint.ui.actlayout;

import android.content.DialogInterface;

import com.xiaomi.gamecenter.appjoint.ui.ActionTransfor;
import com.xiaomi.gamecenter.appjoint.ui.MiLayout;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;

/**
 * 对话框确认监听类
 */
public final class DialogOkListener implements DialogInterface.OnClickListener {

    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * 确定提示框回掉
     */
    @Override
    public final void onClick(DialogInterface dialog, int id) {
        if (PatchProxy.proxy(new Object[]{dialog, Integer.valueOf(id)}, this, changeQuickRedirect, false, 1149, new Class[]{DialogInterface.class, Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        // The OK result is recorded before closing, so the activity is closed with the outcome
        // already set; the dialog and id arguments are not read.
        loginLayout.layout.setActionResult(ActionTransfor.ActionResult.ACTION_OK);
        MiLayout.closeActivity(loginLayout.layout.activity);
    }
    
    final ViewLoginLayout$1 loginLayout;

    DialogOkListener(ViewLoginLayout$1 loginLayout) {
        this.loginLayout = loginLayout;
    }
}
