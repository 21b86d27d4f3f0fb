/*
 * Collects a phone number and a four-digit verification code and posts them to a bind-phone
 * endpoint, along with the third-party login identity fields given to the constructor. The
 * send-code button is registered with the shared VerifyCodeCountdown only while the dialog is
 * started, so its countdown text follows the dialog's visible lifetime. A successful bind saves
 * login info, notifies AutoChangeObservable observers and dismisses. Closing without a bind falls
 * back to saving the login bean passed at construction, if there is one. The submitted flag links
 * the network callback to the dismiss listener.
 */
package com.elrotro.mgarden.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.elrotro.appstore.app.AppContext;
import com.elrotro.appstore.ma.R;
import com.elrotro.mgarden.bean.LoginResponseBean;
import com.elrotro.mgarden.net.ApiClient;
import com.elrotro.mgarden.net.JsonCallback;
import com.elrotro.mgarden.utils.SystemUtils2;
import com.elrotro.mgarden.utils.ToastUtils;
import com.elrotro.mgarden.utils.ad.AutoChangeObservable;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class BindPhoneDialog extends BaseDialog implements View.OnClickListener {

    private EditText phoneInput;
    private EditText codeInput;
    private String uid;
    private String openId;
    private String alias;
    private String avatar;
    /**
     * Set only after a successful bind, and before dismiss(), so onDismissed can tell a completed
     * bind from a plain close.
     */
    private boolean submitted;

    /**
     * Optional. When it is present and the dialog closes without a bind, it is saved through
     * saveLoginInfo with argument 3 instead.
     */
    private LoginResponseBean loginBean;

    public BindPhoneDialog(Context context, String uid, String openId, String alias, String avatar) {
        super(context, R.style.LoginDialog);
        submitted = false;
        this.uid = uid;
        this.openId = openId;
        this.alias = alias;
        this.avatar = avatar;
        setContentView(R.layout.dialog_bind_phone);
        findViewById(R.id.closeButton).setOnClickListener(this);
        findViewById(com.elrotro.xmct.R.id.button).setOnClickListener(this);
        // confirmButton is not declared in this class. It is the send-code button that
        // VerifyCodeCountdown disables and relabels during the countdown.
        confirmButton = (Button) findViewById(R.id.sendVcodeButton);
        confirmButton.setOnClickListener(this);
        phoneInput = (EditText) findViewById(R.id.phoneE);
        codeInput = (EditText) findViewById(R.id.vcodeE);
        setOnDismissListener(di -> onDismissed(di));
    }

    public BindPhoneDialog(Context context, String uid, String openId, String alias, String avatar, LoginResponseBean bean){
        this(context, uid, openId, alias, avatar);
        this.loginBean = bean;
    }

    private void onDismissed(DialogInterface dialog) {
        if (!submitted && loginBean != null) {
            saveLoginInfo(loginBean, 3);
            AutoChangeObservable.getInstance().notifyObservers();
        }
    }

    @Override
    public void setMessage(String msg) {
        super.setMessage(msg);
        // Only this exact message switches the content background; any other message keeps the
        // layout's default.
        if ("绑定手机免费获取2节课程".equalsIgnoreCase(msg)) {
            View container = findViewById(android.R.id.content);
            if (container != null) {
                container.setBackgroundResource(R.drawable.mbk_bg_login);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The button is registered on start and unregistered on stop, so the shared countdown
        // stops holding it while the dialog is stopped. removeView also prunes cleared references.
        VerifyCodeCountdown.getInstance().addView(confirmButton);
    }

    @Override
    protected void onStop() {
        super.onStop();
        VerifyCodeCountdown.getInstance().removeView(confirmButton);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.sendVcodeButton) {
            // Sends the raw phone field text. Length rules are checked only on submit, not here.
            sendVerifyCode(phoneInput.getText().toString());
        } else if (id == com.elrotro.xmct.R.id.button) {
            dismissDialog();
        } else if (id == R.id.closeButton) {
            dismiss();
        }
    }

    /**
     * Despite the name, the dialog closes only after a successful server response. Any local
     * validation failure shows a toast and returns with the dialog still open.
     */
    void dismissDialog() {
        String phone = phoneInput.getText().toString();
        String vcode = codeInput.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast("输入手机号！");
            return;
        } else if (phone.length() != 11) {
            ToastUtils.showToast("手机号格式错误！");
            return;
        }
        if (TextUtils.isEmpty(vcode)) {
            ToastUtils.showToast("输入验证码！");
            return;
        } else if (vcode.length() != 4) {
            ToastUtils.showToast("验证码格式错误！");
            return;
        }

        showLoading("绑定手机...");
        Map<String, String> args = new HashMap<>();
        args.put("user.phone", phone);
        args.put("user.verificationCode", vcode);
        // Null identity fields are sent as empty strings, so every key is present in each request.
        args.put("user.uid", uid == null ? "" : uid);
        args.put("openId", openId == null ? "" : openId);
        // Maps the build channel to thirdPath: one channel name gives "3", another gives "5", and
        // every other channel gives "1".
        args.put("thirdPath", SystemUtils2.getChannel(AppContext.context).equalsIgnoreCase("huawei") ? "3" : (SystemUtils2.getChannel(AppContext.context).equalsIgnoreCase("xiaomico") ? "5" : "1"));
        args.put("alias", alias == null ? "" : alias);
        args.put("avatar", avatar == null ? "" : avatar);
        ApiClient.postAsync("https://api.kidsgarden.example:443/app_market/userAction_bindPhone.do", args, new JsonCallback<LoginResponseBean>(LoginResponseBean.class) {
            @Override
            public void onSuccess(LoginResponseBean bean) {
                hideLoading();
                if (1 == bean.getResult()) {
                    // When the server asks for more profile info, the login is saved only in the
                    // process named after the app package. The baby-info dialog opens either way,
                    // on the unwrapped base context, and the cast requires the dialog context to
                    // be a ContextThemeWrapper.
                    if (1 == bean.getInfo().getNeedComplementInfo()) {
                        if(TextUtils.equals("com.elrotro.appstore.ma",
                                SystemUtils2.getProcessName(BindPhoneDialog.this.getContext()))){
                            saveLoginInfo(bean, 4);
                        }
                        new BabyInfoDialog(((ContextThemeWrapper)BindPhoneDialog.this.getContext()).getBaseContext(), bean).show();
                    }else{
                        saveLoginInfo(bean, 4);
                    }

                    AutoChangeObservable.getInstance().notifyObservers();

                    ToastUtils.showToast("绑定成功！");
                    // Set before dismiss() so the dismiss listener sees it and skips the fallback
                    // save with argument 3.
                    submitted = true;
                    dismiss();

                } else {
                    // A non-1 result keeps the dialog open and shows the server's description.
                    ToastUtils.showToast(bean.getDescription());
                }
            }

            @Override
            public void onNetworkError(IOException e) {
                // A network failure only clears the loading indicator; no message is shown and the
                // dialog stays open for another try.
                hideLoading();
            }
        });
    }
}
