/*
 * Builds a full-screen login dialog that signs a user in with phone number and password. Text
 * watchers keep the login button enabled only while the phone has 11 characters starting with '1'
 * and the password has at least six. A tap on the button passes the agreement check and the digit
 * check, then posts the credentials asynchronously. While attached, the dialog observes
 * AutoChangeObservable and listens for a local broadcast carrying a new password. That broadcast
 * can queue a login that runs once the window regains focus, and a static flag stops a second
 * instance from showing while one is attached.
 */
package com.elrotro.mgarden.widget;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elrotro.appstore.ma.R;
import com.elrotro.mgarden.MGardenApplication;
import com.elrotro.mgarden.config.ApiUrls;
import com.elrotro.mgarden.config.AppConstants;
import com.elrotro.mgarden.bean.LoginResponseBean;
import com.elrotro.mgarden.net.ApiClient;
import com.elrotro.mgarden.net.JsonCallback;
import com.elrotro.mgarden.ui.CourseCenterActivity;
import com.elrotro.mgarden.utils.ToastUtils;
import com.elrotro.mgarden.utils.ad.AutoChangeObservable;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.atomic.AtomicBoolean;

public class PasswordLoginDialog extends BaseDialog implements TextWatcher, View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, Observer {
    private EditText passwordEdit;
    /**
     * Set by showLogin and not read anywhere in this class.
     */
    private boolean autoLogin;
    /**
     * Kept alongside phoneEdit; setPhone only copies it into the field when the field is empty, so
     * user input is never overwritten.
     */
    private String phone;

    private View clearPasswordButton;
    private AppCompatImageView loginButton;
    private EditText phoneEdit;
    private CheckBox passwordCheckBox;
    private View clearPhoneButton;
    private CheckBox agreeBox;
    private Activity activity;
    /**
     * Static, so it is shared by all instances: true from onAttachedToWindow until
     * onDetachedFromWindow, and show() does nothing while it is true.
     */
    private static AtomicBoolean attached = new AtomicBoolean(false);
    private BroadcastReceiver passwordReceiver;
    /**
     * Set by the password broadcast and consumed by the next window focus change, which clears it
     * whether or not a login was triggered.
     */
    final AtomicBoolean pendingLogin = new AtomicBoolean(false);
    private AppCompatTextView forgetPasswordButton;

    public void setPhone(String phone) {
        this.phone = phone;
        if (phoneEdit != null && phoneEdit.getText().length() == 0) {
            phoneEdit.setText(phone);
        }
    }

