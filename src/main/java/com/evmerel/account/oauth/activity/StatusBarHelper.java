/*
 * Makes an activity's status bar transparent and lets the window lay out into the overscan area,
 * on API 21 and up only. Any failure is swallowed; because the method lookup comes after the
 * overscan flag, a failed lookup leaves only that flag applied.
 */
package com.evmerel.account.oauth.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Method;

public class StatusBarHelper {

    public static void applyFullScreen(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_OVERSCAN);
                Method method = Window.class.getDeclaredMethod("setStatusBarColor", Integer.TYPE);
                method.setAccessible(true);
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                method.invoke(activity.getWindow(), Color.TRANSPARENT);
            } catch (Exception localException1) {
            }
        }


    }
}
