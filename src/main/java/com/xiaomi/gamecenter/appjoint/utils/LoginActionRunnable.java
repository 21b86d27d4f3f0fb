/*
 * Runs a blocking login action. It builds a request from the cached service token and the scene
 * and hands the request to ActionTransfor with a LoginActionCallback. It then waits on a private
 * lock until the callback copies the result back. Finally it passes the result code, with no
 * account info, to the listener, so the calling thread stays blocked until the callback fires.
 */
package com.xiaomi.gamecenter.appjoint.utils;

import android.app.Activity;

import com.xiaomi.gamecenter.appjoint.OnLoginProcessListener;
import com.xiaomi.gamecenter.appjoint.ui.ActionTransfor;
import com.xiaomi.gamecenter.appjoint.ui.MiClassKey;
import com.xiaomi.hy.dj.model.ServiceToken;

public final class LoginActionRunnable implements Runnable {
    LoginActionRunnable(Activity activity, String scene, OnLoginProcessListener listener) {
        this.activity = activity;
        this.scene = scene;
        this.listener = listener;
    }

    @Override
    public void run() {
        // A zero-length array serves only as a monitor; the same instance goes to the callback so
        // that its notifyAll reaches this wait.
        final byte lock[] = new byte[0];
        final ActionTransfor.DataAction action = new ActionTransfor.DataAction();
        action.extras.putInt("miLoginType", 2);
        final ServiceToken token = TokenUtils.getToken(activity);
        // The uid and open id are parsed as decimal longs, so a non-numeric value throws
        // NumberFormatException before the action starts.
        action.extras.putLong("fuId", Long.parseLong(token.getUid()));
        action.extras.putLong("openId", Long.parseLong(token.getOpenId()));
        action.extras.putString("scene", scene);
        ActionTransfor.startAction(activity, MiClassKey.loginAccount, action, new LoginActionCallback(this, action, lock));
        // block until the callback has copied the result into action
        synchronized (lock) {
            try {
                // An interrupt or other exception is swallowed, and the code falls through to
                // report whatever resultCode the action holds at that point.
                lock.wait();
            } catch (Exception ex) {

            }
        }
        listener.finishLoginProcess(action.resultCode, null);
    }

    final Activity activity;
    final String scene;
    final OnLoginProcessListener listener;
}
