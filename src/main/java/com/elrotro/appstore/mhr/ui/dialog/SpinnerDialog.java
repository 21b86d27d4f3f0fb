/*
 * Shows a loading dialog built from a layout holding a SpinKitView spinner, and ignores taps
 * outside it and key presses.
 */
package com.elrotro.appstore.mhr.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;

import com.github.ybq.android.spinkit.SpinKitView;
import com.elrotro.appstore.mhr.R;

public class SpinnerDialog extends Dialog{
    /**
     * Set once in the constructor, after the layout is inflated.
     */
    public SpinKitView spinner;
    public SpinnerDialog(Context context) {
        super(context, R.style.UpgradeDialogStyle);
        setContentView(R.layout.dialog_custom_layoutt);
        spinner = (SpinKitView) findViewById(R.id.SpinKitView);
        setCanceledOnTouchOutside(false);
    }
    @Override
    public void show() {
        super.show();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true for every key, so no key press reaches Dialog's default handling.
        return true;
    }
}
