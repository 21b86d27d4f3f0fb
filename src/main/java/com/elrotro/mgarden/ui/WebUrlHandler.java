package com.elrotro.mgarden.ui;

import android.net.Uri;
import android.webkit.WebView;

import com.elrotro.mgarden.ui.base.BaseActivity;

/**
 * A handler of links a web page opens (e.g. payment links); answers true when it took the link.
 */
public interface WebUrlHandler {
    boolean shouldOverrideUrlLoading(BaseActivity activity, WebView view, Uri url);
}
