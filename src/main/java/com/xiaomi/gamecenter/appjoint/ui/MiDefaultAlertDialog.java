/*
 * Returns an AlertDialog.Builder for the caller to configure and show. On API 21 (Lollipop) and
 * later the builder uses the platform Material light alert-dialog theme; on older releases it uses
 * the default theme of the given context. A supported PatchProxy result replaces the builder.
 */
package com.xiaomi.gamecenter.appjoint.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;

import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

/**
 * 可用于创建系统默认的弹框
 *
 */
public class MiDefaultAlertDialog {
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * 根据当前Android版本，创建最合适的Builder
     * @param context 传入当前Activity
     * @return 创建出的Builder
     */
    public static AlertDialog.Builder createBuilder(Context context) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{context}, null, changeQuickRedirect, true, 999, new Class[]{Context.class}, AlertDialog.Builder.class);
        if (result.isSupported) {
            return (AlertDialog.Builder) result.result;
        }
        AlertDialog.Builder builder;
        // On releases before Lollipop the Material theme does not exist, so the single-argument
        // constructor is used there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(context);
        }
        return builder;
    }
}
