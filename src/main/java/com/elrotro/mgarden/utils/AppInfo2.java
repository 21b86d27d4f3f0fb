/*
 * Holds the current user id and token as process-wide static values and creates a single instance
 * on init. The getters return an empty string rather than null when a value is unset.
 */
package com.elrotro.mgarden.utils;

import android.content.Context;
import android.text.TextUtils;

public class AppInfo2 {

    private static AppInfo2 instance;

    /**
     * volatile makes a value written by one thread visible to readers on other threads.
     */
    private static volatile String userId = "";
    private static volatile String token = "";

    private AppInfo2(final Context context) {

    }


    private static AppInfo2 getInstance(final Context context) {
        // Locking on the class means concurrent init calls create only one instance.
        synchronized (AppInfo2.class) {
            if (null == instance) {
                instance = new AppInfo2(context);
            }
        }
        return instance;
    }

    public static final void init(final Context context) {

        getInstance(context);

    }

    public static final void release() {

    }

    public static String getUserId() {
        return TextUtils.isEmpty(userId) ? "" : userId;
    }

    public static String getToken() {
        return TextUtils.isEmpty(token) ? "" : token;
    }
}
