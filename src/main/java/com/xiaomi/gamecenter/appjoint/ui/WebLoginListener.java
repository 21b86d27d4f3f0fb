/*
 * Callback contract for a web login flow: success delivers user id, session id, service token and
 * ssecurity strings, with separate cancel and error paths.
 */
package com.xiaomi.gamecenter.appjoint.ui;

public interface WebLoginListener {
    void closeProgress();

    void onCancel(String msg);

    void onSuccess(String userId, String sessionId, String serviceToken, String ssecurity);

    void onError(String msg);

    void onErrorDialog(int errCode, String errMsg);
}
