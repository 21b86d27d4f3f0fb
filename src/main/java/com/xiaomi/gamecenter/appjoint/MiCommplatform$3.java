/*
 * Handler for login results of the owning MiCommplatform. On LOGIN_CALLBACK it stores the account
 * info carried in obj, then passes arg1 and that info to the login listener. It then reports the
 * result and writes a login runtime log. Other what values show the generic error toast.
 */
package com.xiaomi.gamecenter.appjoint;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.xiaomi.gamecenter.appjoint.entry.MiAccountInfo;
import com.xiaomi.gamecenter.appjoint.log.Logger;
import com.xiaomi.gamecenter.appjoint.log.RuntimeLogManager;
import com.xiaomi.gamecenter.appjoint.utils.ToastUtil;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;

public class MiCommplatform$3 extends Handler {
    public static ChangeQuickRedirect changeQuickRedirect;
    final MiCommplatform owner;

    MiCommplatform$3(MiCommplatform commplatform, Looper looper) {
        super(looper);
        this.owner = commplatform;
    }

    @Override
    public void dispatchMessage(Message msg) {
        if (PatchProxy.proxy(new Object[]{msg}, this, changeQuickRedirect, false, 538, new Class[]{Message.class}, Void.TYPE).isSupported) return;
        // An obj that is not a MiAccountInfo, including null, becomes null, so a failed login
        // stores null into sMiAccountInfo and clears any earlier account.
        MiAccountInfo info = msg.obj instanceof MiAccountInfo ? (MiAccountInfo) msg.obj : null;
        switch (msg.what) {
            case MiCommplatform.LOGIN_CALLBACK:
                Logger.infoWithTag(Logger.defaultTag, "LoginCallback. retCode:" + msg.arg1);
                MiCommplatform.getInstance().setTouch(false);
                this.owner.sMiAccountInfo = info;
                // The login listener is not null-checked, so it must be set before a login message
                // arrives. If it throws, the report and log steps below do not run.
                this.owner.mOnLoginProcessListener.finishLoginProcess(msg.arg1, info);
                this.owner.reportLoginResult(msg.arg1);
                // -3007 is MiCode.MI_LOGIN_SUCCESS; every other code is also logged as an error
                // under the tag MIO-LoginInfo.
                if (msg.arg1 != -3007) {
                    Logger.errorWithTag("MIO-LoginInfo", "Login failed: " + msg.arg1);
                }
                RuntimeLogManager.getInstance().writeLog(MiCommplatform.appInfo.getAppId(), "login");
                return;
            default:
                Logger.infoWithTag(Logger.defaultTag, "ErrorCallback. retCode:" + msg.arg1);
                ToastUtil.showResultToast(1000, "", null);
                return;
        }
    }
}
