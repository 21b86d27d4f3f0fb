/*
 * Routes login-screen messages by their what code. The manual code starts the OAuth request and
 * hands the wait for its result to a LoginResultRunnable on the shared executor. The automatic and
 * done codes end the screen with the account kept for the app id, first rebuilding a service token
 * when one is absent. Other codes are ignored.
 */
package com.xiaomi.gamecenter.appjoint.ui.actlayout;

import android.os.Message;

import com.xiaomi.account.openauth.XiaomiOAuthorize;
import com.xiaomi.gamecenter.appjoint.log.Logger;
import com.xiaomi.gamecenter.appjoint.milink.MilinkAccount;
import com.xiaomi.gamecenter.appjoint.protocol.ProDefine;
import com.xiaomi.gamecenter.appjoint.protocol.ServiceToken;
import com.xiaomi.gamecenter.appjoint.utils.AccountType;
import com.xiaomi.gamecenter.appjoint.utils.HyUtils;
import com.xiaomi.gamecenter.appjoint.utils.PackgeInfoHelper;
import com.xiaomi.gamecenter.appjoint.utils.TokenUtils;

import org.json.JSONObject;

/**
 * The login screen's steps that its handler passes on: 50000 manual login (Xiaomi OAuth, then the account
 * server's login), 50001 automatic login with the kept account, 30001/30002 login done.
 */
final class ViewLoginLayout$1 {
    final ViewLoginLayout layout;

    ViewLoginLayout$1(ViewLoginLayout layout) {
        this.layout = layout;
    }

    final void handleMessage(Message msg) {
        switch (msg.what) {
            case 50000:
                startOAuth();
                break;
            case 50001:
            case 30001:
            case 30002:
                finishWithAccount();
                break;
            default:
                break;
        }
    }

    private void startOAuth() {
        layout.showProgress("正在登录...");
        // Parse failures are swallowed, so a missing or non-numeric app id leaves 0 here and the
        // OAuth request goes out with app id 0.
        long appId = 0;
        try {
            appId = Long.parseLong(layout.appEntry.getNewAppId());
        } catch (Exception ignored) {
        }
        // The future is stored on the layout, where code beyond this method can reach it; the
        // result wait runs on the executor instead of blocking here.
        layout.oauthFuture = new XiaomiOAuthorize().setAppId(appId).startGetOAuthCode(layout.activity);
        ViewLoginLayout.WebLoginListenerImpl listener = layout.new WebLoginListenerImpl(layout, AccountType.AccountType_MI, 1);
        HyUtils.getExecutor().execute(new LoginResultRunnable(this, listener));
    }

    /** Ends the screen with the account the server answered (kept by MilinkAccount). */
    private void finishWithAccount() {
        layout.dismissProgress();
        String appId = layout.appEntry.getNewAppId();
        AccountType type = PackgeInfoHelper.getInstance().getAccountType(appId);
        MilinkAccount account = MilinkAccount.loadByPackage(appId);
        // Without a kept account there is nothing to report, so the screen takes the error path
        // and no token is rebuilt.
        if (account == null) {
            Logger.errorWithTag(Logger.loginTag, "no kept account");
            layout.onLoginError("no account");
            return;
        }
        // The token is rebuilt when either store lacks one; a failure while building it is only
        // logged, and the login result is still sent.
        if (ServiceToken.getByPackage(appId) == null || TokenUtils.getToken(layout.getContext()) == null) {
            try {
                JSONObject json = new JSONObject();
                json.put(ProDefine.KEY_USER_ID, String.valueOf(account.getUuid()));
                json.put(ProDefine.KEY_SESSION_ID, account.getServiceToken());
                json.put(ProDefine.KEY_SERVICE_TOKEN, account.getServiceToken());
                json.put(ProDefine.KEY_APP_KEY, layout.appEntry.getAppKey());
                ServiceToken token = ServiceToken.restore(json.toString(), type);
                TokenUtils.saveToken(layout.getContext(), token, String.valueOf(account.getUuid()));
            } catch (Exception e) {
                Logger.errorWithTag(Logger.loginTag, "restore token: " + e);
            }
        }
        // The account type goes out as its enum ordinal: 0 for AccountType_App and 1 for
        // AccountType_MI.
        layout.onLoginResult(account.getUuid(), account.getServiceToken(), account.getNickname(), account.getServiceToken(),
                type.ordinal(), account.getHeadImgUrl());
    }
}
