/*
 * Login progress callbacks: tips and errors, each optionally with a code, completion with
 * nickname, and onBindMid.
 */
package com.xiaomi.gamecenter.appjoint.ui;

public interface OnLoginProcessListener {
    void onLoginTip(String tip);
    void onLoginTip(String tip, int code);
    void onLoginError(String errorMsg);
    void onLoginError(String errorMsg, int code);
    void onLoginComplete(String nickName);
    void onBindMid();
}
