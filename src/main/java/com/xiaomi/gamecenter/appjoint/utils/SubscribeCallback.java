/*
 * Reacts to the end of a sign-in. Codes other than -3007 and -3204 are only logged. Those two
 * start a coupon request on the executor from HyUtils, and its outcome is posted as message 101 to
 * the static handler in SDKAccountUtil.
 */
package com.xiaomi.gamecenter.appjoint.utils;

import android.app.Activity;
import android.os.Message;

import com.xiaomi.gamecenter.appjoint.OnLoginProcessListener;
import com.xiaomi.gamecenter.appjoint.bean.MiResult;
import com.xiaomi.gamecenter.appjoint.entry.MiAccountInfo;
import com.xiaomi.gamecenter.appjoint.log.Logger;
import com.xiaomi.gamecenter.appjoint.protocol.HttpRequest_ReceiveCouponInfo;

/** After the sign-in that the new-user coupon asks for: receives the coupon and tells the account handler (101). */
final class SubscribeCallback implements OnLoginProcessListener {
    final Activity activity;

    SubscribeCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void finishLoginProcess(int code, MiAccountInfo accountInfo) {
        if (code != -3007 && code != -3204) {
            Logger.infoWithTag(Logger.defaultTag, "coupon login failed: " + code);
            return;
        }
        HyUtils.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // With no coupon info stored, the request is sent with activity id 0.
                long activityId = SDKAccountUtil.couponInfo == null ? 0 : SDKAccountUtil.couponInfo.getId();
                MiResult result = new HttpRequest_ReceiveCouponInfo(activity, SDKAccountUtil.appEntry, activityId).receiveCoupon();
                // arg1 carries result.code, or -1 when receiveCoupon returns null; arg2 is 0, and
                // obj is the activity kept since construction.
                Message msg = SDKAccountUtil.handler.obtainMessage(101, result == null ? -1 : result.code, 0, activity);
                SDKAccountUtil.handler.sendMessage(msg);
            }
        });
    }
}
