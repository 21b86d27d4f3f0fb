package com.evmerel.account.oauth.constant;

/** Constants of the vivo account OAuth SDK. */
public class Constant {
    /** Setting (system property) with the account server's base address, read at each request. */
    public static final String BASE_URL_SETTING = "vivo.account.baseUrl";

    public static String baseUrl() {
        return System.getProperty(BASE_URL_SETTING, "https://passport.account.example").replaceAll("/+$", "");
    }

    /** Authorization page. */
    public static String authorizeUrl() {
        return baseUrl() + "/oauth/2.0/authorize";
    }

    /** User info of an access token. */
    public static String userInfoUrl() {
        return baseUrl() + "/oauth/2.0/resourceOfUncheck";
    }

    public static class STATUS {
        public static final int STATUS_SUCCESS = 200;
        public static final int STATUS_NET_ERROR = 1001;
        public static final int STATUS_USER_ABORT = 1002;
        public static final int STATUS_OTHER_ERROR = 1003;
        public static final int STATUS_ACCESS_TOKEN_INVALID = 5001;
        public static final int STATUS_ACCESS_TOKEN_EXPIRED = 5002;
        public static final int STATUS_ACCESS_TOKEN_ERROR = 5003;
    }
}
