/*
 * Shows a message in a dialog sized to 85% of the screen height, which closes when its OK button
 * is pressed. Callers use showMessage for arbitrary text, or showLoggedOutDialog, which on
 * dismissal also clears a login flag held by OneKeyLoginDialog and runs an optional callback.
 */
package com.elrotro.mgarden.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatTextView;

import com.elrotro.appstore.ma.R;

public class TipsDialog extends Dialog implements View.OnClickListener {

    private AppCompatTextView messageText;

    public TipsDialog(Context context) {
        super(context, R.style.loadingDialog);
        setContentView(R.layout.my_dialog_tips);
        findViewById(R.id.OkButton).setOnClickListener(this);
        messageText = findViewById(R.id.mt_tips_message);
    }

    public void showMessage(final String tipsMsg) {
        show();
        messageText.setText(tipsMsg);
    }

    @Override
    public void show() {
        final WindowManager.LayoutParams attributes = getWindow().getAttributes();
        // Height follows the screen; width keeps the background's aspect ratio.
        attributes.height = (int) (getContext().getResources().getDisplayMetrics().heightPixels * 0.85f);
        // Multiplying before dividing keeps integer precision: a 1000-pixel screen gives height
        // 850 and width 850*840/587 = 1216.
        attributes.width = attributes.height * 840 / 587;
        getWindow().setAttributes(attributes);
        super.show();
    }

    public void showLoggedOutDialog(final Runnable onDissmiss) {
        show();
        messageText.setText("帐号被登出，请重新登录！");
        // The listener replaces any earlier one and fires on every dismissal, including the OK
        // button's.
        setOnDismissListener(dialog -> onLoggedOutDismissed(onDissmiss, dialog));
    }

    private static void onLoggedOutDismissed(Runnable onDissmiss, DialogInterface dialog) {
        OneKeyLoginDialog.loginFinished.set(false);
        // A null callback is allowed and skipped.
        if (onDissmiss != null) onDissmiss.run();
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
