/*
 * Finishes a login from an OAuth result: it exchanges the code through
 * AccountUtils.loginThirdAccount, stores the returned account and token, then tells the listener.
 * Creating the object is the whole call, because the constructor queues login() on HyUtils'
 * executor. Listener callbacks therefore arrive on that worker thread, not the caller's. Each
 * failure step ends with onLoginError and a return, and only the final step calls onLoginComplete.
 */
package com.xiaomi.gamecenter.appjoint.milink;

import android.content.Context;

import com.xiaomi.gamecenter.appjoint.entry.MiAppEntry;
import com.xiaomi.gamecenter.appjoint.log.Logger;
import com.xiaomi.gamecenter.appjoint.protocol.ProDefine;
import com.xiaomi.gamecenter.appjoint.protocol.ServiceToken;
import com.xiaomi.gamecenter.appjoint.ui.OnLoginProcessListener;
import com.xiaomi.gamecenter.appjoint.utils.AccountType;
import com.xiaomi.gamecenter.appjoint.utils.HyUtils;
import com.xiaomi.gamecenter.appjoint.utils.PackgeInfoHelper;
import com.xiaomi.gamecenter.appjoint.utils.TokenUtils;

import org.json.JSONObject;
import org.xiaomi.gamecenter.milink.msg.AccountProto;

/**
 * Signs the game in with the OAuth code: the account server's login answers the Xiaomi account (uuid, service token),
 * which is kept (MilinkAccount, ServiceToken, the HyDJ token) before the listener hears onLoginComplete.
 */
public class LoginForSDK {
    private final Context context;
    private final OnLoginProcessListener listener;
    private final LoginEvent.OAuthResultEvent event;
    private final MiAppEntry appEntry;
    private final long fuId;
    private final long openId;
    private final int loginType;
    private final String scene;

    public LoginForSDK(Context context, OnLoginProcessListener listener, LoginEvent.OAuthResultEvent event, MiAppEntry appEntry,
                       long fuId, long openId, int loginType, String scene) {
        // The application context is kept when there is one, so the background work does not hold
        // an Activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.listener = listener;
        this.event = event;
        this.appEntry = appEntry;
        this.fuId = fuId;
        this.openId = openId;
        this.loginType = loginType;
        this.scene = scene;
        HyUtils.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                login();
            }
        });
    }

    /** The OAuth code rides in the event's appId slot (see ViewLoginLayout.WebLoginListenerImpl.onSuccess). */
    private String code() {
        // Falls back to the event's user id when the app id slot is null.
        return event.getAppId() != null ? event.getAppId() : event.getUserId();
    }

    private void login() {
        // An event without an account kind is treated as a Mi account.
        AccountType accountType = event.getAccountType() == null ? AccountType.AccountType_MI : event.getAccountType();
        AccountProto.LoginRsp rsp = AccountUtils.loginThirdAccount(context, event.getResultCode(), code(), null, null, appEntry);
        if (rsp == null) {
            // No answer at all is reported with code -1.
            listener.onLoginError("network error", -1);
            return;
        }
        // Both 0 and 200 count as success. Any other retCode, e.g. 401, is passed on as the error
        // code.
        if (rsp.getRetCode() != 0 && rsp.getRetCode() != 200) {
            listener.onLoginError("login failed", rsp.getRetCode());
            return;
        }
        // From here the account is stored in turn: MilinkAccount, the reporter uid, the per-app
        // account kind, then the saved token. A failure in the token step leaves the earlier ones
        // already set.
        MilinkAccount.fromMessage(rsp, accountType);
        com.xiaomi.gamecenter.appjoint.utils.ReporterUtils.uid = String.valueOf(rsp.getUuid());
        PackgeInfoHelper.getInstance().setAccountType(appEntry.getNewAppId(), accountType);
        try {
            JSONObject json = new JSONObject();
            json.put(ProDefine.KEY_USER_ID, String.valueOf(rsp.getUuid()));
            // The same service token is stored under both the session id and the service token
            // keys.
            json.put(ProDefine.KEY_SESSION_ID, rsp.getServiceToken());
            json.put(ProDefine.KEY_SERVICE_TOKEN, rsp.getServiceToken());
            json.put(ProDefine.KEY_APP_KEY, appEntry.getAppKey());
            json.put(ProDefine.KEY_DEVICE_ID, com.xiaomi.gamecenter.appjoint.utils.DeviceInfo2.imeiMd5);
            ServiceToken token = ServiceToken.restore(json.toString(), accountType);
            TokenUtils.saveToken(context, token, String.valueOf(rsp.getUuid()));
        } catch (Exception e) {
            Logger.error("LoginForSDK: " + e);
            // Any failure building or saving the token is reported as -2, and onLoginComplete is
            // not called.
            listener.onLoginError("token error", -2);
            return;
        }
        Logger.debugWithTag(Logger.loginTag, "login ok uuid=" + rsp.getUuid() + " type=" + loginType + " scene=" + scene);
        listener.onLoginComplete(rsp.getServiceToken());
    }
}
