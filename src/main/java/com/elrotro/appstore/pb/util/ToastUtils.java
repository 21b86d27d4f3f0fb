/*
 * Shows short toast messages from any thread. Calls made off the main thread are posted to a
 * Handler on the main looper. The static toast field holds the last toast shown, and each new
 * message cancels it, so messages replace each other instead of queuing.
 */
package com.elrotro.appstore.pb.util;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.elrotro.appstore.app.AppContext;

/**
 * Short toasts of the picture-book app, shown on the main thread.
 */
public class ToastUtils {

    private static Toast toast;

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ToastUtils() {
    }

    public static void showToast(final CharSequence msg) {
        // An empty or null message is dropped without any toast, and so is every message while the
        // application context is not yet set.
        if (TextUtils.isEmpty(msg) || AppContext.context == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showToastNow(msg);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    showToastNow(msg);
                }
            });
        }
    }

    private static void showToastNow(CharSequence msg) {
        // Cancelling the held toast before making a new one lets the new message appear at once
        // instead of waiting for the old one to time out.
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(AppContext.context, msg, Toast.LENGTH_SHORT);
        toast.show();
    }
}
