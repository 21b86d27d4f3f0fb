/*
 * Each dialog outcome leads to one action. Confirm starts an account login for a new entry built
 * from the stored subscription app info, with a BindLoginListener wrapping this callback. Cancel
 * reports -3201 and an invalid context reports -4202 as the subscription result.
 */
package com.xiaomi.gamecenter.appjoint.utils;

import android.app.Activity;
import android.os.Handler;

import com.xiaomi.gamecenter.appjoint.entry.MiAppEntry;
import com.xiaomi.gamecenter.appjoint.log.Logger;
import com.xiaomi.gamecenter.appjoint.utils.dialog.DialogCallback;

/** Answer of the "bind a Xiaomi account" dialog before a subscription: confirm signs in (then pays), cancel ends. */
final class DialogResultCallback implements DialogCallback {
    final Handler handler;
    /**
     * The activity is kept under the name data and is the one the login is started from.
     */
    final Activity data;

    DialogResultCallback(Handler handler, Activity activity) {
        this.handler = handler;
        this.data = activity;
    }

    @Override
    public void onConfirm() {
        Logger.infoWithTag(Logger.defaultTag, "bind dialog confirmed");
        SDKSubscribeUtil.loginAccount(data, new MiAppEntry(SDKSubscribeUtil.subscribeAppInfo), new BindLoginListener(this), "subcribe");
    }

    @Override
    public void onCancel() {
        SDKSubscribeUtil.notifySubscribeResult(-3201, "取消小米账号绑定");
    }

    @Override
    public void onContextInvalid() {
        SDKSubscribeUtil.notifySubscribeResult(-4202, "context invalid");
    }
}
