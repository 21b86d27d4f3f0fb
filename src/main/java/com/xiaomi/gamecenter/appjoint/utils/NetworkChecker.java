/*
 * Three small lookups: whether an active network is connected, the JVM http.agent property or an
 * empty string, and the SDK user agent, which first runs DeviceInfo2.init so the value is filled.
 */
package com.xiaomi.gamecenter.appjoint.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Network state and the SDK's user agent. */
public class NetworkChecker {
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return false;
            }
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (SecurityException e) {
            return true;
        }
    }

    public static String getDefaultUserAgent() {
        String ua = System.getProperty("http.agent");
        return ua == null ? "" : ua;
    }

    public static String getUserAgent(Context context) {
        DeviceInfo2.init(context);
        return DeviceInfo2.userAgent;
    }

    /** Prefix of the token files: the app's package. */
    public static String getTokenPrefix(Context context) {
        return context == null ? "" : context.getPackageName();
    }
}
