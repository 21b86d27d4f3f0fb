/*
 * Blocks its thread until the login screen calls back. The callback copies the screen's result
 * into the shared action and signals a lock; run then maps the result code and sends it, with the
 * account, to the host.
 */
package com.xiaomi.gamecenter.appjoint.utils;

import android.app.Activity;

import com.xiaomi.gamecenter.appjoint.entry.MiAccountInfo;
import com.xiaomi.gamecenter.appjoint.log.Logger;
import com.xiaomi.gamecenter.appjoint.ui.ActionTransfor;
import com.xiaomi.gamecenter.appjoint.ui.MiClassKey;

/**
 * Xiaomi-account login: opens the login screen (ViewLoginLayout) with the login mode (0 auto then manual,
 * 1 auto only, 2 manual), waits for it to finish and sends its result to the host's login callback.
 */
final class LocalOauthTask implements Runnable {
    final int loginType;
    final Activity activity;

    LocalOauthTask(int loginType, Activity activity) {
        this.loginType = loginType;
        this.activity = activity;
    }

    @Override
    public void run() {
        // A private lock and a one-element flag let the anonymous callback signal this thread; the
        // flag covers spurious wakeups and a callback that fires before wait starts.
        final byte[] lock = new byte[0];
        final ActionTransfor.DataAction action = new ActionTransfor.DataAction();
        action.extras.putInt("miLoginType", loginType);
        action.extras.putString("scene", "login");
        final boolean[] done = new boolean[1];
        ActionTransfor.startAction(activity, MiClassKey.loginAccount, action, new ActionTransfor.ActionTransferCallback() {
            @Override
            public void onAction(ActionTransfor.DataAction dataAction) {
                // The copy is made before the flag is set under the lock, so the woken thread sees
                // the copied result.
                action.copyFrom(dataAction);
                synchronized (lock) {
                    done[0] = true;
                    lock.notifyAll();
                }
            }
        });
        synchronized (lock) {
            while (!done[0]) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
        // A result code of 0 is reported as -3006, and the account goes along only when the code
        // is -3007; otherwise null is sent.
        int code = action.resultCode == 0 ? -3006 : action.resultCode;
        MiAccountInfo account = action.bundle == null ? null : (MiAccountInfo) action.bundle.getParcelable("account");
        Logger.infoWithTag(Logger.loginTag, "login screen finished: " + code);
        SDKAccountUtil.sendLoginResult(code, code == -3007 ? account : null);
    }
}
