/*
 * Asks the context, one permission at a time, whether the caller or this app holds each of the
 * three listed permissions. It returns true only when every one of them is granted.
 */
package com.xiaomi.gamecenter.appjoint.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.xiaomi.gamecenter.appjoint.log.Logger;

/** Logs what the SDK's environment lacks (permissions the SDK uses). */
public class RunEnvironmentCheck {
    private static final String[] PERMISSIONS = {
            "android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE", "android.permission.READ_PHONE_STATE"};

    public static boolean check(Context context) {
        boolean ok = true;
        for (String permission : PERMISSIONS) {
            if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                Logger.errorWithTag(Logger.defaultTag, "missing permission: " + permission);
                // Clearing ok without breaking out of the loop lets one call log every missing
                // permission, not just the first.
                ok = false;
            }
        }
        return ok;
    }
}
