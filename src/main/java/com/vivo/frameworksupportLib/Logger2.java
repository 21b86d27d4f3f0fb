/*
 * Static logger whose debug output follows a flag that init sets from the app's debuggable flag,
 * while error lines are always written.
 */
package com.vivo.frameworksupportLib;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/** Logger of the vivo framework support library: debug lines only for debuggable apps. */
public class Logger2 {
    /**
     * True by default, so debug lines are written until init runs; a null context leaves it
     * unchanged.
     */
    private static boolean sDebug = true;

    public static void init(Context context) {
        if (context != null) {
            sDebug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        }
    }

    public static void debug(String tag, String msg) {
        if (sDebug) {
            // String.valueOf turns a null message into the text "null".
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
