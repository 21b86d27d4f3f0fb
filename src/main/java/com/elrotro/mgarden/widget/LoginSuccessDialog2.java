/*
 * Shows a login-success dialog that the user cannot cancel. The close and cancel buttons just
 * dismiss it, while confirm restarts the app by launching Launcher in a new task and then killing
 * the current process. The broadcast receiver field triggers the same restart whenever it receives
 * an intent.
 */
package com.elrotro.mgarden.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.elrotro.appstore.ma.R;
import com.elrotro.mgarden.Launcher;

public class LoginSuccessDialog2 extends BaseDialog implements View.OnClickListener {

    public LoginSuccessDialog2(Context context) {
        super(context, R.style.LoginDialog);
        setContentView(R.layout.dialog_login_success);
        findViewById(R.id.img_close).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_confirm).setOnClickListener(this);
        // Back presses and outside taps are ignored, so the dialog only closes through one of its
        // three buttons.
        setCancelable(false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id==R.id.btn_cancel || id == R.id.img_close) {
            dismiss();
        }else if (id == R.id.btn_confirm) {
            restartApp();
        }
    }


    private void restartApp(){
        Intent intent = new Intent(getContext(), Launcher.class);
        // NEW_TASK lets startActivity succeed even when the dialog's context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);

        // The kill comes after the start request, so Launcher opens in a new process.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
    /**
     * Restarts on any intent it receives, without checking the action.
     */
    private BroadcastReceiver restartReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            restartApp();
        }
    };
}
