/*
 * Reads the host package's versionCode from the package manager; any failure, including a missing
 * package, yields 0.
 */
package com.xiaomi.gamecenter.appjoint.utils;

import android.content.Context;

public class AndroidUtils {
    /** versionCode of the host app. */
    public static int getClientVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }
}
