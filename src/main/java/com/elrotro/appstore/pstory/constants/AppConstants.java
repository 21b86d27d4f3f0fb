/*
 * Constant values for this package. Being interface fields, all of them are implicitly public,
 * static and final: five key strings, a default flag, two payment-result broadcast actions and a
 * preferences file name.
 */
package com.elrotro.appstore.pstory.constants;

public interface AppConstants {
    public String DEVICE_ID_KEY = "device_id";
    public String USER_TOKEN_KEY = "user_token";
    public String MT_UID_KEY = "mt_uid";
    public String MT_TOKEN_KEY = "mt_token";
    public String PACKAGE_NAME_KEY = "package_name";

    public static final int DEFAULT_FLAG = 1;

    public static final String ACTION_PAYMENT_SUCCESS = "com.elrotro.payment_success";
    public static final String ACTION_PAYMENT_FAIL = "com.elrotro.payment_fail";

    public static final String PREFS_NAME = "elrotro_sp";
}
