package com.xiaomi.gamecenter.appjoint.oauth;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.xiaomi.gamecenter.appjoint.oauth";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String ACTION_OPERATOR_PAY = "miapp";
    public static final String CLIENT = "miapp";
    public static final String PATCH_VERSION_CODE = "30601";
    public static final String SDK_VERSION_CODE = "SDK_APP_3.6.1";
    public static final String BUILD_TIME = "20240619104621";
    public static final int VERSION_CODE = 30601;
    public static final String VERSION_NAME = "3.6.1";
    public static final String FLAVOR = "";
    public static final String COMMIT_ID = "b000970fdbdfbb47b51b8428cef568b64a678604";
}