    public PasswordLoginDialog(Activity activity) {
        super(activity, R.style.LoginDialog);
        // Fills in the password set elsewhere and logs in once the dialog has focus again
        this.passwordReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // setText runs afterTextChanged synchronously, so the button's enabled state read
                // next already reflects the new password, and a login is queued only if the form
                // is now valid.
                CharSequence extraPassword = intent.getCharSequenceExtra("EXTRA_PASSWORD");
                if (extraPassword != null && passwordEdit != null) {
                    passwordEdit.setText(extraPassword);
                    pendingLogin.set(loginButton.isEnabled());
                }
            }
        };
        this.activity = activity;
        setContentView(R.layout.mt_layout_pw_login);

        this.clearPasswordButton = findViewById(R.id.mt_clean_pw_button);
        this.clearPhoneButton = findViewById(R.id.mt_clean_phone_button);
        this.loginButton = (AppCompatImageView) findViewById(R.id.mt_login_button);
        loginButton.setOnClickListener(this);
        this.passwordEdit = (EditText) findViewById(R.id.mt_pw_edit_text);
        this.phoneEdit = (EditText) findViewById(R.id.mt_phone_edit_text);
        this.passwordCheckBox = (CheckBox) findViewById(R.id.mt_pw_checkbox);
        passwordCheckBox.setOnCheckedChangeListener(this);
        // Applies the checkbox's starting state once, because the listener fires only on later
        // changes.
        onCheckedChanged(passwordCheckBox, passwordCheckBox.isChecked());
        forgetPasswordButton = (AppCompatTextView) findViewById(R.id.mt_forget_pw_button);
        forgetPasswordButton.setOnClickListener(this);
        findViewById(R.id.mt_back_button).setOnClickListener(this);

        this.passwordEdit.addTextChangedListener(this);
        this.phoneEdit.addTextChangedListener(this);
        setupAgreement();
        // Initialises the button image and the clear buttons for the empty fields, since no text
        // change has happened yet.
        afterTextChanged(passwordEdit.getText());

        this.clearPhoneButton.setOnClickListener(this::clearPhone);

        this.clearPasswordButton.setOnClickListener(this::clearPassword);
    }

    private void clearPhone(View v) {
        phoneEdit.setText("");
    }

    private void clearPassword(View v) {
        passwordEdit.setText("");
    }

    /**
     * Checked shows the password as plain text and unchecked masks it; the cursor is moved to the
     * end because swapping the transformation resets the selection.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (passwordEdit != null) {
            passwordEdit.setTransformationMethod(
                    isChecked ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
            passwordEdit.setSelection(passwordEdit.getText().length());
        }
    }

    // Only one instance may be shown at a time
    @Override
    public void show() {
        if (!attached.get())
            super.show();
    }

    /**
     * Does nothing for a null activity; if another instance is attached, the new dialog is built
     * but show() leaves it hidden.
     */
    public static void showLogin(Activity activity, String phone, boolean autoLogin) {
        if (activity == null)
            return;
        PasswordLoginDialog dialog = new PasswordLoginDialog(activity);
        dialog.setPhone(phone);
        dialog.autoLogin = autoLogin;
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.mt_back_button) {
            onBackPressed();
        } else if (id == R.id.mt_forget_pw_button) {
            // Forgot-password needs the same phone format as login: exactly 11 characters, first
            // one '1', all digits. For example 13800138000 passes, while 1380013800a fails in the
            // digit loop.
            final String notificationTitle = "手机号格式不正确";
            if (phoneEdit.getText().length() != 11 || phoneEdit.getText().charAt(0) != '1') {
                // An empty field gets a "please enter a phone number" message instead of the
                // format message.
                ToastUtils.showToast(phoneEdit.getText().length() == 0 ? "请输入手机号" : notificationTitle);
                if (!phoneEdit.hasFocus()) {
                    phoneEdit.requestFocus();
                }
                return;
            }
            // Starts at 1 because index 0 was already checked to be '1'.
            for (int i = 1; i < phoneEdit.getText().length(); i++) {
                if ('0' > phoneEdit.getText().charAt(i) || '9' < phoneEdit.getText().charAt(i)) {
                    ToastUtils.showToast(notificationTitle);
                    if (!phoneEdit.hasFocus()) {
                        phoneEdit.requestFocus();
                    }
                    return;
                }
            }
            PasswordResetDialog.showForPhone(activity, phoneEdit.getText().toString());
        } else if (id == R.id.mt_login_button) {
            // Login runs only with the agreement box ticked; otherwise checkAgreement shows a
            // toast and returns false.
            if (checkAgreement()) {
                login();
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable text) {
        // The length check runs before charAt(0), so an empty phone field short-circuits before
        // the index is read.
        boolean enabled = passwordEdit.getText().length() >= 6
                && phoneEdit.getText().length() == 11
                && '1' == phoneEdit.getText().charAt(0);
        loginButton.setEnabled(enabled);
        loginButton.setImageResource(enabled ? R.drawable.mt_btn_login : R.drawable.mt_btn_login_dis);

        // Each clear button is shown only while its field has text.
        clearPhoneButton.setVisibility(phoneEdit.getText().length() > 0 ? View.VISIBLE : View.GONE);
        clearPasswordButton.setVisibility(passwordEdit.getText().length() > 0 ? View.VISIBLE : View.GONE);
    }

    private boolean checkAgreement() {
        // Reads the checkbox again by id rather than through agreeBox; both refer to the same
        // view.
        CheckBox agreeCheckBox = (CheckBox) findViewById(R.id.mt_p_checkbox);
        if (!agreeCheckBox.isChecked()) {
            ToastUtils.showToast("请勾选协议！");
        }
        return agreeCheckBox.isChecked();
    }

    @Override
    protected void onStart() {
        super.onStart();
        final WindowManager.LayoutParams params = getWindow().getAttributes();
        // Stretches the window to the display's full pixel height and the parent's width, so the
        // dialog covers the screen whatever the theme sets.
        params.height = getContext().getResources().getDisplayMetrics().heightPixels;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
    }

    /**
     * Precondition: the phone field is non-empty, since charAt(0) is read before any length check;
     * the login button is only enabled with an 11-character phone.
     */
    public void login() {
        if (phoneEdit.getText().charAt(0) != '1') {
            ToastUtils.showToast("手机号格式不正确");
            return;
        }
        // Each character must lie between '0' and '9'; the first one outside that range shows a
        // toast and aborts before any request.
        for (int i = 0; i < phoneEdit.getText().length(); i++) {
            if ('0' <= phoneEdit.getText().charAt(i)) {
                if ('9' < phoneEdit.getText().charAt(i)) {
                    ToastUtils.showToast("手机号格式不正确");
                    return;
                }
            } else {
                ToastUtils.showToast("手机号格式不正确");
                return;
            }
        }
        showLoading("登录中...");
        final Map<String, String> params = new HashMap<>();
        params.put("phone", phoneEdit.getText().toString());
        params.put("password", passwordEdit.getText().toString());
        // The callback runs later; the params map is captured so the phone sent can be stored
        // after success.
        ApiClient.postAsync(ApiUrls.loginUrl, params, new JsonCallback<LoginResponseBean>(LoginResponseBean.class) {
            @Override
            public void onSuccess(LoginResponseBean response) {
                hideLoading();
                // The server's description is shown whether or not login succeeded; on a result
                // other than 1 the dialog stays open for another try.
                ToastUtils.showToast(response.getDescription());
                if (1 == response.getResult()) {
                    LoginDialog2.saveLoginRecord(2, params.get("phone"));
                    // commit() writes synchronously; this removes any record of a different login
                    // type, so this phone login is what was last used.
                    MGardenApplication.instance.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().remove("otherTypeLoginType").commit();
                    saveLoginInfo(response, 1);
                    // When the profile needs completing, the birthday dialog opens instead of
                    // notifying observers; otherwise the notification reaches update(), which also
                    // dismisses this dialog.
                    if (1 == response.getInfo().getNeedComplementInfo()) {
                        BirthdayDialog.show(getContext(), response);
                    } else {
                        AutoChangeObservable.getInstance().notifyObservers();
                    }
                    dismiss();
                }
            }

            @Override
            public void onNetworkError(IOException e) {
                // Network failures only hide the spinner; no message is shown and the input is
                // kept.
                hideLoading();
            }
        });
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is paired with the cleanup in onDetachedFromWindow, so the observer and
        // receiver live exactly as long as the window.
        attached.set(true);
        AutoChangeObservable.getInstance().addObserver(this);
        LocalBroadcastManager.getInstance(getContext())
                .registerReceiver(passwordReceiver, new IntentFilter(getContext().getPackageName() + ".ACTION_SET_PASSWORD_OK"));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus returns after the flow that set the password closes; routing through onClick
        // applies the agreement check before login.
        if (hasFocus && pendingLogin.get()) {
            onClick(loginButton);
        }
        pendingLogin.set(false);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached.set(false);
        AutoChangeObservable.getInstance().deleteObserver(this);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(passwordReceiver);
    }

    private void setupAgreement() {
        agreeBox = (CheckBox) findViewById(R.id.mt_p_checkbox);
        AppCompatTextView message = (AppCompatTextView) findViewById(R.id.mt_p_message);

        // When the app's package is not in the whitelist, one company name in the agreement text
        // is replaced with another before the links are built.
        if (!AgreementDialog2.whitelistedPackages.contains("com.elrotro.appstore.ma")) {
            message.setText(message.getText().toString().replaceAll("盐城麦博", "示例科技"));
        }

        SpannableString ss = new SpannableString(message.getText());
        linkifyPolicies(ss);

        message.setText(ss);
        // LinkMovementMethod is needed for ClickableSpan taps to reach onClick; a transparent
        // highlight avoids a tinted box when a link is pressed.
        message.setMovementMethod(LinkMovementMethod.getInstance());
        message.setHighlightColor(Color.TRANSPARENT);
    }

    // Turns every 《...》 title into a link to the matching policy page
    private void linkifyPolicies(SpannableString source) {
        // Holds the index of the most recent opening bracket, or -1; a later '《' replaces it, so
        // only the innermost title before a '》' is linked.
        int startIndex = -1;
        for (int i = 0; i < source.length(); i++) {
            char curr = source.charAt(i);
            if (curr == '《') {
                startIndex = i;
            } else if (curr == '》') {
                // A '》' with no open bracket is skipped; for "agree to 《A》 and 《B》" two spans
                // cover each title including both brackets.
                if (-1 != startIndex && startIndex < i) {
                    // endIndex is exclusive, so the closing bracket is included in the span.
                    int endIndex = i + 1;
                    String spanText = source.subSequence(startIndex, endIndex).toString();
                    source.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            // The title's text picks the page: privacy policy, third-party
                            // collection, child-privacy guide, and anything else falls back to the
                            // user agreement.
                            Uri uri = Uri.parse(spanText.contains("隐私政策") ? AppConstants.PRIVACY_URL
                                        : spanText.contains("第三方收集个人信息的情况") ? AppConstants.THIRD_PARTY_URL : spanText.contains("儿童隐私保护指引") ? AppConstants.CHILD_PROTECTION_URL : AppConstants.USER_AGREEMENT_URL);
                            if (AgreementDialog2.whitelistedPackages.contains("com.elrotro.appstore.ma")) {
                                // For whitelisted packages the page name without ".html" gets a
                                // suffix; for example .../privacy.html becomes
                                // .../privacy_<suffix>.html, and replaceAll changes every match of
                                // that name in the URL.
                                String title = uri.getLastPathSegment().replaceAll("\\.html", "");
                                uri = Uri.parse(uri.toString().replaceAll(title, String.format("%s%s", title, "_qiumai")));
                            }
                            // Fixed platform, version and app-name query parameters are appended
                            // to whichever page was chosen.
                            uri = uri.buildUpon()
                                    .appendQueryParameter("platForm", "android")
                                    .appendQueryParameter("version", "134")
                                    .appendQueryParameter("appNames", "com.elrotro.appstore.ma")
                                    .build();
                            CourseCenterActivity.launcher(activity, uri.toString(), CourseCenterActivity.class);
                        }
                    }, startIndex, endIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    source.setSpan(new ForegroundColorSpan(Color.parseColor("#5E8AA7")),
                            startIndex, endIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                // Resets after every closing bracket so a stray '》' later in the text cannot reuse
                // an old start.
                startIndex = -1;
            }
        }
    }

    /**
     * Any notification from AutoChangeObservable, including the one sent after a successful login,
     * closes this dialog.
     */
    @Override
    public void update(Observable o, Object arg) {
        dismiss();
    }
}
