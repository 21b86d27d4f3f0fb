/*
 * Builds form parameters for the user-account endpoints (verification code, login, registration,
 * profile update, password recovery) and posts each through NetHelper.doPost with a relative
 * action path. Each method fills a fresh HashMap, so calls share no state, and results come back
 * only through the caller's callback, typed per endpoint.
 */
package com.elrotro.mgarden.utils.netutils;

import com.elrotro.mgarden.utils.platform.AppPaths;

import java.util.HashMap;

public class UserNetApi {
    public static final void sendVerificationCode(String phone, NetHelper.ResultCallback2<NetResult> c) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("phone", phone);
        NetHelper.doPost("myt_market/verificationAction_getVerificationCode.do", params, c);
    }

    public static final void login(String phone, String password, NetHelper.ResultCallback2<UserResult.LoginResult> c) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user.phone", phone);
        params.put("user.password", password);
        // Location and device IMEI are read from the AppPaths singleton at call time, so its
        // AppInfo must be set up before login or register runs.
        params.put("location",AppPaths.getInstance().getAppInfo().getLocation());
        params.put("deviceImei",AppPaths.getInstance().getAppInfo().getDeviceImei());
        NetHelper.doPost("myt_market/userAction_login.do", params, c);
    }

    /**
     * Shares its endpoint with updateUserField but always sends alias, birthday and sex together.
     */
    public static final void updateUserInfo(String uid, String token, String alias, long birthday, int sex, NetHelper.ResultCallback2<UserResult.UpdateInfoResult> c) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        params.put("token", token);
        params.put("user.alias", alias);
        // Numbers are sent as decimal strings, e.g. birthday 0 becomes "0" and sex 1 becomes "1".
        params.put("user.birthday", birthday+"");
        params.put("user.sex", sex+"");
        NetHelper.doPost("myt_market/userAction_updateUser.do", params, c);
    }

    public static final void register(String phone, String password, String verification, NetHelper.ResultCallback2<UserResult.RegisterResult> c) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user.phone", phone);
        params.put("user.password", password);
        params.put("user.verificationCode", verification);
        params.put("location",AppPaths.getInstance().getAppInfo().getLocation());
        params.put("deviceImei",AppPaths.getInstance().getAppInfo().getDeviceImei());
        NetHelper.doPost("myt_market/userAction_register.do", params, c);
    }

    public static final void updateUserField(String uid, String token, String fieldName, String fieldValue, NetHelper.ResultCallback2<UserResult.UpdateInfoResult> c) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        params.put("token", token);
        // The key is used verbatim, so callers must pass the full server name such as
        // "user.alias"; a fieldName of "uid" or "token" would replace those entries.
        params.put(fieldName, fieldValue);
        NetHelper.doPost("myt_market/userAction_updateUser.do", params, c);
    }

    public static final void getBackPassword(String phone, String password, String verification, NetHelper.ResultCallback2<NetResult> c) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user.phone", phone);
        params.put("user.password", password);
        params.put("user.verificationCode", verification);
        NetHelper.doPost("myt_market/userAction_getBackPwd.do", params, c);
    }

}
