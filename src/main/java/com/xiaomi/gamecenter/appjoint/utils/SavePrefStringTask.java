/*
 * Writes one string under a key into the SDK preferences when run. A null value removes the key,
 * as SharedPreferences.Editor defines. commit() writes synchronously, and its result is not
 * checked.
 */
package com.xiaomi.gamecenter.appjoint.utils;

import android.content.Context;
import android.content.SharedPreferences;

public final class SavePrefStringTask implements Runnable {
    SavePrefStringTask(Context context, String key, String value) {
        this.context = context;
        this.key = key;
        this.value = value;
    }

    @Override
    public void run() {
        SharedPreferences sp = SdkPreferenceUtils.getPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        editor.commit();
    }

    final Context context;
    final String key;
    final String value;
}
