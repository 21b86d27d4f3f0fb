/*
 * Shows short text messages as a centered toast built from a custom layout, keeping only the
 * latest one on screen by cancelling the previous toast held in a shared static field.
 */
package com.elrotro.mgarden.utils;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elrotro.mgarden.MGardenApplication;

public class ToastUtils {
    private static Toast toast;

    /**
     * Resolves a string resource from the application instance and passes it to showToast, and a
     * bad resource id is caught and printed, not thrown.
     */
    public static void showToastRes(final int res) {
        try {
            String content = MGardenApplication.instance.getString(res);
            showToast(content);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showToast(final CharSequence content) {
        try {
            // Null or empty text shows nothing and leaves any current toast in place.
            if (!TextUtils.isEmpty(content)) {
                if (toast != null) {
                    toast.cancel();
                }
                toast = new Toast(MGardenApplication.instance);
                View inflate = View.inflate(MGardenApplication.instance, com.elrotro.appstore.ma.R.layout.layout_toast, null);
                TextView t = inflate.findViewById(com.elrotro.appstore.ma.R.id.content);
                t.setText(content);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.setView(inflate);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
