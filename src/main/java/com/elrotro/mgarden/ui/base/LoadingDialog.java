/*
 * A modal dialog showing a spinning indicator and a message, able to close itself after a delay.
 * showMessage shows the dialog, sets the text and reschedules dismissTask on a main-looper handler
 * shared by all instances. dismiss and cancel remove this instance's pending task. The views are
 * looked up in onCreate, which runs when the dialog is first shown, so showMessage shows before
 * setting text.
 */
package com.elrotro.mgarden.ui.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.github.ybq.android.spinkit.SpinKitView;
import com.github.ybq.android.spinkit.style.Circle;
import com.gyf.immersionbar.ImmersionBar;
import com.elrotro.appstore.ma.R;

public class LoadingDialog extends Dialog {

    /**
     * Shared by all instances; removeCallbacks with one instance's dismissTask leaves the tasks of
     * other instances queued.
     */
    static Handler mainHandler = new Handler(Looper.getMainLooper());
    TextView messageView;
    private SpinKitView spinKit;
    Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };
    boolean autoDismiss;
    int autoDismissDelay;

    public void setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
    }

    public LoadingDialog(Context context) {
        super(context, R.style.loadingDialog);
        // The immersion bar is set up only for Activity contexts, and any exception is ignored so
        // the dialog is still built.
        try {
            if (context instanceof Activity) {
                ImmersionBar.with((Activity) context, this).init();
            }
        }
        catch (Exception e) {

        }
        setContentView(R.layout.loading);
    }

    public LoadingDialog(Context context, boolean autoDismiss) {
        this(context);
        this.autoDismiss = autoDismiss;
    }

    /**
     * The delay is in milliseconds and is read by showMessage.
     */
    public LoadingDialog(Context context, boolean autoDismiss, int delay) {
        this(context);
        this.autoDismiss = autoDismiss;
        this.autoDismissDelay = delay;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        spinKit = findViewById(R.id.spin_kit);
        Circle circle = new Circle();
        spinKit.setIndeterminateDrawable(circle);
        messageView = findViewById(R.id.msg);
    }

    public void showMessage(CharSequence message) {
        super.show();
        messageView.setText(message);
        // Removing the earlier task restarts the timer, so with delay 2000 the dialog closes two
        // seconds after the latest call; a delay of 0 or less becomes 10 ms.
        mainHandler.removeCallbacks(dismissTask);
        if (autoDismiss) {
            mainHandler.postDelayed(dismissTask, autoDismissDelay>0?autoDismissDelay:10l);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // A task still queued after a manual close is removed, so it cannot close a later showing.
        mainHandler.removeCallbacks(dismissTask);
    }

    @Override
    public void cancel() {
        super.cancel();
        mainHandler.removeCallbacks(dismissTask);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true on back key-down skips the dialog's own back handling, so back does not
        // close it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
