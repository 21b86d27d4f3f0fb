/*
 * Writes one long under a key into the SDK preferences when run, and as a Runnable it can be
 * posted to another thread. commit() writes synchronously, and its success flag is not checked.
 */
package com.xiaomi.gamecenter.appjoint.utils;

import android.content.Context;
import android.content.SharedPreferences;

public final class SavePrefLongTask implements Runnable {
    SavePrefLongTask(Context context, String key, long value) {
        this.context = context;
        this.key = key;
        this.value = value;
    }

    @Override
    public void run() {
        SharedPreferences sp = SdkPreferenceUtils.getPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    final Context context;
    final String key;
    final long value;
}
