package com.elrotro.mgarden.ui;

import com.elrotro.mgarden.ui.h5.H5WebView;

/**
 * Shows an agreement page (user agreement, privacy policy, ...) linked from the login dialogs;
 * opened with {@code AgreeProtocolActivity.launcher(activity, url, AgreeProtocolActivity.class)}.
 * Closing it returns to the dialog.
 */
public class AgreeProtocolActivity extends H5WebView {
}
