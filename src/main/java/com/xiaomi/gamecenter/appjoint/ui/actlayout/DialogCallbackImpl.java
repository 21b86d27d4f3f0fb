/*
 * Dialog callback that answers every outcome (confirm, cancel or lost context) by setting result
 * code -1 on the layout reached through the ViewLoginLayout$1 it holds.
 */
package com.xiaomi.gamecenter.appjoint.ui.actlayout;

import com.xiaomi.gamecenter.appjoint.utils.dialog.DialogCallback;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;

/**
 * 提示框确定，取消，上下文無效回掉
 */
public final class DialogCallbackImpl implements DialogCallback {

    /**
     * Shared by all instances; each callback passes it to PatchProxy and returns early when the
     * proxy reports the call as supported.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * 上下文无效，当前activity不存在
     */
    @Override
    public final void onContextInvalid() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1144, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        loginLayout.layout.setResult(-1);
    }
    /**
     * 取消回掉
     */
    @Override
    public final void onCancel() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1147, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // This is the same -1 as onConfirm and onContextInvalid, so the layout cannot tell the
        // three outcomes apart from the result code alone.
        loginLayout.layout.setResult(-1);
    }

    /**
     * 确定回掉
     */
    @Override
    public final void onConfirm() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1146, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        loginLayout.layout.setResult(-1);
    }
    
    final ViewLoginLayout$1 loginLayout;


    DialogCallbackImpl(ViewLoginLayout$1 loginLayout) {
        this.loginLayout = loginLayout;
    }

}
