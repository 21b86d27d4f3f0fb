/*
 * Static helpers for drawing content under the status bar: one delegates full-screen setup to
 * StatusBarHelper, one enlarges a view to cover the bar, and one colours the bar and requests dark
 * icons. Below API 21 all three return without changing anything.
 */
package com.evmerel.account.oauth.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.vivo.utils.DeviceInfo;

import java.lang.reflect.Method;

public class StatusBarActivity extends Activity {

    public static void setStatusBarFullScreen(Activity activity) {
        StatusBarHelper.applyFullScreen(activity);
    }

    public static void setStatusBarViewLayout(View targetView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ViewGroup.LayoutParams layoutParams = targetView.getLayoutParams();
            targetView.setVisibility(View.VISIBLE);
            int statusBarHeight = DeviceInfo.getDeviceStatusBarHeight();
            // Example: a 48 px view with a 24 px status bar becomes 72 px with 24 px extra top
            // padding; MATCH_PARENT or WRAP_CONTENT, being negative, are replaced by the status
            // bar height alone.
            if (layoutParams.height > 0) {
                layoutParams.height += statusBarHeight;
            } else {
                layoutParams.height = statusBarHeight;
            }
            targetView.setPadding(targetView.getPaddingStart(), statusBarHeight + targetView.getPaddingTop(), targetView.getPaddingEnd(), targetView.getPaddingBottom());
        }
    }

    public static void setStatusBarColor(Context context, int color) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    ((Activity) context).getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
                Method method = Window.class.getDeclaredMethod("setStatusBarColor", Integer.TYPE);
                method.setAccessible(true);
                method.invoke(((Activity) context).getWindow(), color);
            } catch (Exception localException1) {
            }
        }
    }
}
