/*
 * The first call for a key stores the current channel in private preferences under "first_" plus
 * the key. Later calls return that stored value even if the channel changes, and a null key uses
 * "first_null".
 */
package com.xiaomi.gamecenter.appjoint.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** Remembers the channel the app was first started from, per key. */
public class ChannelPreference {
    private static final String PREFS = "mi_sdk_channel";

    public static String getFirstChannel(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String value = prefs.getString("first_" + key, null);
        if (value == null) {
            value = DeviceInfo2.getChannel(context);
            prefs.edit().putString("first_" + key, value).apply();
        }
        return value;
    }
}
