/*
 * Drives a full-screen dialog that resets the password for a phone number and then signs the user
 * in with the new password. Code requests (SMS or voice) go through a shared VerifyCodeCountdown
 * singleton, which throttles requests and updates this dialog's buttons and tips text while the
 * dialog is registered with it. The phone must be set before show(), because onCreate immediately
 * requests an SMS code for it. Typing in either field recomputes whether the save button is
 * enabled. Saving checks the agreement box and the password pattern, posts the reset, and on
 * success calls login(), which stores the session and dismisses the dialog.
 */
package com.elrotro.mgarden.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.elrotro.appstore.ma.R;
import com.elrotro.mgarden.MGardenApplication;
import com.elrotro.mgarden.config.ApiUrls;
import com.elrotro.mgarden.config.AppConstants;
import com.elrotro.mgarden.bean.BResponceBean;
import com.elrotro.mgarden.bean.LoginResponseBean;
import com.elrotro.mgarden.net.ApiClient;
import com.elrotro.mgarden.net.JsonCallback;
import com.elrotro.mgarden.ui.CourseCenterActivity;
import com.elrotro.mgarden.utils.ToastUtils;
import com.elrotro.mgarden.utils.ad.AutoChangeObservable;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

/**
 * The dialog is its own listener for clicks, edits in both text fields and the show-password
 * checkbox.
 */
