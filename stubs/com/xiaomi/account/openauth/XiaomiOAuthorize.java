// Stand-in for the Xiaomi account OAuth SDK (com.xiaomi.account.openauth / .auth), which no registry serves.
// Sign-in answers for the Xiaomi account a test (or the host) sets with setSignedInAccount: the code is
// "code-<userId>", the access token "token-<userId>"; the open APIs /user/openidV2 and /user/profile answer that
// account. With no account set, sign-in answers error -1004 (no Xiaomi account on the device).
package com.xiaomi.account.openauth;

import android.app.Activity;
import android.content.Context;

import com.xiaomi.account.auth.XiaomiOAuthFutureImpl;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.Callable;

public class XiaomiOAuthorize {
    private static final class Account {
        final String userId;
        final String openId;
        final String nickname;
        final String icon;

        Account(String userId, String openId, String nickname, String icon) {
            this.userId = userId;
            this.openId = openId;
            this.nickname = nickname;
            this.icon = icon;
        }
    }

    private static volatile Account sAccount;
    private static volatile boolean sCancel;
    private long appId;
    private String redirectUrl;
    private int[] scope;

    /** Signs a Xiaomi account in on the "device". */
    public static void setSignedInAccount(String userId, String openId, String nickname, String iconUrl) {
        sAccount = new Account(userId, openId, nickname, iconUrl);
        sCancel = false;
    }

    public static void signOut() {
        sAccount = null;
    }

    /** Makes the next sign-ins end as if the user closed the page. */
    public static void setUserCancels(boolean cancel) {
        sCancel = cancel;
    }

    public XiaomiOAuthorize setAppId(long appId) {
        this.appId = appId;
        return this;
    }

    public XiaomiOAuthorize setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
        return this;
    }

    public XiaomiOAuthorize setScope(int[] scope) {
        this.scope = scope;
        return this;
    }

    private boolean supportMiuiNativeOauth(Context context) {
        return false;
    }

    public XiaomiOAuthFuture<XiaomiOAuthResults> startGetOAuthCode(Activity activity) {
        return authorize(true);
    }

    public XiaomiOAuthFuture<XiaomiOAuthResults> startGetAccessToken(Activity activity) {
        return authorize(false);
    }

    /**
     * Any responseType other than "code" gives a token; the activity is never used, so no sign-in
     * page opens, unlike the SDK.
     */
    public XiaomiOAuthFuture<XiaomiOAuthResults> fastOAuth(Activity activity, String responseType) {
        return authorize("code".equals(responseType));
    }

    private XiaomiOAuthFuture<XiaomiOAuthResults> authorize(final boolean code) {
        // Account and cancel flag are read now, so setSignedInAccount or setUserCancels after this
        // call do not change its result.
        final Account account = sAccount;
        final boolean cancel = sCancel;
        return start(new Callable<XiaomiOAuthResults>() {
            @Override
            public XiaomiOAuthResults call() throws Exception {
                if (cancel) {
                    throw new android.accounts.OperationCanceledException();
                }
                if (account == null) {
                    return XiaomiOAuthResults.error(-1004, "no Xiaomi account signed in");
                }
                return code ? XiaomiOAuthResults.code("code-" + account.userId)
                        : XiaomiOAuthResults.token("token-" + account.userId, "mac-" + account.userId, "HmacSHA1");
            }
        });
    }

    /**
     * Unlike the SDK, nothing goes over the network: appId, macKey and macAlgorithm are ignored
     * and only the token string is compared, e.g. user 42 needs "token-42".
     */
    public XiaomiOAuthFuture<String> callOpenApi(Context context, long appId, final String path, final String accessToken,
                                                 String macKey, String macAlgorithm) {
        final Account account = sAccount;
        return start(new Callable<String>() {
            @Override
            public String call() throws JSONException {
                JSONObject answer = new JSONObject();
                if (account == null || accessToken == null || !accessToken.equals("token-" + account.userId)) {
                    return answer.put("result", "error").put("code", 401).put("description", "invalid token").toString();
                }
                JSONObject data = new JSONObject();
                if ("/user/openidV2".equals(path)) {
                    data.put("openId", account.openId);
                } else if ("/user/profile".equals(path)) {
                    data.put("userId", account.userId).put("miliaoNick", account.nickname).put("miliaoIcon", account.icon);
                } else {
                    return answer.put("result", "error").put("code", 404).put("description", "no api " + path).toString();
                }
                return answer.put("result", "ok").put("data", data).toString();
            }
        });
    }

    private static <V> XiaomiOAuthFuture<V> start(Callable<V> callable) {
        XiaomiOAuthFutureImpl<V> future = new XiaomiOAuthFutureImpl<>(callable);
        new Thread(future, "xiaomi-oauth").start();
        return future;
    }
}
