/*
 * Holds the application context that the theme utilities use for resource lookups.
 */
package com.vivo.frameworksupportLib.util.theme;

import android.content.Context;

public abstract class BaseThemeUtil implements ThemeUtil {
    protected Context context;

    BaseThemeUtil(Context context) {
        this.context = context.getApplicationContext();
    }

}
