/*
 * Plain holder filled through its setters by whoever reads the authorization answer; it derives
 * nothing itself.
 */
package com.evmerel.account.oauth;

/** Result of the authorization page: a code (or token) on status 200. */
public class OauthResult {
    private int statusCode;
    private String statusMsg;
    private String accesstoken;
    private String code;
    /**
     * Stays 0 unless a setter fills it.
     */
    private int expireIn;
    private String scope;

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

    public String getAccesstoken() {
        return accesstoken;
    }

    public void setAccesstoken(String accesstoken) {
        this.accesstoken = accesstoken;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getExpireIn() {
        return expireIn;
    }

    public void setExpireIn(int expireIn) {
        this.expireIn = expireIn;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    @Override
    public String toString() {
        // The access token is left out of the string, so logging the result prints status,
        // message, code, expiry and scope only.
        return "OauthResult{statusCode=" + statusCode + ", statusMsg='" + statusMsg + "', code='" + code
                + "', expireIn=" + expireIn + ", scope='" + scope + "'}";
    }
}
