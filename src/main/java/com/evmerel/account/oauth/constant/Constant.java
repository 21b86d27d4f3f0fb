package com.evmerel.account.oauth.constant;

/** Constants of the vivo account OAuth SDK. */
public class Constant {
    /** Authorization page; the account server's base address. */
    public static String AUTHORIZE_URL = "https://passport.account.example/oauth/2.0/authorize";
    /** User info of an access token. */
    public static String USER_INFO_URL = "https://passport.account.example/oauth/2.0/resourceOfUncheck";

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
