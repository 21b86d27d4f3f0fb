/*
 * Static helpers that read and write string and boolean values in the app's private "settings"
 * SharedPreferences file, which each call reopens by name so all methods share one store. Writes
 * use commit, which reports whether the change was saved to storage.
 */
package com.elrotro.mgarden.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class SettingsUtils {
    public static boolean putString(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        return editor.commit();//同步提交
    }

    public static boolean remove2(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        return sharedPreferences.edit().remove(key).commit();
    }

    public static Map<String, ?> getAll2(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // The map returned by SharedPreferences must not be modified by callers.
        return sharedPreferences.getAll();
    }

    public static boolean getBoolean2(Context context, String key, boolean defValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(key, defValue);
    }

    public static String getString2(Context context, String key) {
        // An absent key yields the empty-string default rather than null.
        return getStringOrDefault(context, key, "");
    }

    public static String getStringOrDefault(Context context, String key, String def) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // Throws ClassCastException if the key holds a non-string value.
        return sharedPreferences.getString(key, def);
    }

    public static boolean putBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        // Blocks the caller until the write finishes.
        return editor.commit();
    }
}
