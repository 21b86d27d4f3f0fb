/*
 * Converts dp and sp to whole pixels with the given context's display metrics, rounding to
 * nearest.
 */
package com.vivo.frameworksupportLib.util;

import android.content.Context;
import android.util.TypedValue;

/** dp/sp to pixel conversions. */
public class DimenUtil {
    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds positive values; e.g. 10dp at density 1.5 is 15.0,
        // giving 15, and 1dp at density 1.75 gives 2.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }

    public static int sp2px(Context context, float sp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }
}
