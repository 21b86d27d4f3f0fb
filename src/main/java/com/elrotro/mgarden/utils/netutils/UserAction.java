/*
 * Static helpers that send user-account requests through NetAction.doPost as form maps and hand
 * the reply to the given typed callback. Most build their path from the relative prefix, while the
 * updateUserInfo calls use an absolute host chosen by the debug flag.
 */
package com.elrotro.mgarden.utils.netutils;

import com.elrotro.mgarden.utils.platform.Platform;

import java.util.HashMap;

public class UserAction {
    /**
     * Relative path shared by the register, login, updateUser, getBackPwd, resetPwd and
     * getVisiterUserInfo calls.
     */
    private static final String prefix = "myt_market/userAction_";

    /**
     * The pwdConfirm argument is sent as user.verificationCode. The location and device id come
     * from the platform's app manager.
     */
    public static final void register(String phone, String pwd, String pwdConfirm, NetAction.Callback<UserResult.RegisterResult> callBack) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user.phone", phone);
        params.put("user.password", pwd);
        params.put("user.verificationCode", pwdConfirm);
        params.put("location", Platform.get().getAppManager().getAddr());
        params.put("deviceImei", Platform.get().getAppManager().getDeviceId());
        NetAction.doPost(prefix + "register.do", params, callBack);
    }

    /**
     * Asks the server for a verification code for the phone number. Only the phone field is sent.
     */
    public static final void identify(String phone, NetAction.Callback<NetResult> callBack) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("phone", phone);
        NetAction.doPost("myt_market/verificationAction_getVerificationCode.do", params, callBack);
    }

    public static final void login(String phone, String pwd, NetAction.Callback<UserResult.LoginResult> callBack) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user.phone", phone);
        params.put("user.password", pwd);
        params.put("location", Platform.get().getAppManager().getAddr());
        params.put("deviceImei", Platform.get().getAppManager().getDeviceId());
        NetAction.doPost(prefix + "login.do", params, callBack);
    }

    /**
     * Numeric birthday and gender are sent as decimal strings under user.-prefixed keys.
     */
    public static final void updateInfo(String uid, String token, String alias, long birthday, int gender, NetAction.Callback<UserResult.UpdateInfoResult> callBack) {
        HashMap params = new HashMap();
        params.put("uid", uid);
        params.put("token", token);
        params.put("user.alias", alias);
        params.put("user.birthday", "" + birthday);
        params.put("user.sex", "" + gender);
        NetAction.doPost(prefix + "updateUser.do", params, callBack);
    }

    /**
     * The key argument is used as the form field name as given, so the caller must pass the exact
     * name the server expects. The host is the test host when the app manager reports debug mode,
     * otherwise the cloud host.
     */
    public static final void updateSingleInfo(String uid, String token, String key, String value, NetAction.Callback<UserResult.UpdateInfoResult> callBack) {
        HashMap<String, String> params = new HashMap();
        params.put("uid", uid);
        params.put("token", token);
        params.put(key, value);
        NetAction.doPost(String.format("%s/user/updateUserInfo", (Platform.get().getAppManager().isDebug() ? "http://test.api.example:7777" : "https://cloud.api.example:7776")), params, callBack);
    }

    /**
     * Same fields as updateInfo, but sent without the user. prefix to the updateUserInfo endpoint.
     */
    public static final void updateInfoNew(String uid, String token, String alias, long birthday, int gender, NetAction.Callback<UserResult.UpdateInfoResult> callBack) {
        HashMap params = new HashMap();
        params.put("uid", uid);
        params.put("token", token);
        params.put("alias", alias);
        params.put("birthday", "" + birthday);
        params.put("sex", "" + gender);
        NetAction.doPost(String.format("%s/user/updateUserInfo", (Platform.get().getAppManager().isDebug() ? "http://test.api.example:7777" : "https://cloud.api.example:7776")), params, callBack);
    }

    /**
     * A headThumbId of -1 leaves that field out of the request, so only alias, birthday and sex
     * are updated.
     */
    public static final void updateInfoNew(String uid, String token, String alias, long birthday, int gender,int headThumbId, NetAction.Callback<UserResult.UpdateInfoResult> callBack) {
        HashMap params = new HashMap();
        params.put("uid", uid);
        params.put("token", token);
        params.put("alias", alias);
        params.put("birthday", "" + birthday);
        params.put("sex", "" + gender);
        if(-1 != headThumbId){
            params.put("headThumbId", "" + headThumbId);
        }
        NetAction.doPost(String.format("%s/user/updateUserInfo", (Platform.get().getAppManager().isDebug() ? "http://test.api.example:7777" : "https://cloud.api.example:7776")), params, callBack);
    }


    /**
     * Sends only the head thumbnail id alongside uid and token.
     */
    public static final void updateInfoNew(String uid, String token, int headThumbId, NetAction.Callback<UserResult.UpdateInfoResult> callBack) {
        HashMap params = new HashMap();
        params.put("uid", uid);
        params.put("token", token);
        params.put("headThumbId", "" + headThumbId);
        NetAction.doPost(String.format("%s/user/updateUserInfo", (Platform.get().getAppManager().isDebug() ? "http://test.api.example:7777" : "https://cloud.api.example:7776")), params, callBack);
    }


    /**
     * As in register, the pwdConfirm argument is sent as user.verificationCode.
     */
    public static final void findback(String phone, String pwd, String pwdConfirm, NetAction.Callback<NetResult> callBack) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user.phone", phone);
        params.put("user.password", pwd);
        params.put("user.verificationCode", pwdConfirm);
        NetAction.doPost(prefix + "getBackPwd.do", params, callBack);
    }

    /**
     * The oldPwd argument is sent as user.verificationCode and the pwdConfirm argument as
     * user.phone.
     */
    public static final void resetPwd(String uid, String token, String oldPwd, String pwd, String pwdConfirm, NetAction.Callback<UserResult.ResetPwdResult> callBack) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        params.put("token", token);
        params.put("user.verificationCode", oldPwd);
        params.put("user.password", pwd);
        params.put("user.phone", pwdConfirm);
        NetAction.doPost(prefix + "resetPwd.do", params, callBack);
    }

    /**
     * Needs no user input and sends only the location from the app manager.
     */
    public static final void touristLogin(NetAction.Callback<UserResult.TouristLoginResponse> callBack) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("location", Platform.get().getAppManager().getAddr());
        NetAction.doPost(prefix + "getVisiterUserInfo.do", params, callBack);
    }
}
