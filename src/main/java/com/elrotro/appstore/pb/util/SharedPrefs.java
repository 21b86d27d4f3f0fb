/*
 * Static helpers that read, write and remove typed values in one private SharedPreferences store
 * named by SP_NAME, and register change listeners on it. Each getter has one overload with an
 * explicit default and one with a fixed default. Each writer commits synchronously and returns
 * whether the write reached storage.
 */
package com.elrotro.appstore.pb.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class SharedPrefs {

    private SharedPrefs() {
        // Throws even when the constructor is reached by reflection, so the class serves only as a
        // holder of static methods.
        throw new AssertionError();
    }

    public static final String SP_NAME = "mkb.xml";

    public static boolean putString(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                SP_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        // commit blocks the calling thread until the disk write finishes and returns false if it
        // fails.
        return editor.commit();
    }

    public static String getString(Context context, String key) {
        // A missing key yields "", which cannot be told apart from a stored empty string.
        return getString(context, key, "");
    }

    public static String getString(Context context, String key, String defaultValue) {
        return context.getSharedPreferences(
                SP_NAME, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public static boolean putInt(Context context, String key, int value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                SP_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        // Same synchronous commit as putString, with the same boolean result.
        return editor.commit();
    }

    public static int getInt(Context context, String key) {
        // A missing key reads as -1, so a stored -1 looks the same as an absent key.
        return getInt(context, key, -1);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return context.getSharedPreferences(
                SP_NAME, Context.MODE_PRIVATE).getInt(key, defaultValue);
    }

    public static boolean putLong(Context context, String key, long value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                SP_NAME, Context.MODE_PRIVATE).edit();
        editor.putLong(key, value);
        return editor.commit();
    }

    public static long getLong(Context context, String key) {
        // Same -1 default as getInt, widened to long.
        return getLong(context, key, -1);
    }

    public static long getLong(Context context, String key, long defaultValue) {
        return context.getSharedPreferences(
                SP_NAME, Context.MODE_PRIVATE).getLong(key, defaultValue);
    }

    public static boolean putFloat(Context context, String key, float value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                SP_NAME, Context.MODE_PRIVATE).edit();
        editor.putFloat(key, value);
        return editor.commit();
    }

    public static float getFloat(Context context, String key) {
        // The int literal -1 widens to -1.0f, so a stored -1.0f matches the missing-key default.
        return getFloat(context, key, -1);
    }

    public static float getFloat(Context context, String key, float defaultValue) {
        return context.getSharedPreferences(
                SP_NAME, Context.MODE_PRIVATE).getFloat(key, defaultValue);
    }

    public static boolean putBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                SP_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        return editor.commit();
    }

    public static boolean getBoolean(Context context, String key) {
        // A missing key reads as false, the same as a stored false.
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return context.getSharedPreferences(
                SP_NAME, Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }

    public static Map<String, ?> getAll(Context context) {
        // Returns every key in this store with its boxed value.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getAll();
    }

    public static void registerListener(Context context,
                                        SharedPreferences.OnSharedPreferenceChangeListener listener) {
        // SharedPreferences holds registered listeners weakly, so the caller must keep a strong
        // reference or the listener may stop being called.
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).registerOnSharedPreferenceChangeListener(listener);
    }

    public static boolean remove(Context context, String key) {
        // Returns the commit result, as the put methods do.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().remove(key).commit();
    }

    public static void unregisterListener(Context context,
                                          SharedPreferences.OnSharedPreferenceChangeListener listener) {
        // Must be given the same listener instance that was passed to registerListener.
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(listener);
    }
}
