/*
 * Runs the app-account login within run() itself. It sends the login request with the given uid
 * and, on success, records the app account type for the app id, saves a service token built from
 * the answered session and reports -3007 with the account. A missing answer, or a return code
 * other than 0 or 200, ends with -102 and no token.
 */
package com.xiaomi.gamecenter.appjoint.utils;

import android.app.Activity;

import com.xiaomi.gamecenter.appjoint.MiCommplatform;
import com.xiaomi.gamecenter.appjoint.entry.MiAccountInfo;
import com.xiaomi.gamecenter.appjoint.entry.MiAppEntry;
import com.xiaomi.gamecenter.appjoint.log.Logger;
import com.xiaomi.gamecenter.appjoint.milink.MilinkAppLoginReq;
import com.xiaomi.gamecenter.appjoint.protocol.ProDefine;
import com.xiaomi.gamecenter.appjoint.protocol.ServiceToken;

import org.json.JSONObject;
import org.xiaomi.gamecenter.milink.msg.LoginProto;

/** Login with the app's own account id (MiAccountType.APP): the account server answers an anonymous session. */
final class AnonymousLoginTask implements Runnable {
    final Activity activity;
    final String uid;
    final MiAppEntry entry;

    AnonymousLoginTask(Activity activity, String uid, MiAppEntry entry) {
        this.activity = activity;
        this.uid = uid;
        this.entry = entry;
    }

    @Override
    public void run() {
        LoginProto.AnonymousLoginV2Rsp rsp = new MilinkAppLoginReq(activity.getApplicationContext(), uid, entry).execute();
        if (rsp == null || (rsp.getRetCode() != 0 && rsp.getRetCode() != 200)) {
            Logger.errorWithTag(Logger.loginTag, "anonymous login failed: " + (rsp == null ? "no answer" : rsp.getRetCode()));
            // On failure the platform's touch flag is reset to false before the host hears -102.
            MiCommplatform.getInstance().setTouch(false);
            SDKAccountUtil.sendLoginResult(-102, null);
            return;
        }
        PackgeInfoHelper.getInstance().setAccountType(entry.getNewAppId(), AccountType.AccountType_App);
        try {
            JSONObject json = new JSONObject();
            json.put(ProDefine.KEY_USER_ID, String.valueOf(rsp.getFuid()));
            json.put(ProDefine.KEY_SESSION_ID, rsp.getSession());
            json.put(ProDefine.KEY_SERVICE_TOKEN, rsp.getSession());
            json.put(ProDefine.KEY_APP_KEY, entry.getAppKey());
            ServiceToken token = ServiceToken.restore(json.toString(), AccountType.AccountType_App);
            // The token is saved under the open id, while its user id field holds the fuid; a
            // failure here is only logged, and the login still reports success.
            TokenUtils.saveToken(activity, token, String.valueOf(rsp.getOpenId()));
        } catch (Exception e) {
            Logger.errorWithTag(Logger.loginTag, "anonymous token: " + e);
        }
        // Reports made after this carry the fuid as uid. The account passed to the host has empty
        // strings for its two middle fields.
        ReporterUtils.uid = String.valueOf(rsp.getFuid());
        MiAccountInfo account = new MiAccountInfo(rsp.getOpenId(), rsp.getSession(), "", "", rsp.getUnionId());
        SDKAccountUtil.sendLoginResult(-3007, account);
    }
}
