/*
 * Static wrapper over Log in which only debug lines depend on the public DEBUG flag. Info, warning
 * and error lines are always written, and null messages print as "null".
 */
package com.vivo.utils;

import android.util.Log;

/** Log wrapper of the vivo account library. */
public class VLog {
    /**
     * Public and mutable, so any caller can switch debug output; it starts on.
     */
    public static boolean DEBUG = true;

    public static void d(String tag, String msg) {
        if (DEBUG) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }
}
