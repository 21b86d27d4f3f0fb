// Stand-in for the Xiaomi game-center report library (com.wali.gamecenter.report), which no registry serves.
// Keeps the application context; reports go through the SDK's own ReporterUtils.
package com.wali.gamecenter.report;

import android.content.Context;

public class ReportManager {
    private static Context sContext;

    public static void Init(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getContext() {
        return sContext;
    }
}
