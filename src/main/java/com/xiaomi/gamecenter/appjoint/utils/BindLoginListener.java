/*
 * Turns the result code passed to finishLoginProcess into the outcome of the account-binding step.
 * Success posts message 101 to SDKSubscribeUtil.mainHandler. Cancel reports -3201. Any other code
 * reports -3200 and also posts message 102. Both posted messages carry the data of the
 * DialogResultCallback given at construction.
 */
package com.xiaomi.gamecenter.appjoint.utils;

import android.os.Handler;

import com.xiaomi.gamecenter.appjoint.OnLoginProcessListener;
import com.xiaomi.gamecenter.appjoint.entry.MiAccountInfo;
import com.xiaomi.gamecenter.appjoint.log.Logger;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;

public final class BindLoginListener implements OnLoginProcessListener {

    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Its data field is read each time a result arrives, not when the listener is built.
     */
    final DialogResultCallback owner;

    BindLoginListener(DialogResultCallback dialogResultCallback) {
        this.owner = dialogResultCallback;
    }

    @Override
    public final void finishLoginProcess(int i, MiAccountInfo miAccountInfo) {
        if (PatchProxy.proxy(new Object[]{Integer.valueOf(i), miAccountInfo}, this, changeQuickRedirect, false, 1464, new Class[]{Integer.TYPE, MiAccountInfo.class}, Void.TYPE).isSupported) {
            return;
        }
        // Two codes lead to each named outcome. For example, -3007 and -3204 both mean success,
        // while a code such as -3000 goes to the failure branch.
        switch (i) {
            case -3204:
            case -3007:
                Logger.infoWithTag(Logger.defaultTag, "binding success.");
                Handler handler = SDKSubscribeUtil.mainHandler;
                handler.sendMessage(handler.obtainMessage(101, this.owner.data));
                return;
            case -3201:
            case -3006:
                Logger.infoWithTag(Logger.defaultTag, "binding cancel.");
                // Both cancel codes are reported as the same -3201.
                SDKSubscribeUtil.notifySubscribeResult(-3201, "取消小米账号绑定");
                return;
            default:
                Logger.infoWithTag(Logger.defaultTag, "binding fail.");
                // Failure notifies and also posts 102, while cancel only notifies.
                SDKSubscribeUtil.notifySubscribeResult(-3200, "绑定小米账号失败");
                Handler failHandler = SDKSubscribeUtil.mainHandler;
                failHandler.sendMessage(failHandler.obtainMessage(102, this.owner.data));
                return;
        }
    }
}
