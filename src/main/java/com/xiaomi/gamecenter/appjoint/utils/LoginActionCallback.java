/*
 * Receives the result of the login account action started by LoginActionRunnable, copies it into
 * the action object that the runnable shares, then wakes the runnable's thread, which waits on the
 * same lock array.
 */
package com.xiaomi.gamecenter.appjoint.utils;

import com.xiaomi.gamecenter.appjoint.ui.ActionTransfor;

public final class LoginActionCallback implements ActionTransfor.ActionTransferCallback {
    LoginActionCallback(LoginActionRunnable actionRunnable, ActionTransfor.DataAction dataAction, byte[] lock) {
        owner = actionRunnable;
        action = dataAction;
        this.lock = lock;
    }

    @Override
    public void onAction(ActionTransfor.DataAction dataAction) {
        // The copy is done before notifyAll, so the woken thread reads the filled-in result code.
        action.copyFrom(dataAction);
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    final LoginActionRunnable owner;
    final ActionTransfor.DataAction action;
    final byte lock[];
}
