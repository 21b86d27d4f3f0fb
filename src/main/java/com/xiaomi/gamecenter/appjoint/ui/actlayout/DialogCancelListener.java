/*
 * Dialog button listener that passes a fixed result code to its ViewLoginLayout, whichever button
 * it is given.
 */
package com.xiaomi.gamecenter.appjoint.ui.actlayout;

import android.content.DialogInterface;

import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;

/**
 * 取消提示对话框监听类
 *
 */
public final class DialogCancelListener implements DialogInterface.OnClickListener {

    public static ChangeQuickRedirect changeQuickRedirect;

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        if (PatchProxy.proxy(new Object[]{dialog, Integer.valueOf(id)}, this, changeQuickRedirect, false, 1151, new Class[]{DialogInterface.class, Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        layout.setResult(resultCode);
    }
 

    final ViewLoginLayout layout;
    
    /**
     * Set once in the constructor to -1; the id passed to onClick is never read.
     */
    final int resultCode;

    DialogCancelListener(ViewLoginLayout layout) {
        this.layout = layout;
        resultCode = -1;
    }
}
