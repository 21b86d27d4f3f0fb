package com.elrotro.appstore.pb.ui.h5;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * The page-to-app bridge of the H5 pages: the page can log through the app and ask for
 * Android permissions; the answer is given back by calling the page's named callback.
 */
public class JsBridge {

    public static final String NAME = "JsBridge";

    /** Asks the user for permissions (the fragment shows the system request). */
    public interface PermissionRequester {
        void request(String[] permissions, Runnable onGranted, Runnable onDenied);
    }

    /** Where the page's log lines go. */
    public interface JsLogger {
        void info(String tag, String message);

        void error(String tag, String message);
    }

    private final Context context;
    private WebView webView;
    private final PermissionRequester permissionRequester;
    private final JsLogger logger;

    public JsBridge(Context context, WebView webView, PermissionRequester permissionRequester, JsLogger logger) {
        this.context = context;
        this.webView = webView;
        this.permissionRequester = permissionRequester;
        this.logger = logger;
        webView.addJavascriptInterface(this, NAME);
    }

    @JavascriptInterface
    public void log(String message) {
        if (logger != null) {
            logger.info(NAME, message);
        }
    }

    @JavascriptInterface
    public void logError(String message) {
        if (logger != null) {
            logger.error(NAME, message);
        }
    }

    /** Asks for a permission; the page's function named by callback gets true or false. */
    @JavascriptInterface
    public void requestPermission(String permission, final String callback) {
        if (permissionRequester == null || webView == null) {
            return;
        }
        final WebView view = webView;
        view.post(new Runnable() {
            @Override
            public void run() {
                permissionRequester.request(new String[]{permission}, new Runnable() {
                    @Override
                    public void run() {
                        answer(view, callback, true);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        answer(view, callback, false);
                    }
                });
            }
        });
    }

    private static void answer(WebView view, String callback, boolean granted) {
        if (callback != null && callback.matches("[A-Za-z_$][\\w$.]*")) {
            view.evaluateJavascript(callback + "(" + granted + ")", null);
        }
    }

    public void close() {
        if (webView != null) {
            webView.removeJavascriptInterface(NAME);
            webView = null;
        }
    }
}
