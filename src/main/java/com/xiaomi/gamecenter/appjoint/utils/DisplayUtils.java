/*
 * Converts dp to whole pixels, rounding by adding 0.5 before truncation (10dp at density 1.5 gives
 * 15), and reads the screen width.
 */
package com.xiaomi.gamecenter.appjoint.utils;

import android.content.Context;

public class DisplayUtils {
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
