/*
 * A modal loading indicator with a bouncing spinner and a message, which can close itself shortly
 * after it is shown. One main-thread Handler, shared by every instance, schedules the dismiss.
 * Each instance removes its own runnable on show, dismiss and cancel, so a dismiss that is still
 * pending is dropped.
 */
package com.elrotro.appstore.pb.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.github.ybq.android.spinkit.SpinKitView;
import com.github.ybq.android.spinkit.style.ThreeBounce;
import com.elrotro.appstore.config.R;

public class LoadingDialog extends Dialog {
    private SpinKitView spinKit;
    private TextView messageText;
    /**
     * Static, so every instance shares it; removeCallbacks drops only the runnable that is passed
     * in.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());
    private boolean autoDismiss;

    public void setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
    }

    public LoadingDialog(Context context) {
        super(context,R.style.myLoadingDialog);
        setContentView(R.layout.dialog_loading);
    }

    public LoadingDialog(Context context,boolean autoDismiss) {
        this(context);
        this.autoDismiss = autoDismiss;
    }

    /**
     * Runs during the first show, so spinKit and messageText stay null until then.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        spinKit = findViewById(R.id.spin_kit);
        ThreeBounce drawable = new ThreeBounce();
        spinKit.setIndeterminateDrawable(drawable);
        messageText = findViewById(R.id.msg);
    }

    /**
     * super.show() comes first because it triggers onCreate, which assigns messageText. Any
     * pending dismiss is removed before a new one is posted for 10 ms later.
     */
    public void showMessage(CharSequence message) {
        super.show();
        messageText.setText(message);
        handler.removeCallbacks(dismissRunnable);
        if (autoDismiss) {
            handler.postDelayed(dismissRunnable, 10);
        }
    }

    Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    @Override
    public void dismiss() {
        super.dismiss();
        handler.removeCallbacks(dismissRunnable);
    }

    @Override
    public void cancel() {
        super.cancel();
        handler.removeCallbacks(dismissRunnable);
    }

    /**
     * Consumes the back key so it cannot close the dialog; all other keys get the default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
