package com.elrotro.mgarden.ui;

import com.elrotro.mgarden.ui.h5.H5WebView;

/**
 * Details page of a message from the message center: the web page of the message, opened with
 * {@code MCDetailsActivity.launcher(context, url, MCDetailsActivity.class, showLoading)}.
 */
public class MCDetailsActivity extends H5WebView {
}
