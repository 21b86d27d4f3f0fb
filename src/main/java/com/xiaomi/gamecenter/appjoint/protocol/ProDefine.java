/*
 * Holds the account server addresses and the fixed strings the SDK requests use. The static block
 * fills the derived addresses from the initial BASE_URL before any of them can be read, and a
 * later setServer call rewrites BASE_URL and the three full urls together. The *_PATH fields hold
 * paths without a host, so they keep their values whatever server is set.
 */
package com.xiaomi.gamecenter.appjoint.protocol;

/**
 * Protocol constants of the SDK: the account server's addresses (all under {@link #BASE_URL}, which
 * {@link #setServer} changes), the AES keys of the request bodies and the names in the stored token.
 */
public class ProDefine {
    /**
     * MilinkBaseRequest reads this at each execute, so a change through setServer affects the
     * requests sent after it.
     */
    public static String BASE_URL = "https://account.game.example";

    public static String INIT_PATH;
    public static String LOGIN_PATH;
    public static String BIND_MID_PATH;
    public static String APP_LOGIN_URL;
    public static String LOGIN_APP_ACCOUNT_URL;
    public static String SERVICE_TOKEN_URL;

    static {
        // Static initializers run in source order, so BASE_URL already holds its value here; moved
        // above that field, this call would build urls on a null base.
        setServer(BASE_URL);
    }

    /** Points every address at {@code baseUrl} (scheme://host[:port], no trailing slash). */
    public static void setServer(String baseUrl) {
        BASE_URL = baseUrl;
        INIT_PATH = "/appunion/sdk/account/init";
        LOGIN_PATH = "/appunion/sdk/account/login";
        BIND_MID_PATH = "/appunion/sdk/account/bindmid";
        APP_LOGIN_URL = baseUrl + "/gamesdk/account/anonymouslogin/v2";
        LOGIN_APP_ACCOUNT_URL = baseUrl + "/gamesdk/account/getloginappaccount";
        SERVICE_TOKEN_URL = baseUrl + "/gamesdk/account/getservicetoken";
    }

    /**
     * Each of these keys is 16 ASCII characters, which is 16 bytes, the key length of AES-128.
     */
    public static final String AES_KEY = "migamesdkaeskey1";
    public static final String ALT_AES_KEY = "migamesdkaltkey1";
    public static final String MILINK_AES_KEY = "milinkhttpaeskey";
    public static final String ACCOUNT_AES_KEY = "migameaccountkey";
    public static final String TOKEN_AES_KEY = "migametokenkey01";

    public static final String MILINK_KEY_DEFAULT = "milink_sign_key_default";
    public static final String MILINK_KEY_PAYMENT = "milink_sign_key_payment";
    public static final String SDK_KEY_ONLINE = "sdk_sign_key_online";
    public static final String SDK_KEY_SANDBOX = "sdk_sign_key_sandbox";

    public static final String EXTRA_PARAM_KEY = "extraParam";
    public static final String ACCOUNT_FILE_DIR = "";
    public static final String TOKEN_FILE_PREFIX = "mi_service_token_";
    public static final String TOKEN_SEPARATOR = "#";

    public static final String KEY_USER_ID = "userId";
    public static final String KEY_SESSION_ID = "session";
    public static final String KEY_SERVICE_TOKEN = "serviceToken";
    public static final String KEY_APP_KEY = "appKey";
    public static final String KEY_DEVICE_ID = "deviceId";
    public static final String KEY_REFRESH_TOKEN = "refreshToken";
    public static final String KEY_EXPIRE_TIME = "expireTime";
}
