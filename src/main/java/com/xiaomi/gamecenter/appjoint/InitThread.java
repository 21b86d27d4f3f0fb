/*
 * Background thread that sends the init request for the app info and always posts the result to
 * the owner's callback handler as message 100 with the code in arg1. Success (-2001) needs a
 * non-null answer, a return code of 0 or 200 and a true validation result. A null answer, any
 * other code or any Throwable leaves -2002.
 */
package com.xiaomi.gamecenter.appjoint;

import android.app.Activity;
import android.os.Handler;

import com.xiaomi.gamecenter.appjoint.entry.MiAppEntry;
import com.xiaomi.gamecenter.appjoint.entry.MiAppInfo;
import com.xiaomi.gamecenter.appjoint.log.Logger;
import com.xiaomi.gamecenter.appjoint.milink.MilinkInitReq;

import org.xiaomi.gamecenter.milink.msg.InitProto;

/** Checks the app id and key with the account server; answers -2001 (ready) or -2002 through the init callback. */
final class InitThread extends Thread {
    final MiCommplatform owner;
    final MiAppInfo appInfo;
    final Activity activity;

    InitThread(MiCommplatform owner, MiAppInfo appInfo, Activity activity) {
        super("MiSdkInit");
        this.owner = owner;
        this.appInfo = appInfo;
        this.activity = activity;
    }

    @Override
    public void run() {
        // Starts as failure, so an exception anywhere in the request still reports -2002.
        int code = -2002;
        try {
            InitProto.AppUnionSdkInitRsp rsp = new MilinkInitReq(activity.getApplicationContext(), new MiAppEntry(appInfo)).execute();
            if (rsp != null && (rsp.getRetCode() == 0 || rsp.getRetCode() == 200) && rsp.getValidateResult()) {
                code = -2001;
            }
            Logger.infoWithTag(Logger.defaultTag, "init answer: " + (rsp == null ? null : rsp.getRetCode()));
        } catch (Throwable e) {
            Logger.errorWithTag(Logger.defaultTag, "init failed: " + e);
        }
        // With no handler on the owner the result is dropped and nothing is posted.
        Handler handler = owner.callbackHandler;
        if (handler != null) {
            // obj is an empty string on success and "init failed" otherwise; arg2 is always 0.
            handler.sendMessage(handler.obtainMessage(100, code, 0, code == -2001 ? "" : "init failed"));
        }
    }
}
