/*
 * Shows short toasts with a custom layout from any thread, replacing any toast still on screen. On
 * the main thread the toast appears at once; from other threads the message is passed to the main
 * thread through an RxJava observable. It relies on AppConfig.application, so AppConfig.init must
 * have run first.
 */
package com.elrotro.appstore.mhr.util;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.TextView;
import android.widget.Toast;

import com.elrotro.appstore.mhr.AppConfig;
import com.elrotro.appstore.mhr.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class ToastUtils {
    /**
     * Only the latest toast is kept. It is cancelled before a new one is made, so messages replace
     * each other instead of queueing.
     */
    private static Toast toast;

    private ToastUtils() {
    }

    private static void showToastNow(String msg) {
        if (toast != null) {
            toast.cancel();
        }

        toast = new Toast(AppConfig.application);

        TextView textView = (TextView) LayoutInflater.from(AppConfig.application)
                .inflate(R.layout.mhr_layout_toast, null, false);
        toast.setView(textView);
        toast.setDuration(Toast.LENGTH_SHORT);

        textView.setText(msg);
        toast.show();
    }

    public static void showToast(final String msg) {
        // Null or empty messages are ignored.
        if (!TextUtils.isEmpty(msg)) {
            if (AppHelper.isMainThread()) {
                showToastNow(msg);
            } else {
                Observable.just(msg)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(m -> showToastOnMainThread(m));
            }
        }
    }

    private static void showToastOnMainThread(String msg) throws Exception {
        ToastUtils.showToastNow(msg);
    }
}
