// Stand-in for the Xiaomi HyDJ payment SDK (com.xiaomi.hy.dj), which no registry serves.
package com.xiaomi.hy.dj.report;

import android.content.Context;

public class ReporterUtils {
    private static String sAppId;

    public static void init(Context context, String appId) {
        sAppId = appId;
    }

    public static String getAppId() {
        return sAppId;
    }
}
