/*
 * Stores and reads string, long and int values in the shared preferences file "pref_sdk". Reads
 * run on the caller's thread and return a default when the context is null, the key is empty or
 * the key is absent. Saves do nothing for such input and otherwise hand a task object to the
 * executor from HyUtils instead of writing inline. Every method first passes its arguments to
 * PatchProxy.proxy and, when the result reports isSupported, returns that result in place of
 * running its own body.
 */
package com.xiaomi.gamecenter.appjoint.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

public class SdkPreferenceUtils {
    /**
     * Shared by every PatchProxy.proxy call in this class; it is public and static, so it can be
     * assigned from outside.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    public static String getString5(Context context, String key) {
        // Arguments and their types are packed to match the String return type, and the cast below
        // relies on a supported result holding a String.
        PatchProxyResult result = PatchProxy.proxy(new Object[]{context, key}, null, changeQuickRedirect, true, 1475, new Class[]{Context.class, String.class}, String.class);
        if (result.isSupported) {
            return (String) result.result;
        }
        // The empty-string default covers both invalid input here and a missing key below, so
        // callers cannot tell the two apart.
        if (context == null || TextUtils.isEmpty(key)) {
            return "";
        }
        SharedPreferences preferences = getPreferences(context);
        return preferences.getString(key, "");
    }

    public static void saveString(Context context, String key, String value) {
        if (PatchProxy.proxy(new Object[]{context, key, value}, null, changeQuickRedirect, true, 1474, new Class[]{Context.class, String.class, String.class}, Void.TYPE).isSupported || context == null || TextUtils.isEmpty(key)) {
            return;
        }
        // The task performs the write, so it may finish after this method returns, and a
        // getString5 right afterwards may still see the old value.
        HyUtils.getExecutor().execute(new SavePrefStringTask(context, key, value));
    }

    public static long getLong5(Context context, String key) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{context, key}, null, changeQuickRedirect, true, 1477, new Class[]{Context.class, String.class}, Long.TYPE);
        if (result.isSupported) {
            return ((Long) result.result).longValue();
        }
        if (context == null || TextUtils.isEmpty(key)) {
            return 0L;
        }
        SharedPreferences preferences = getPreferences(context);
        // Zero is returned for an absent key as well as for invalid input, so a stored 0 looks the
        // same as nothing stored.
        return preferences.getLong(key, 0L);
    }

    public static void saveLong(Context context, String key, long value) {
        // new Long(value) boxes the primitive so it fits the Object array, while Long.TYPE in the
        // class array records it as a primitive long.
        if (PatchProxy.proxy(new Object[]{context, key, new Long(value)}, null, changeQuickRedirect, true, 1476, new Class[]{Context.class, String.class, Long.TYPE}, Void.TYPE).isSupported || context == null || TextUtils.isEmpty(key)) {
            return;
        }
        HyUtils.getExecutor().execute(new SavePrefLongTask(context, key, value));
    }

    public static int getInt5(Context context, String key) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{context, key}, null, changeQuickRedirect, true, 1479, new Class[]{Context.class, String.class}, Integer.TYPE);
        if (result.isSupported) {
            return ((Integer) result.result).intValue();
        }
        if (context == null || TextUtils.isEmpty(key)) {
            return 0;
        }
        SharedPreferences preferences = getPreferences(context);
        return preferences.getInt(key, 0);
    }

    public static void saveInt(Context context, String key, int value) {
        if (PatchProxy.proxy(new Object[]{context, key, new Integer(value)}, null, changeQuickRedirect, true, 1478, new Class[]{Context.class, String.class, Integer.TYPE}, Void.TYPE).isSupported || context == null || TextUtils.isEmpty(key)) {
            return;
        }
        HyUtils.getExecutor().execute(new SavePrefIntTask(context, key, value));
    }

    static SharedPreferences getPreferences(Context context) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{context}, null, changeQuickRedirect, true, 1480, new Class[]{Context.class}, SharedPreferences.class);
        if (result.isSupported) {
            return (SharedPreferences) result.result;
        }
        // Mode 4 is Context.MODE_MULTI_PROCESS, which asks Android to recheck the file on disk for
        // changes made by other processes.
        return context.getSharedPreferences("pref_sdk", 4);
    }
}
