/*
 * Builds and shows a progress dialog in one call. Before building, four PatchProxy checks are made
 * in turn, each with a longer argument list: the plain arguments, then one false flag, then two,
 * then two plus a null cancel listener. The first check that reports supported returns its dialog
 * instead. Otherwise the dialog is themed for the running Android release, made non-cancelable
 * with no cancel listener, shown, and returned already visible, so the caller is responsible for
 * dismissing it.
 */
package com.xiaomi.gamecenter.appjoint.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;

import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

/**
 * 可用于创建系统默认的进度弹框
 *
 */
@SuppressWarnings("deprecation")
public class MiProgressDialog {
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * 创建一个系统默认的进度弹框（非模糊进度、不可取消），并且直接显示弹框不需要重复调用show
     * @param context 用于创建弹框的Context
     * @param title 指定的标题
     * @param message 指定的正文
     * @return 创建后返回展示中的进度框
     */
    public static ProgressDialog createProgressDialog(Context context, CharSequence title, CharSequence message) {
        // A byte of 0 is passed in the flag slots that the class arrays below declare as
        // Boolean.TYPE.
        Byte falseFlag = (byte) 0;
        PatchProxyResult result = PatchProxy.proxy(new Object[]{context, title, message}, null, changeQuickRedirect, true, 1015, new Class[]{Context.class, CharSequence.class, CharSequence.class}, ProgressDialog.class);
        if (result.isSupported) {
            return (ProgressDialog) result.result;
        }
        // Checked only when the previous proxy call was unsupported; the same holds for each later
        // call, so at most one proxied result is returned.
        result = PatchProxy.proxy(new Object[]{context, title, message, falseFlag}, null, changeQuickRedirect, true, 1016, new Class[]{Context.class, CharSequence.class, CharSequence.class, Boolean.TYPE}, ProgressDialog.class);
        if (result.isSupported) {
            return (ProgressDialog) result.result;
        }
        result = PatchProxy.proxy(new Object[]{context, title, message, falseFlag, falseFlag}, null, changeQuickRedirect, true, 1017, new Class[]{Context.class, CharSequence.class, CharSequence.class, Boolean.TYPE, Boolean.TYPE}, ProgressDialog.class);
        if (result.isSupported) {
            return (ProgressDialog) result.result;
        }
        result = PatchProxy.proxy(new Object[]{context, title, message, falseFlag, falseFlag, null}, null, changeQuickRedirect, true, 1018, new Class[]{Context.class, CharSequence.class, CharSequence.class, Boolean.TYPE, Boolean.TYPE, DialogInterface.OnCancelListener.class}, ProgressDialog.class);
        if (result.isSupported) {
            return (ProgressDialog) result.result;
        }
        ProgressDialog progressDialog;
        // On Lollipop and later the platform Material light dialog theme is used; earlier releases
        // take the context's default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressDialog = new ProgressDialog(context, android.R.style.Theme_Material_Light_Dialog);
        } else {
            progressDialog = new ProgressDialog(context);
        }
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        // setIndeterminate(false) selects a determinate progress display, and setCancelable(false)
        // stops the back key from closing the dialog.
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.setOnCancelListener(null);
        // The dialog is already shown here, so callers must not call show again and must dismiss
        // it when the work ends.
        progressDialog.show();
        return progressDialog;
    }
}