public class PasswordResetDialog extends BaseDialog implements TextWatcher, View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    // True while any instance is attached to a window; used to avoid showing a second dialog
    private static AtomicBoolean attached = new AtomicBoolean(false);
    private Activity activity;
    /**
     * Read by every request; showForPhone only passes values that are exactly 11 characters long.
     */
    private String phone;
    private AppCompatTextView tipsText;
    private View clearButton;
    private EditText codeEdit;
    private EditText passwordEdit;
    private CheckBox showPasswordCheckBox;
    private AppCompatImageView saveButton;
    private AppCompatTextView audioCodeButton;
    private AppCompatButton sendCodeButton;
    private CheckBox agreementCheckBox;

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public PasswordResetDialog(Activity activity) {
        super(activity, R.style.LoginDialog);
        this.activity = activity;
        setContentView(R.layout.mt_layout_set_pw);
        tipsText = findViewById(R.id.mt_vc_tips);
        clearButton = findViewById(R.id.mt_clean_pw_button);
        audioCodeButton = findViewById(R.id.mt_send_audio_vc_button);
        audioCodeButton.setOnClickListener(this);
        findViewById(R.id.mt_back_button).setOnClickListener(this);
        sendCodeButton = findViewById(R.id.mt_send_vc_button);
        sendCodeButton.setOnClickListener(this);
        codeEdit = findViewById(R.id.mt_vc_edit_text);
        passwordEdit = findViewById(R.id.mt_pw_edit_text);
        showPasswordCheckBox = findViewById(R.id.mt_pw_checkbox);
        showPasswordCheckBox.setOnCheckedChangeListener(this);
        // Calls the handler once so the password field's masking matches the checkbox's initial
        // state; passwordEdit is already assigned, so the null guard does not stop it.
        onCheckedChanged(showPasswordCheckBox, showPasswordCheckBox.isChecked());
        codeEdit.addTextChangedListener(this);
        passwordEdit.addTextChangedListener(this);
        saveButton = findViewById(R.id.mt_save_pw_button);
        saveButton.setOnClickListener(this);

        // The clear button appears only while the password is non-empty; afterTextChanged keeps
        // this up to date afterwards.
        clearButton.setVisibility(passwordEdit.getText().length() > 0 ? View.VISIBLE : View.GONE);

        clearButton.setOnClickListener(this::clearPassword);
        setupAgreementText();
        // Registers the three views with the singleton countdown so it can update them; the
        // dismiss listener below removes them again, so the singleton does not keep updating views
        // of a closed dialog.
        VerifyCodeCountdown.getInstance().addView(sendCodeButton);
        VerifyCodeCountdown.getInstance().addView(audioCodeButton);
        VerifyCodeCountdown.getInstance().addView(tipsText);
        setOnDismissListener(this::unregisterViews);
        // When the dialog is reopened while a countdown is still running, the send button stays
        // disabled.
        sendCodeButton.setEnabled(VerifyCodeCountdown.getInstance().isExpired());
        tipsText.setVisibility(View.INVISIBLE);
        audioCodeButton.setVisibility(View.VISIBLE);
        // Runs the text watcher once so the save button starts in the disabled state for empty
        // fields.
        afterTextChanged(passwordEdit.getText());
        String origin = audioCodeButton.getText().toString();
        // Looks for a full-width comma; if there is none, indexOf gives -1 and the span below
        // starts at 0, so the whole label is styled.
        int index = origin.indexOf("，");
        SpannableString spannable = new SpannableString(audioCodeButton.getText());
        // Styles the text after the comma as a link; the click itself is handled by the view's listener
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {

            }
        };
        // Styles the text from just after the comma to the end. For example, in a 10-character
        // label with the comma at index 4, the span covers [5, 10).
        spannable.setSpan(clickableSpan, index + 1, spannable.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(Color
                .parseColor("#1F5171")), index + 1, spannable.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        audioCodeButton.setText(spannable);
        // LinkMovementMethod lets the span receive touches, and the transparent highlight hides
        // the pressed-link background.
        audioCodeButton.setMovementMethod(LinkMovementMethod.getInstance());
        audioCodeButton.setHighlightColor(Color.TRANSPARENT);
        // An empty button text from the countdown gives the first-send label; otherwise the resend
        // label is shown.
        sendCodeButton.setText(TextUtils.isEmpty(VerifyCodeCountdown.getInstance().getButtonText()) ? "获取验证码" : "重新发送");
    }

    private void clearPassword(View v) {
        passwordEdit.setText("");
    }

    private void unregisterViews(DialogInterface dialog) {
        VerifyCodeCountdown.getInstance().removeView(sendCodeButton);
        VerifyCodeCountdown.getInstance().removeView(audioCodeButton);
        VerifyCodeCountdown.getInstance().removeView(tipsText);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached.set(true);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached.set(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Sets the window to the full display height and full width each time the dialog starts.
        int height = getContext().getResources().getDisplayMetrics().heightPixels;
        params.height = height;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs on the first show, so an SMS code is requested without a tap.
        sendVerificationCode();
    }

    public static void showForPhone(Activity activity, String phone) {
        // Only null and length are checked; the content of the phone string is not validated.
        if (null == activity || null == phone || 11 != phone.length()) {
            return;
        }
        PasswordResetDialog dialog = new PasswordResetDialog(activity);
        dialog.setPhone(phone);
        dialog.show();
    }

    private void sendVerificationCode() {
        // A new request is sent only when no countdown is running.
        if (VerifyCodeCountdown.getInstance().isExpired()) {
            // Starts the countdown in mode 0 before the request goes out, so repeated taps cannot
            // send twice. A result other than 1, or a network error, ends the countdown so the
            // user can retry at once.
            VerifyCodeCountdown.getInstance().start(0, phone);
            Map<String, String> params = new HashMap<>();
            params.put("phone", phone);
            ApiClient.postAsync(ApiUrls.verificationCodeUrl, params, new JsonCallback<BResponceBean>(BResponceBean.class) {
                @Override
                public void onSuccess(BResponceBean bResponceBean) {
                    ToastUtils.showToast(bResponceBean.getDescription());
                    if (1 != bResponceBean.getResult()) {
                        VerifyCodeCountdown.getInstance().expire();
                    }
                }

                @Override
                public void onNetworkError(IOException e) {
                    VerifyCodeCountdown.getInstance().expire();
                }
            });
        }
        // Unlike the voice variant, the tips text is refreshed even when no new request was sent.
        // Its first placeholder is filled from the current countdown mode and its second from
        // getButtonText.
        tipsText.setText(String.format("验证码已通过%s发送至\n%s", VerifyCodeCountdown.getInstance().getMode() == 0 ? "短信" : "语音", VerifyCodeCountdown.getInstance().getButtonText()));
        tipsText.setVisibility(View.VISIBLE);
        audioCodeButton.setVisibility(View.INVISIBLE);
    }

    private void sendAudioVerificationCode() {
        if (VerifyCodeCountdown.getInstance().isExpired()) {
            // Mode 1 marks the countdown as voice, which selects the voice wording in the tips
            // text.
            VerifyCodeCountdown.getInstance().start(1, phone);
            Map<String, String> params = new HashMap<>();
            params.put("phone", phone);
            ApiClient.postAsync(ApiUrls.sendVoiceCodeUrl, params, new JsonCallback<BResponceBean>(BResponceBean.class){
                @Override
                public void onSuccess(BResponceBean bResponceBean) {
                    ToastUtils.showToast(bResponceBean.getDescription());
                    if (1 != bResponceBean.getResult()){
                        VerifyCodeCountdown.getInstance().expire();
                    }
                }

                @Override
                public void onNetworkError(IOException e) {
                    VerifyCodeCountdown.getInstance().expire();
                }
            });
            tipsText.setText(String.format("验证码已通过%s发送至\n%s", VerifyCodeCountdown.getInstance().getMode() == 0 ? "短信" : "语音", VerifyCodeCountdown.getInstance().getButtonText()));
            tipsText.setVisibility(View.VISIBLE);
            audioCodeButton.setVisibility(View.INVISIBLE);
        } else {
            // While a countdown is running, the user gets a rate-limit toast and the tips text is
            // left unchanged.
            ToastUtils.showToast("操作频率过快，请稍后重试");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mt_send_vc_button:
                sendVerificationCode();
                break;
            case R.id.mt_send_audio_vc_button:
                sendAudioVerificationCode();
                break;
            case R.id.mt_save_pw_button:
                // isAgreementChecked shows its own toast when the box is unchecked, so nothing
                // else is needed here.
                if (isAgreementChecked()) {
                    resetPassword();
                }
                break;
            case R.id.mt_back_button:
                onBackPressed();
                break;
        }
    }

    private boolean isAgreementChecked() {
        // Looks the checkbox up again on each call and returns its state after the toast decision.
        CheckBox checkBox = findViewById(R.id.mt_p_checkbox);
        if (!checkBox.isChecked()) {
            ToastUtils.showToast("请勾选协议！");
        }
        return checkBox.isChecked();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void resetPassword() {
        // The password needs at least one lowercase letter, one uppercase letter and one digit,
        // and must be 6 to 16 characters of any kind, including spaces. "Abc123" passes; "abc123"
        // fails because it has no uppercase letter. This is stricter than the length-only rule
        // that enables the save button.
        if (!Pattern.matches("^(?=.*[a-z])(?=.*[A-Z])(?=.*\\d)[\\s\\S]{6,16}$", passwordEdit.getText().toString())) {
            ToastUtils.showToast("手机密码必须是6位以上，包含大小写字母和数字");
            return;
        }
        // Both callbacks hide the loading view, so it never stays up after a response or a network
        // error.
        showLoading("重新设置密码...");
        Map<String, String> params = new HashMap<>();
        // The reset request uses "user."-prefixed keys, unlike the plain "phone" key used for code
        // requests.
        params.put("user.phone", phone);
        params.put("user.verificationCode", codeEdit.getText().toString());
        params.put("user.password", passwordEdit.getText().toString());
        ApiClient.postAsync("https://www.garden.example:443/market/userAction_getBackPwd.do", params, new JsonCallback<BResponceBean>(BResponceBean.class) {
            @Override
            public void onSuccess(BResponceBean bResponceBean) {
                hideLoading();
                // A result of 1 leads straight into login with the password still in the field;
                // any other result shows the server's description.
                if (1 == bResponceBean.getResult()) {
                    login();
                } else {
                    ToastUtils.showToast(bResponceBean.getDescription());
                }
            }

            @Override
            public void onNetworkError(IOException e) {
                hideLoading();
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Returns early if the callback fires before the password field has been assigned.
        if (null == passwordEdit) {
            return;
        }
        // Checked shows the password as plain text; unchecked masks it.
        passwordEdit.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
        // Changing the transformation method resets the cursor, so it is moved back to the end of
        // the text.
        int cursor = passwordEdit.getText().length();
        passwordEdit.setSelection(cursor);

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Save is enabled only for a code of exactly 4 characters and a password of at least 6.
        // For example, code "123" with password "Abcdef1" stays disabled.
        boolean enable = codeEdit.getText().length() == 4 && passwordEdit.getText().length() >= 6;
        clearButton.setVisibility(passwordEdit.getText().length() > 0 ? View.VISIBLE : View.GONE);
        saveButton.setImageResource(enable ? R.drawable.mt_button_finish : R.drawable.mt_button_finish_dis);
        saveButton.setEnabled(enable);
    }

    private void setupAgreementText() {
        agreementCheckBox = findViewById(R.id.mt_p_checkbox);
        AppCompatTextView textView = findViewById(R.id.mt_p_message);
        // When the whitelist does not contain the package name, every match of one fixed company
        // string in the agreement text is replaced with another before the links are applied.
        if (!AgreementDialog2.whitelistedPackages.contains("com.elrotro.appstore.ma")) {
            String origin = textView.getText().toString();
            textView.setText(origin.replaceAll("甲方公司", "乙方公司"));
        }
        SpannableString spannable = new SpannableString(textView.getText());
        applyAgreementLinks(spannable);
        textView.setText(spannable);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(Color.TRANSPARENT);
    }

    // Turns every 《...》 title into a link to the matching agreement page
    private void applyAgreementLinks(SpannableString spannable) {
        int start = -1;
        // start holds the most recent opening bracket, so a second opening bracket replaces the
        // first. For example, "《A《B》" links only "《B》".
        for (int i = 0; i < spannable.length(); i++) {
            char c = spannable.charAt(i);
            if ('《' == c) {
                start = i;
            } else if ('》' == c) {
                // A closing bracket with no pending opening bracket is ignored and the scan state
                // is reset.
                if (-1 == start || start >= i) {
                    start = -1;
                    continue;
                }
                // The linked range includes both brackets, which is why it ends at i + 1.
                String link = spannable.subSequence(start, i + 1).toString();
                spannable.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        // Chooses the page by keywords in the bracketed title; any title without
                        // those keywords opens the user agreement.
                        Uri uri = Uri.parse(link.contains("隐私政策") ? AppConstants.PRIVACY_URL : link.contains("第三方收集个人信息的情况") ?
                                AppConstants.THIRD_PARTY_URL : link.contains("儿童隐私保护指引") ?
                                AppConstants.CHILD_PROTECTION_URL : AppConstants.USER_AGREEMENT_URL);
                        if (AgreementDialog2.whitelistedPackages.contains("com.elrotro.appstore.ma")) {
                            // For whitelisted apps, the last path segment without ".html" gets a
                            // fixed suffix appended. For example, ".../privacy.html" becomes
                            // ".../privacy<suffix>.html". replaceAll changes every occurrence of
                            // that segment in the URL and treats it as a regex.
                            String path = uri.getLastPathSegment().replaceAll("\\.html", "");
                            uri = Uri.parse(uri.toString().replaceAll(path, String.format("%s%s", path, "_qiumai")));
                        }
                        // Opens the page in CourseCenterActivity with fixed platform, version and
                        // app-name query parameters added.
                        CourseCenterActivity.launcher(activity,
                                uri.buildUpon().appendQueryParameter("platForm", "android")
                                        .appendQueryParameter("version", "134")
                                        .appendQueryParameter("appNames", "com.elrotro.appstore.ma").build().toString()
                                , CourseCenterActivity.class);
                    }
                }, start, i + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                spannable.setSpan(new ForegroundColorSpan(Color
                        .parseColor("#5E8AA7")), start, i + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                // Clears the pending opening bracket so the next title is matched from scratch.
                start = -1;
            }
        }
    }

    @Override
    public void show() {
        // Does nothing while any instance of this dialog is attached to a window, which prevents
        // stacked reset dialogs.
        if (attached.get()) {
            return;
        }
        super.show();
    }

    public void login() {
        // Signs in with the phone and the password still in the field. It is called after a
        // successful reset, and the loading view is hidden on both outcomes.
        showLoading("登录中...");
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("password", passwordEdit.getText().toString());
        ApiClient.postAsync(ApiUrls.loginUrl, params, new JsonCallback<LoginResponseBean>(LoginResponseBean.class) {
            @Override
            public void onSuccess(LoginResponseBean loginResponseBean) {
                hideLoading();
                if (1 == loginResponseBean.getResult()) {
                    // Records the login for the phone, clears the other-login-type setting
                    // synchronously with commit, and saves the returned session.
                    LoginDialog2.saveLoginRecord(2, params.get("phone"));
                    MGardenApplication.instance.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().remove("otherTypeLoginType").commit();
                    saveLoginInfo(loginResponseBean, 1);
                    // If the server asks for more profile info, the birthday dialog opens;
                    // otherwise observers are notified of the change.
                    if (1 == loginResponseBean.getInfo().getNeedComplementInfo()) {
                        BirthdayDialog.show(getContext(), loginResponseBean);
                    } else {
                        AutoChangeObservable.getInstance().notifyObservers();
                    }
                    // The dialog is dismissed only on success, but the server's description is
                    // shown as a toast in every case.
                    dismiss();
                }
                ToastUtils.showToast(loginResponseBean.getDescription());
            }

            @Override
            public void onNetworkError(IOException e) {
                hideLoading();
            }
        });
    }
}
