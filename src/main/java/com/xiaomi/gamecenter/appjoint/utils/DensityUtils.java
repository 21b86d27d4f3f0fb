package com.xiaomi.gamecenter.appjoint.utils;

import android.content.Context;

/** Density helpers of the SDK's dialogs. */
public class DensityUtils {
    /** Corner radius of the activity-window pictures: 8dp. */
    public static int getCornerRadius(Context context) {
        return (int) (8 * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
