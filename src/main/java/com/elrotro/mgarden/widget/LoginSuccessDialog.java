/*
 * Shows a login-success dialog whose confirm and close images both dismiss it; the constructor
 * inflates the layout and wires both images to onClick.
 */
package com.elrotro.mgarden.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.elrotro.appstore.ma.R;

public class LoginSuccessDialog extends BaseDialog implements View.OnClickListener {

    private ImageView confirmButton2;
    private ImageView closeButton;

    public LoginSuccessDialog(Context context) {
        super(context, R.style.LoginDialog);
        // The layout must be set before the findViewById calls, or they return null and attaching
        // the listeners fails.
        setContentView(R.layout.dialog_buy_login_success);
        confirmButton2 = (ImageView) findViewById(R.id.img_confirm);
        confirmButton2.setOnClickListener(this);
        closeButton = (ImageView) findViewById(R.id.img_dialog_close);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_confirm:
            case R.id.img_dialog_close:
                dismiss();
                break;
            default:
                break;
        }
    }
}
