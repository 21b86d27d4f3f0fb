package com.elrotro.mgarden.ui;

import com.elrotro.mgarden.ui.web.WebViewActivity;

/**
 * Web page shown over the game like a dialog (share pages, inner browser): a {@link WebViewActivity}
 * without pull-to-refresh and back button (WebViewActivity checks for this class), opened with the
 * page in the "url" extra.
 */
public class ShareDialogActivity extends WebViewActivity {
}
