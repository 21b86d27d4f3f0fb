// Stand-in for the Xiaomi MiLink long-connection SDK (com.mi.milink), which no registry serves.
package com.mi.milink.log;

import android.util.Log;

public class MiLinkLog {
    public static void e(String tag, String msg, Throwable tr, Object... args) {
        Log.e(tag, args == null || args.length == 0 ? msg : String.format(msg, args), tr);
    }

    public static void i(String tag, String msg, Object... args) {
        Log.i(tag, args == null || args.length == 0 ? msg : String.format(msg, args));
    }
}
