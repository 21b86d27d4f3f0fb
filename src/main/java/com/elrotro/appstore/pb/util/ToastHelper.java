package com.elrotro.appstore.pb.util;

/**
 * Toasts for the host app's pages that reach the picture-book toasts.
 */
public class ToastHelper {

    private ToastHelper() {
    }

    public static void showToast(CharSequence msg) {
        ToastUtils.showToast(msg);
    }
}
