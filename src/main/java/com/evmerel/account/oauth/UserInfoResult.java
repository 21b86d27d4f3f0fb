/*
 * Reads the account server's JSON answer for a user-info request into a status, a message and the
 * user fields. setJson is the only method that derives values; the others are plain accessors. The
 * raw text is kept as given.
 */
package com.evmerel.account.oauth;

import com.evmerel.account.oauth.constant.Constant;

import org.json.JSONException;
import org.json.JSONObject;

/** User info of an access token, read from the account server's JSON answer. */
public class UserInfoResult {
    private int statusCode;
    private String statusMsg;
    private String openid;
    private String nickname;
    private String avatar;
    private String json;

    /**
     * Reads the server answer: {"retcode":0,"data":{"openid":..,"nickname":..,"avatar":..}} on success,
     * otherwise {"retcode"/"code": n, "msg"/"message": ..}.
     */
    public void setJson(String json) throws JSONException {
        // Stored before parsing, so getJson returns the text even when the JSONObject constructor
        // below throws JSONException.
        this.json = json;
        JSONObject obj = new JSONObject(json);
        // retcode wins when present; otherwise code is used, defaulting to 0, so an object with
        // neither key counts as success. Example: {"code":5002,"message":"x"} gives statusCode
        // 5002 and statusMsg "x".
        int code = obj.has("retcode") ? obj.optInt("retcode") : obj.optInt("code", 0);
        if (code == 0 || code == 200) {
            JSONObject data = obj.optJSONObject("data");
            // Without a data object the user fields are read from the top level of the answer.
            if (data == null) {
                data = obj;
            }
            // The null fallback leaves a field null when its key is missing.
            openid = data.optString("openid", null);
            nickname = data.optString("nickname", null);
            avatar = data.optString("avatar", null);
            // Both 0 and 200 map to STATUS_SUCCESS, so callers see only 200 for success.
            statusCode = Constant.STATUS.STATUS_SUCCESS;
        } else {
            statusCode = code;
            // msg is preferred over message; with neither key the message becomes "error " plus
            // the code, e.g. "error 5001".
            statusMsg = obj.has("msg") ? obj.optString("msg") : obj.optString("message", "error " + code);
        }
    }

    public String getJson() {
        return json;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getStatusMsg() {
        return statusMsg;
    }

    public void setStatusMsg(String statusMsg) {
        this.statusMsg = statusMsg;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    @Override
    public String toString() {
        return "UserInfoResult{statusCode=" + statusCode + ", statusMsg='" + statusMsg + "', openid='" + openid + "'}";
    }
}
