/*
 * Reacts to the outcome of an account-binding check before a subscription payment, logging under
 * the pay tag first in each case. If a bind is needed, it posts message 100 carrying the activity
 * to SDKSubscribeUtil's main handler. If the account is already bound, it starts the subscription
 * pay flow with the stored buy and app info. A bind error reports result code -3200 with the error
 * message appended.
 */
package com.xiaomi.gamecenter.appjoint.utils;

import android.app.Activity;
import android.os.Handler;

import com.xiaomi.gamecenter.appjoint.entry.MiAppInfo;
import com.xiaomi.gamecenter.appjoint.entry.MiBuyInfo;
import com.xiaomi.gamecenter.appjoint.log.Logger;
import com.xiaomi.gamecenter.appjoint.ui.OnBindCheckListener;

public final class SubscribeBindListener implements OnBindCheckListener {
    SubscribeBindListener(Activity activity, MiBuyInfo miBuyInfo, MiAppInfo miAppInfo) {
        this.activity = activity;
        this.buyInfo = miBuyInfo;
        this.appInfo = miAppInfo;
    }

    @Override
    public void onNeedBind() {
        Logger.infoWithTag(Logger.payTag, "onNeedBind.");
        Handler handler = SDKSubscribeUtil.mainHandler;
        handler.sendMessage(handler.obtainMessage(100, activity));
    }

    @Override
    public void onBound() {
        Logger.infoWithTag(Logger.payTag, "onBound.");
        SDKSubscribeUtil.startSubscribePaySdk(activity, buyInfo, appInfo);
    }

    @Override
    public void onBindError(String errorMsg) {
        Logger.infoWithTag(Logger.payTag, "onBindError. errorMsg:" + errorMsg);
        SDKSubscribeUtil.notifySubscribeResult(-3200, "绑定小米账号异常:" + errorMsg);
    }

    final Activity activity;
    final MiBuyInfo buyInfo;
    final MiAppInfo appInfo;
}
