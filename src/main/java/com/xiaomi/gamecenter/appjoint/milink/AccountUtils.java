/*
 * Static entry point for logging a third-party account in over the Milink channel;
 * loginThirdAccount hands back the LoginRsp from a MilinkLoginForThirdAccount that it builds and
 * executes.
 */
package com.xiaomi.gamecenter.appjoint.milink;

import android.content.Context;

import com.xiaomi.gamecenter.appjoint.entry.MiAppEntry;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

import org.xiaomi.gamecenter.milink.msg.AccountProto;

/**
 * Milink通道账号登录的一些功能接口
 */
public final class AccountUtils {
    public static ChangeQuickRedirect changeQuickRedirect;

    private static final String TAG = AccountUtils.class.getSimpleName();

    /**
     * enabled starts false and loginMode starts at -1; nothing in this class changes either.
     */
    public static boolean enabled = false; //是否可用
    public static int loginMode = -1;

    public static AccountProto.LoginRsp loginThirdAccount(Context context, int type, String userId, String serviceToken,
                                                          String securityToken, MiAppEntry appInfo) {
        // the boolean argument is passed to the patch proxy as a byte
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{context, type, userId, serviceToken,
                securityToken, (byte) 1, appInfo}, null, changeQuickRedirect, true, 741,
                new Class[]{Context.class, int.class, String.class, String.class, String.class, boolean.class, MiAppEntry.class}, AccountProto.LoginRsp.class);
        // Two PatchProxy checks run in turn, and whichever first reports isSupported supplies the
        // returned LoginRsp, so no login object is built.
        if (proxyResult.isSupported) {
            return (AccountProto.LoginRsp) proxyResult.result;
        }

        PatchProxyResult innerProxyResult = PatchProxy.proxy(new Object[]{context, type, userId, serviceToken,
                securityToken, (byte) 1, appInfo}, null, changeQuickRedirect, true, 742,
                new Class[]{Context.class, int.class, String.class, String.class, String.class, boolean.class, MiAppEntry.class}, AccountProto.LoginRsp.class);
        if (innerProxyResult.isSupported) {
            return (AccountProto.LoginRsp) innerProxyResult.result;
        }

        // The constructor's boolean is fixed to true, the same value sent to the proxies as byte
        // 1, and the caller gets whatever execute() returns.
        return new MilinkLoginForThirdAccount(context, type, userId, serviceToken, securityToken, true, appInfo).execute();
    }
}
