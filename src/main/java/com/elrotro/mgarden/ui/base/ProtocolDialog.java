/*
 * A dialog that shows the bundled page protocol/index.html in a WebView, sized to the screen
 * width. show sets the window width to 80% of the screen width in landscape and 90% otherwise, so
 * 1920×1080 gives 1536 and 1080×1920 gives 972. The WebView is found in onCreate, which runs
 * inside super.show on first display, so loadUrl has to come after that call.
 */
package com.elrotro.mgarden.ui.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebView;

import com.elrotro.appstore.ma.R;

public class ProtocolDialog extends Dialog {
    WebView webView;

    public ProtocolDialog(Context context) {
        super(context, R.style.CustomAlertDialog);
        setContentView(R.layout.dialog_protocol);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = findViewById(R.id.webView);
    }

    @Override
    public void show() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        if (getContext().getResources().getDisplayMetrics().widthPixels  > getContext().getResources().getDisplayMetrics().heightPixels) {
            params.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels*0.8f);
        }
        else {
            params.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels*0.9f);
        }
        getWindow().setAttributes(params);
        super.show();

        webView.loadUrl("file:///android_asset/protocol/index.html");
    }
}
