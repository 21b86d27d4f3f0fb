/*
 * Handler that turns error messages for its owning MiCommplatform into a log line and a result
 * toast. what 1001 shows the network-error text under alert code 1001, and any other value shows
 * code 1000. Because dispatchMessage itself is overridden, handleMessage and any callback set on a
 * message are bypassed.
 */
package com.xiaomi.gamecenter.appjoint;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.xiaomi.gamecenter.appjoint.log.Logger;
import com.xiaomi.gamecenter.appjoint.utils.ToastUtil;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;

public class MiCommplatform$1 extends Handler {
    public static ChangeQuickRedirect changeQuickRedirect;
    final MiCommplatform owner;

    MiCommplatform$1(MiCommplatform commplatform, Looper looper) {
        super(looper);
        this.owner = commplatform;
    }

    @Override
    public void dispatchMessage(Message msg) {
        // If PatchProxy reports the call as supported for index 536, the message is dropped
        // unhandled.
        if (PatchProxy.proxy(new Object[]{msg}, this, changeQuickRedirect, false, 536, new Class[]{Message.class}, Void.TYPE).isSupported) return;
        switch (msg.what) {
            case 1001:
                Logger.infoWithTag(Logger.defaultTag, "NETWORK ERROR");
                // The text tells the user there is no network and asks them to check network
                // settings.
                ToastUtil.showResultToast(1001, "没有网络错误，请检查网络设置", null);
                return;
            default:
                Logger.infoWithTag(Logger.defaultTag, "UNKNOWN ERROR");
                ToastUtil.showResultToast(1000, "", null);
                return;
        }
    }
}
