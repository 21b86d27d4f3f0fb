/*
 * Shows a form with two password fields whose submit behavior depends on PasswordMode. FORGET_PWD
 * and MODIFY_PWD require both entries to match, then post a reset using the phone and code stored
 * in ForgetPasswordDialog's statics, so that dialog's Next step must have run first. SET_PWD posts
 * a single password for the logged-in UserInfo by uid and token, then records hasPassword in
 * preferences and in memory and notifies observers. Closing returns to a ForgetPasswordDialog for
 * the two reset modes.
 */
package com.elrotro.mgarden.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.elrotro.appstore.ma.R;
import com.elrotro.appstore.app.AppContext;
import com.elrotro.mgarden.bean.BResponceBean;
import com.elrotro.mgarden.net.ApiClient;
import com.elrotro.mgarden.net.JsonCallback;
import com.elrotro.mgarden.utils.ToastUtils;
import com.elrotro.mgarden.utils.ad.AutoChangeObservable;
import com.elrotro.mgarden.utils.netutils.UserInfo;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class PasswordDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Fixed at construction; it picks the close behavior, the validation and the endpoint.
     */
    private PasswordMode mode;
    private final EditText password2Edit;
    private Button confirmButton3;
    private final EditText password1Edit;

    public PasswordDialog(final Context context, final PasswordMode mode) {
        super(context, R.style.LoginDialog);
        this.mode = mode;
        setContentView(R.layout.dialog_forget_password2);
        findViewById(R.id.closeButton).setOnClickListener(this);

        confirmButton3 = (Button) findViewById(com.elrotro.xmct.R.id.button);
        confirmButton3.setOnClickListener(this);

        password1Edit = (EditText) findViewById(R.id.password1);
        password2Edit = (EditText) findViewById(R.id.password2);

        if (mode == PasswordMode.SET_PWD) {
            setMessage("您是首次登录 请完善账户信息");
        }

        // Only the first password field drives the confirm button.
        password1Edit.addTextChangedListener(createInputWatcher(confirmButton3));
    }

    @Override
    public void onClick(final View v) {
        int id = v.getId();
        if (id == com.elrotro.xmct.R.id.button) {
            dismissDialog();
        } else if (id == R.id.closeButton) {
            // Close goes back to the code-entry step. SET_PWD only dismisses.
            if (mode == PasswordMode.FORGET_PWD) {
                ForgetPasswordDialog dialog = new ForgetPasswordDialog(((ContextThemeWrapper) getContext()).getBaseContext());
                dialog.setMessage("重新设置密码");
                // This is always true inside this branch, so cancelling that ForgetPasswordDialog
                // reopens the login.
                dialog.setAutoDismiss(mode == PasswordMode.FORGET_PWD);
                dialog.show();
            } else if (mode == PasswordMode.MODIFY_PWD) {
                // The three-argument form locks the phone field when the static phone is
                // non-empty.
                ForgetPasswordDialog dialog = new ForgetPasswordDialog(((ContextThemeWrapper) getContext()).getBaseContext(), ForgetPasswordDialog.phoneNumber, ForgetPasswordDialog.ResetFlow.MODIFY_PWD);
                dialog.setAutoDismiss(false);
                dialog.setMessage("重新设置密码");
                dialog.show();
            }
            dismiss();
        }
    }

    public enum PasswordMode {
        FORGET_PWD,
        SET_PWD,
        MODIFY_PWD
    }

    void dismissDialog() {
        String password1 = password1Edit.getText()
                .toString();
        String password2 = password2Edit.getText()
                .toString();
        // The 6-character minimum applies in every mode. SET_PWD never looks at the second field.
        if (password1.length() < 6) {
            ToastUtils.showToast("密码太短");
            password1Edit.requestFocus();
            return;
        }

        if (mode == PasswordMode.FORGET_PWD || mode == PasswordMode.MODIFY_PWD) {
            if (!password1.equals(password2)) {
                ToastUtils.showToast("两次输入的密码不一致");
                password2Edit.requestFocus();
                return;
            }
            // Read at submit time. They hold whatever ForgetPasswordDialog last stored and may be
            // null after a cancel there.
            final String phoneNumber = ForgetPasswordDialog.phoneNumber;
            final String verifyCode = ForgetPasswordDialog.verifyCode;

            showLoading("重新设置密码...");

            Map<String, String> map = new HashMap<>();
            map.put("user.phone", phoneNumber);
            map.put("user.verificationCode", verifyCode);
            // password2 is sent, which at this point equals password1.
            map.put("user.password", password2);

            ApiClient.postAsync("https://www.garden-app.example:443/app_market/userAction_getBackPwd.do", map, new JsonCallback<BResponceBean>(BResponceBean.class) {

                @Override
                public void onSuccess(BResponceBean bean) {
                    hideLoading();
                    if (1 == bean.getResult()) {
                        ToastUtils.showToast("密码重置成功！");
                        // Only FORGET_PWD moves on to the password login; MODIFY_PWD just closes.
                        if (mode == PasswordMode.FORGET_PWD) {
                            LoginDialog dialog = new LoginDialog(((ContextThemeWrapper) getContext()).getBaseContext(), LoginDialog.LoginMode.PASSWORD);
                            if (!TextUtils.isEmpty(LoginDialog.lastPhoneHint)) {
                                dialog.setHintTitle(LoginDialog.lastPhoneHint);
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
                    hideLoading();
                }
            });
        } else if (mode == PasswordMode.SET_PWD) {
            showLoading("设置密码...");
            Map<String, String> map = new HashMap<>();
            // SET_PWD requires UserInfo.get() to be non-null.
            map.put("uid", UserInfo.get().getUid());
            map.put("token", UserInfo.get().getToken());
            map.put("password", password1);

            ApiClient.postAsync("https://www.garden-app.example:443/app_market/userAction_setPassword.do", map, new JsonCallback<BResponceBean>(BResponceBean.class) {

                @Override
                public void onSuccess(BResponceBean bean) {
                    hideLoading();
                    if (1 == bean.getResult()) {
                        ToastUtils.showToast("设置密码成功！");
                        try {
                            // Any failure writing the preference is ignored, so the in-memory flag
                            // and the dismiss below still happen.
                            AppContext.appContext.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putBoolean("hasPassword", true).apply();
                        } catch (Exception e) {
                        }
                        UserInfo.get().setHasPassword(true);
                        // Observers are notified only after the flag is set, so they read
                        // hasPassword as true.
                        AutoChangeObservable.getInstance().notifyObservers();
                        dismiss();
                    } else {
                        ToastUtils.showToast(bean.getDescription());
                    }
                }

                @Override
                public void onNetworkError(IOException e) {
                    hideLoading();
                }
            });
        }
    }
}
