/*
 * Handles a password reset from a phone number, a 4-digit verification code and a new password,
 * and posts them to the back-password endpoint. The static phoneNumber and verifyCode outlive each
 * dialog and are read by PasswordDialog, so values entered here carry into the next step. The
 * one-argument constructor prefills from those statics. The three-argument constructor takes a
 * fixed phone, locks the field when that phone is non-empty, marks the dialog prefilled and turns
 * off the return to login. The send button is registered with VerifyCodeCountdown between onStart
 * and onStop.
 */
package com.elrotro.mgarden.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.elrotro.appstore.ma.R;
import com.elrotro.mgarden.bean.BResponceBean;
import com.elrotro.mgarden.net.ApiClient;
import com.elrotro.mgarden.net.JsonCallback;
import com.elrotro.mgarden.utils.ToastUtils;
import com.elrotro.mgarden.utils.netutils.UserInfo;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ForgetPasswordDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Shared by every instance and by PasswordDialog. Next writes it; cancel clears it unless the
     * dialog is prefilled.
     */
    public static String phoneNumber;
    public static String verifyCode;
    /**
     * True only after the three-argument constructor. It keeps phoneNumber on cancel and stops
     * cancel from reopening the login dialog.
     */
    private boolean prefilled;
    private EditText phoneEdit;
    private EditText codeEdit;
    private EditText newCodeEdit;
    private Button nextButton;
    private Button sendButton;
    /**
     * Null when the one-argument constructor is used, so neither the FORGET_PWD nor the MODIFY_PWD
     * branch runs for such a dialog.
     */
    private ResetFlow source;
    /**
     * Cancel reopens the password login only when this is true and the dialog is not prefilled.
     */
    boolean autoDismiss = true;
    private boolean succeeded = false;

    public enum ResetFlow {
        FORGET_PWD,
        MODIFY_PWD
    }

    public ForgetPasswordDialog(Context context) {
        super(context, R.style.LoginDialog);
        setContentView(R.layout.dialog_forget_password1);
        findViewById(R.id.closeButton).setOnClickListener(this);
        findViewById(R.id.buttonCancel).setOnClickListener(this);
        nextButton = (Button) findViewById(R.id.buttonNext);
        nextButton.setOnClickListener(this);
        sendButton = (Button) findViewById(R.id.sendVcodeButton);
        sendButton.setOnClickListener(this);
        newCodeEdit = (EditText) findViewById(R.id.edt_new_code);
        phoneEdit = (EditText) findViewById(R.id.phoneE);
        codeEdit = (EditText) findViewById(R.id.vcodeE);
        phoneEdit.setText(phoneNumber);
        codeEdit.setText(verifyCode);
        // The send button is tied to the phone field and the next button to the new-password field
        // through createInputWatcher.
        phoneEdit.addTextChangedListener(createInputWatcher(sendButton));
        newCodeEdit.addTextChangedListener(createInputWatcher(nextButton));
    }


    public ForgetPasswordDialog(Context context, String phoneNumber, ResetFlow source) {
        super(context, R.style.LoginDialog);
        this.source = source;
        setContentView(R.layout.dialog_forget_password1);
        findViewById(R.id.closeButton).setOnClickListener(this);
        findViewById(R.id.buttonCancel).setOnClickListener(this);
        nextButton = (Button) findViewById(R.id.buttonNext);
        nextButton.setOnClickListener(this);
        sendButton = (Button) findViewById(R.id.sendVcodeButton);
        sendButton.setOnClickListener(this);
        phoneEdit = (EditText) findViewById(R.id.phoneE);
        codeEdit = (EditText) findViewById(R.id.vcodeE);
        newCodeEdit = (EditText) findViewById(R.id.edt_new_code);
        phoneEdit.setText(phoneNumber);
        codeEdit.setText(verifyCode);
        // A non-empty phone locks the field; an empty one leaves it editable.
        phoneEdit.setEnabled(phoneNumber.isEmpty());

        prefilled = true;
        autoDismiss = false;
        setMessage("重置密码");
        // A locked field never fires its watcher, so in that case the send button is enabled here
        // directly.
        if (phoneEdit.isEnabled()) {
            phoneEdit.addTextChangedListener(createInputWatcher(sendButton));
        } else {
            sendButton.setEnabled(true);
        }
        newCodeEdit.addTextChangedListener(createInputWatcher(nextButton));
    }

    public void setAutoDismiss(final boolean autoReturn) {
        this.autoDismiss = autoReturn;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The button stays registered with the shared countdown only while the dialog is started;
        // onStop removes it, so the two calls must stay paired.
        VerifyCodeCountdown.getInstance().addView(sendButton);
    }

    @Override
    protected void onStop() {
        super.onStop();
        VerifyCodeCountdown.getInstance().removeView(sendButton);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.closeButton:
            case R.id.buttonCancel:
                // verifyCode is always cleared on cancel, but phoneNumber is kept when the dialog
                // was opened with a fixed phone.
                if (!prefilled) {
                    phoneNumber = null;
                }
                verifyCode = null;
                if (autoDismiss && !prefilled) {
                    // The dialog's context is a theme wrapper, so the login dialog is built on the
                    // wrapped base context. The cast fails if the context is not a
                    // ContextThemeWrapper.
                    LoginDialog dialog = new LoginDialog(((ContextThemeWrapper) getContext()).getBaseContext(), LoginDialog.LoginMode.PASSWORD);
                    if (!TextUtils.isEmpty(LoginDialog.lastPhoneHint)) {
                        dialog.setHintTitle(LoginDialog.lastPhoneHint);
                    }
                    dialog.show();
                }
                dismiss();
                break;
            case R.id.buttonNext:
                // The statics are written before validation, so a rejected entry still stays in
                // them.
                phoneNumber = phoneEdit.getText().toString();
                verifyCode = codeEdit.getText().toString();
                if (TextUtils.isEmpty(phoneNumber)) {
                    ToastUtils.showToast("输入手机号！");
                    phoneEdit.requestFocus();
                    return;
                } else {
                    // Only the length is checked: exactly 11 characters for the phone and 4 for
                    // the code, with no digit check.
                    if (phoneNumber.length() != 11) {
                        ToastUtils.showToast("手机号格式错误！");
                        phoneEdit.requestFocus();
                        return;
                    }
                }
                if (TextUtils.isEmpty(verifyCode)) {
                    ToastUtils.showToast("输入验证码！");
                    codeEdit.requestFocus();
                    return;
                } else {
                    if (verifyCode.length() != 4) {
                        codeEdit.requestFocus();
                        ToastUtils.showToast("验证码格式错误！");
                        return;
                    }
                }
                dismissDialog();
                break;
            case R.id.sendVcodeButton:
                // This local shadows the static field, so sending a code does not update the
                // shared phoneNumber.
                final String phoneNumber = phoneEdit.getText().toString();
                sendVerifyCode(phoneNumber);
                break;
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (source == ResetFlow.MODIFY_PWD) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("SettingType", "PassWordChange");
            params.put("Success", succeeded);
        }
    }

    private void dismissDialog() {
        String password1 = newCodeEdit.getText()
                .toString();

        // The new password must be at least 6 characters; for example, "12345" is rejected and
        // focus returns to the field.
        if (password1.length() < 6) {

            ToastUtils.showToast("密码太短");
            newCodeEdit.requestFocus();
            return;
        }


        showLoading("重新设置密码...");

        Map<String, String> postStringMap = new HashMap<>();
        // These values come from the statics set by the Next branch just before this call.
        postStringMap.put("user.phone", phoneNumber);
        postStringMap.put("user.verificationCode", verifyCode);
        postStringMap.put("user.password", password1);

        ApiClient.postAsync("https://www.garden-app.example:443/app_market/userAction_getBackPwd.do", postStringMap, new JsonCallback<BResponceBean>(BResponceBean.class) {
            @Override
            public void onSuccess(BResponceBean bean) {
                hideLoading();
                if (1 == bean.getResult()) {
                    ToastUtils.showToast("密码重置成功！");
                    succeeded = true;
                    // Only FORGET_PWD reopens the password login after a reset. MODIFY_PWD and a
                    // null source simply dismiss.
                    if (source == ResetFlow.FORGET_PWD) {
                        LoginDialog dialog = new LoginDialog(((ContextThemeWrapper) getContext()).getBaseContext(), LoginDialog.LoginMode.PASSWORD);
                        if (!TextUtils.isEmpty(LoginDialog.lastPhoneHint)) {
                            dialog.setHintTitle(LoginDialog.lastPhoneHint);
                        }
                        // setStage(2) is applied only when a UserInfo exists and its phone begins
                        // with "8".
                        if (UserInfo.get() != null && UserInfo.get().getPhone().startsWith("8")) {
                            dialog.setStage(2);
                        }
                        dialog.show();
                    }
                    dismiss();
                } else {
                    ToastUtils.showToast(bean.getDescription());
                }
            }

            @Override
            public void onNetworkError(IOException e) {
                // A network failure clears the spinner, shows no message and keeps the dialog
                // open.
                hideLoading();
            }
        });

    }
}
