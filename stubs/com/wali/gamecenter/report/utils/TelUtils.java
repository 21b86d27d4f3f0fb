// Stand-in for the Xiaomi game-center report library (com.wali.gamecenter.report), which no registry serves.
package com.wali.gamecenter.report.utils;

import android.content.Context;
import android.os.Build;

public class TelUtils {
    public static String get_device_agent_(Context context) {
        return Build.MANUFACTURER + "|" + Build.MODEL + "|" + Build.VERSION.RELEASE + "|" + Build.VERSION.SDK_INT;
    }
}
