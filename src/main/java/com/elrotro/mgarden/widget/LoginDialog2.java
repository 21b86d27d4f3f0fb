/*
 * Runs the phone-number login dialog. It requests SMS or voice verification codes, logs in with
 * phone and code, or hands off to the channel's third-party login (Xiaomi SDK, Huawei helper, or
 * WeChat through ShareSDK) or to the password dialog. Each successful server login stores its
 * result in the "settings" preferences and opens BirthdayDialog when the response asks for more
 * info; otherwise it notifies AutoChangeObservable. It then dismisses. Attached dialogs observe
 * that same observable, so a notification closes them. The static flags and the
 * VerifyCodeCountdown singleton are shared by every instance: one blocks a second visible dialog,
 * one limits auto-login, and the countdown holds the resend cooldown.
 */
package com.elrotro.mgarden.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.huawei.hms.support.api.hwid.SignInHuaweiId;
import com.elrotro.appstore.ma.R;
import com.elrotro.mgarden.MGardenApplication;
import com.elrotro.mgarden.WXProxyLoginActivity;
import com.elrotro.mgarden.bean.BResponceBean;
import com.elrotro.mgarden.bean.LoginResponseBean;
import com.elrotro.mgarden.config.AgreementUrls;
import com.elrotro.mgarden.config.ApiUrls;
import com.elrotro.mgarden.net.ApiClient;
import com.elrotro.mgarden.net.HuaweiLoginHelper;
import com.elrotro.mgarden.net.JsonCallback;
import com.elrotro.mgarden.ui.CourseCenterActivity;
import com.elrotro.mgarden.ui.h5.H5WebView;
import com.elrotro.mgarden.utils.Md5Utils;
import com.elrotro.mgarden.utils.SystemUtils2;
import com.elrotro.mgarden.utils.ToastUtils;
import com.elrotro.mgarden.utils.ad.AutoChangeObservable;
import com.elrotro.xmct.MiSdkManager;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xiaomi.gamecenter.appjoint.OnLoginProcessListener;
import com.xiaomi.gamecenter.appjoint.entry.MiAccountInfo;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.atomic.AtomicBoolean;

public class LoginDialog2 extends BaseDialog implements TextWatcher, View.OnClickListener, Observer {

    private static AtomicBoolean autoLoginTriggered = new AtomicBoolean(false);
    private static AtomicBoolean attached = new AtomicBoolean(false);
    private EditText phoneEdit;
    private EditText codeEdit;
    private HuaweiLoginHelper huaweiLoginUtils;
    private AppCompatImageView loginButton;
    private CheckBox agreeCheckBox;
    private AppCompatButton sendCodeButton;
    private boolean reLogin;
    private AppCompatImageView titleImage;
    private String initialPhone;
    private String loginChannel;
    private View clearPhoneButton;
    private Activity activity;
    private AppCompatTextView sendVoiceCodeButton;

    /**
     * Held in a field so that one listener instance is passed to MiSdkManager in xiaomiLogin and
     * set again on dismiss.
     */
    private OnLoginProcessListener loginListener = LoginDialog2.this::onXiaomiLoginResult;

    @Override
    public void show() {
        // While any LoginDialog2 is attached to a window, show does nothing, so a second dialog
        // built meanwhile is never displayed.
        if (!attached.get()) {
            super.show();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached.set(true);
        // The dialog observes only while attached. A notify from any login path then reaches
        // update and dismisses it, and detaching removes it from the singleton's observer list.
        AutoChangeObservable.getInstance().addObserver(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached.set(false);
        AutoChangeObservable.getInstance().deleteObserver(this);
    }

    /**
     * Builds the views and wires the listeners, then sets the initial button states from the
     * shared countdown and the current text. Callers normally go through showLogin or
     * showLoginWithPhone.
     */
    public LoginDialog2(Activity context) {
        super(context, R.style.LoginDialog);
        this.activity = context;
        setContentView(R.layout.mt_layout_login);
        titleImage = findViewById(R.id.mt_login_title);
        loginButton = findViewById(R.id.mt_login_button);
        loginButton.setOnClickListener(this);
        sendCodeButton = findViewById(R.id.mt_send_vc_button);
        sendCodeButton.setOnClickListener(this);
        sendVoiceCodeButton = findViewById(R.id.mt_send_voice_vc_button);
        sendVoiceCodeButton.setOnClickListener(this);
        findViewById(R.id.mt_third_party_login_button).setOnClickListener(this);
        findViewById(R.id.mt_pw_login_button).setOnClickListener(this);
        phoneEdit = findViewById(R.id.mt_phone_edit_text);
        codeEdit = findViewById(R.id.mt_vc_edit_text);
        phoneEdit.addTextChangedListener(this);
        codeEdit.addTextChangedListener(this);
        // The voice-code button shows only while a countdown is running, which means a code has
        // already been requested.
        sendVoiceCodeButton.setVisibility(VerifyCodeCountdown.getInstance().isExpired() ? View.INVISIBLE : View.VISIBLE);
        // The send button is handed to the shared countdown here, and onDismissed removes it
        // again. Each addView therefore pairs with that removal.
        VerifyCodeCountdown.getInstance().addView(sendCodeButton);
        // Only the length is checked here. afterTextChanged later also requires the leading '1'.
        sendCodeButton.setEnabled(phoneEdit.getText().length() == 11);
        // Empty countdown text gives the first-send label; any other text gives the resend label.
        sendCodeButton.setText(TextUtils.isEmpty(VerifyCodeCountdown.getInstance().getButtonText()) ?
                "获取验证码" : "重新发送");
        loginChannel = SystemUtils2.getChannel(getContext());
        setOnDismissListener(this::onDismissed);
        initAgreement();
        AppCompatImageView thirdPartyButton = findViewById(R.id.mt_third_party_login_button);
        // The icon follows the channel: "xiaomico" and "huawei" get their own icons and anything
        // else gets the WeChat one. The block below hides the button for those other channels.
        thirdPartyButton.setImageResource("xiaomico".equals(loginChannel) ? R.drawable.mt_login_xiaomi :
                "huawei".equals(loginChannel) ? R.drawable.mt_login_huawei : R.drawable.mt_login_wechat);
        // INVISIBLE keeps the hidden button's space. The password button is re-anchored between
        // the login button and the agreement row and centred, since 0 is ConstraintLayout's parent
        // id.
        if (!"xiaomico".equals(loginChannel) && !"huawei".equals(loginChannel)) {
            thirdPartyButton.setVisibility(View.INVISIBLE);
            View pwLoginButton = findViewById(R.id.mt_pw_login_button);
            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topToBottom = R.id.mt_login_button;
            params.bottomToTop = R.id.mt_p_layout;
            params.leftToLeft = 0;
            params.rightToRight = 0;
            pwLoginButton.setLayoutParams(params);
        }
        clearPhoneButton = findViewById(R.id.mt_clean_phone_button);
        // This uses the same visibility rule as afterTextChanged, so the initial state matches
        // later edits.
        clearPhoneButton.setVisibility(phoneEdit.getText().length() > 0 ? View.VISIBLE : View.GONE);
        clearPhoneButton.setOnClickListener(this::clearPhone);
        // Runs the text watcher once to set the login button image and enabled state. It must come
        // after clearPhoneButton and agreeCheckBox (set in initAgreement) are assigned, because
        // afterTextChanged uses both.
        afterTextChanged(codeEdit.getText());
    }

    /**
     * For the "xiaomico" channel the listener is registered with MiSdkManager again. The send
     * button always leaves the countdown so it is not updated after dismissal.
     */
    private void onDismissed(DialogInterface dialog) {
        if ("xiaomico".equals(loginChannel)) {
            MiSdkManager.getInstance(getContext()).setLoginListener(loginListener);
        }
        VerifyCodeCountdown.getInstance().removeView(sendCodeButton);
    }

    private void clearPhone(View view) {
        // Setting empty text fires afterTextChanged, which hides this button and leaves the login
        // button disabled.
        phoneEdit.setText("");
    }

    private void initAgreement() {
        agreeCheckBox = findViewById(R.id.mt_p_checkbox);
        AppCompatTextView agreements = findViewById(R.id.mt_p_message);
        // When the package name is not in the whitelist, one fixed phrase in the agreement text is
        // swapped for another before the links are built.
        if (!AgreementDialog2.whitelistedPackages.contains("com.elrotro.appstore.ma")) {
            String agreementText = agreements.getText().toString().replaceAll("示例科技", "样例文化");
            agreements.setText(agreementText);
        }
        // The spans are built from the final text, after any replacement. LinkMovementMethod is
        // needed for ClickableSpan to receive taps, and the transparent highlight hides the tap
        // colour.
        SpannableString spannableString = new SpannableString(agreements.getText());
        linkifyAgreement(spannableString);
        agreements.setText(spannableString);
        agreements.setMovementMethod(LinkMovementMethod.getInstance());
        agreements.setHighlightColor(Color.TRANSPARENT);
    }

    // Turns every 《...》 title in the text into a link to its document.
    private void linkifyAgreement(SpannableString spannableString) {
        // startIndex holds the latest opening 《 (U+300A) and is reset after each closing 》
        // (U+300B). A closer with no opener adds nothing, and of two openers only the later one
        // counts. Example: "读《用户协议》" has the opener at 1 and the closer at 6, so the span covers 1
        // to 7, brackets included.
        int startIndex = -1;
        for (int i = 0; i < spannableString.length(); i++) {
            char c = spannableString.charAt(i);
            if (c == '\u300A') {
                startIndex = i;
            } else if (c == '\u300B') {
                if (-1 != startIndex && startIndex < i) {
                    final String linkText = spannableString.subSequence(startIndex, i + 1).toString();
                    spannableString.setSpan(new ClickableSpan() {
                                                @Override
                                                public void onClick(View widget) {
                                                    // The URL comes from the first keyword that matches,
                                                    // checked in this order. A title matching none opens
                                                    // the user agreement URL.
                                                    String agreementUrl;
                                                    if (linkText.contains("隐私政策")) {
                                                        agreementUrl = AgreementUrls.privacyPolicyUrl;
                                                    } else if (linkText.contains("第三方收集个人信息的情况")) {
                                                        agreementUrl = AgreementUrls.thirdPartyInfoUrl;
                                                    } else if (linkText.contains("儿童隐私保护指引")) {
                                                        agreementUrl = AgreementUrls.childPrivacyUrl;
                                                    } else {
                                                        agreementUrl = AgreementUrls.userAgreementUrl;
                                                    }
                                                    Uri uri = Uri.parse(agreementUrl);
                                                    if (AgreementDialog2.whitelistedPackages.contains("com.elrotro.appstore.ma")) {
                                                        // For the whitelisted package, the last path segment
                                                        // without ".html" gets "_qiumai" appended wherever
                                                        // it occurs in the URL. Example: a URL ending
                                                        // "/privacy.html" gives the segment "privacy", and
                                                        // the URL becomes ".../privacy_qiumai.html".
                                                        String lastPathSegment = uri.getLastPathSegment().replaceAll("\\.html", "");
                                                        uri = Uri.parse(uri.toString().replaceAll(lastPathSegment, String.format("%s%s", lastPathSegment, "_qiumai")));
                                                    }
                                                    // Fixed platform, version and package query
                                                    // parameters are appended after any rename, so they
                                                    // survive the string replacement.
                                                    uri = uri.buildUpon()
                                                            .appendQueryParameter("platForm", "android")
                                                            .appendQueryParameter("version", "134")
                                                            .appendQueryParameter("appNames", "com.elrotro.appstore.ma")
                                                            .build();
                                                    CourseCenterActivity.launcher(activity, uri.toString(), CourseCenterActivity.class);
                                                }
                                            }, startIndex, i + 1,
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    // The colour span uses the same range as the click span, so only the bracketed
                    // title is tinted.
                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#5E8AA7")), startIndex, i + 1,
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                // The reset runs on every closer, matched or not, so the next title needs a new
                // opener.
                startIndex = -1;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Height is set to the display's pixel height and width to match parent, so the dialog
        // window covers the screen.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.height = getContext().getResources().getDisplayMetrics().heightPixels;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);
        // showLoginWithPhone sets initialPhone after construction, so it is applied here when the
        // dialog starts. An 11-character number requests a code at once, still subject to the
        // countdown and the format check in sendVerificationCode.
        if (null != initialPhone) {
            phoneEdit.setText(initialPhone);
            phoneEdit.setSelection(phoneEdit.getText().length());
            if (11 == initialPhone.length()) {
                sendVerificationCode();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mt_login_button:
                // Only code login and third-party login require the agreement box; sending codes
                // and opening password login do not.
                if (checkAgreed()) {
                    login();
                }
                break;
            case R.id.mt_send_vc_button:
                sendVerificationCode();
                break;
            case R.id.mt_send_voice_vc_button:
                sendVoiceCode();
                break;
            case R.id.mt_third_party_login_button:
                if (checkAgreed()) {
                    // The channel is read again at click time, so the action follows the current
                    // channel even if the icon chosen in the constructor differs.
                    loginChannel = SystemUtils2.getChannel(getContext());
                    if ("xiaomico".equals(loginChannel)) {
                        xiaomiLogin();
                    } else if ("huawei".equals(loginChannel)) {
                        huaweiLogin();
                    } else {
                        wechatLogin();
                    }
                }
                break;
            case R.id.mt_pw_login_button:
                goPasswordLogin();
                break;
        }
    }

    /**
     * Shows a toast when the box is unchecked and returns the box's checked state.
     */
    private boolean checkAgreed() {
        CheckBox checkBox = findViewById(R.id.mt_p_checkbox);
        if (!checkBox.isChecked()) {
            ToastUtils.showToast("请勾选协议！");
        }
        return checkBox.isChecked();
    }

    public static void showLogin(Activity context) {
        new LoginDialog2(context).show();
    }

    /**
     * Fields are set before show so onStart sees initialPhone. reLogin is later passed to
     * PasswordLoginDialog.
     */
    public static void showLoginWithPhone(Activity context, String phone) {
        LoginDialog2 dialog2 = new LoginDialog2(context);
        dialog2.initialPhone = phone;
        dialog2.reLogin = true;
        dialog2.titleImage.setImageResource(R.drawable.mt_txt_login_again_phone);
        dialog2.show();
    }

    /**
     * Does nothing while a countdown runs; sendVoiceCode shows a toast instead. The countdown
     * starts in mode 0 before the request so repeated taps are blocked. A result other than 1, or
     * a network error, expires it so the user can retry.
     */
    private void sendVerificationCode() {
        if (VerifyCodeCountdown.getInstance().isExpired()) {
            if (isValidPhone(phoneEdit.getText())) {
                sendVoiceCodeButton.setVisibility(View.VISIBLE);
                final String phone = phoneEdit.getText().toString();
                VerifyCodeCountdown.getInstance().start(0, phone);
                Map<String, String> params = new HashMap<>();
                params.put("phone", phone);
                ApiClient.postAsync(ApiUrls.verificationCodeUrl, params, new JsonCallback<BResponceBean>(BResponceBean.class) {
                    @Override
                    public void onSuccess(BResponceBean responseBean) {
                        ToastUtils.showToast(responseBean.getDescription());
                        if (1 != responseBean.getResult()) {
                            VerifyCodeCountdown.getInstance().expire();
                        }
                    }

                    @Override
                    public void onNetworkError(IOException e) {
                        VerifyCodeCountdown.getInstance().expire();
                    }
                });
            } else {
                ToastUtils.showToast("手机号格式不正确");
            }
        }
    }

    /**
     * Accepts exactly 11 characters: a leading '1' followed by ASCII digits. Example:
     * "13800000000" passes, while "23800000000", any 10-character text and null fail.
     */
    private static boolean isValidPhone(Editable text) {
        if (null != text && 11 == text.length()) {
            if ('1' != text.charAt(0)) {
                return false;
            } else {
                for (int i = 1; i < text.length(); i++) {
                    if ('0' > text.charAt(i) || '9' < text.charAt(i)) {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Follows the same flow as sendVerificationCode but uses mode 1 and the voice-code URL, and it
     * shows a rate toast when the countdown is still running.
     */
    private void sendVoiceCode() {
        if (VerifyCodeCountdown.getInstance().isExpired()) {
            if (isValidPhone(phoneEdit.getText())) {
                final String phone = phoneEdit.getText().toString();
                VerifyCodeCountdown.getInstance().start(1, phone);
                Map<String, String> params = new HashMap<>();
                params.put("phone", phone);
                ApiClient.postAsync(ApiUrls.sendVoiceCodeUrl, params, new JsonCallback<BResponceBean>(BResponceBean.class) {
                    @Override
                    public void onSuccess(BResponceBean responseBean) {
                        ToastUtils.showToast(responseBean.getDescription());
                        if (1 != responseBean.getResult()) {
                            VerifyCodeCountdown.getInstance().expire();
                        }
                    }

                    @Override
                    public void onNetworkError(IOException e) {
                        VerifyCodeCountdown.getInstance().expire();
                    }
                });
            } else {
                ToastUtils.showToast("手机号格式不正确");
            }
        } else {
            ToastUtils.showToast("操作频率过快，请稍后重试");
        }
    }

    /**
     * The phone is validated, but the code is sent exactly as typed. On result 1 the third-party
     * login type is removed, the login is saved as type 2 and the record as type 1 with the phone.
     * Any other result shows the server's message in a TipsDialog. A network error only hides the
     * loading indicator.
     */
    private void login() {
        if (isValidPhone(phoneEdit.getText())) {
            final Map<String, String> params = new HashMap<>();
            params.put("phone", phoneEdit.getText().toString());
            params.put("verificationCode", codeEdit.getText().toString());
            showLoading("登录中...");
            ApiClient.postAsync(ApiUrls.registerUrl, params, new JsonCallback<LoginResponseBean>(LoginResponseBean.class) {
                @Override
                public void onSuccess(LoginResponseBean response) {
                    hideLoading();
                    if (1 == response.getResult()) {
                        ToastUtils.showToast(response.getDescription());
                        // commit writes synchronously, so the removal is stored before the saves
                        // below run.
                        MGardenApplication.instance.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                                .remove("otherTypeLoginType").commit();
                        saveLoginInfo(response, 2);
                        saveLoginRecord(1, params.get("phone"));
                        // When the server asks for more info, BirthdayDialog takes over instead of
                        // notifying observers. In both cases this dialog then dismisses.
                        if (1 == response.getInfo().getNeedComplementInfo()) {
                            BirthdayDialog.show(getContext(), response);
                        } else {
                            AutoChangeObservable.getInstance().notifyObservers();
                        }
                        dismiss();
                    } else {
                        new TipsDialog(getContext()).showMessage(response.getDescription());
                    }
                }

                @Override
                public void onNetworkError(IOException e) {
                    hideLoading();
                }
            });
        } else {
            ToastUtils.showToast("手机号格式不正确");
        }
    }

    /**
     * Shows loading with a 10 * 1000 limit. The helper is fetched lazily by reflection, calling
     * the no-arg sharedHWLoginUtils method on the hosting activity. If reflection fails, loading
     * is hidden and the field stays null, so the next click tries again.
     */
    private void huaweiLogin() {
        showLoading("登录中...", 10 * 1000);
        if (null == huaweiLoginUtils) {
            if (null != getContext() && getContext() instanceof ContextThemeWrapper && ((ContextThemeWrapper) getContext()).getBaseContext() instanceof Activity) {
                try {
                    // getDeclaredMethod only sees methods declared on the exact class, so any
                    // H5WebView instance is looked up on H5WebView itself rather than on its
                    // runtime subclass.
                    Class<?> clazz = ((ContextThemeWrapper) getContext()).getBaseContext() instanceof H5WebView ?
                            H5WebView.class : ((ContextThemeWrapper) getContext()).getBaseContext().getClass();
                    Method method = clazz.getDeclaredMethod("sharedHWLoginUtils");
                    method.setAccessible(true);
                    huaweiLoginUtils = (HuaweiLoginHelper) method.invoke(((ContextThemeWrapper) getContext()).getBaseContext());
                } catch (Exception e) {
                    e.printStackTrace();
                    hideLoading();
                }
            }
        }
        if (null != huaweiLoginUtils) {
            // The helper reports back in steps: onReady starts signIn, failure hides loading and
            // clears the helper's listener, and success posts the account to the server with
            // thirdPath "3".
            huaweiLoginUtils.setListener(new HuaweiLoginHelper.AuthListener() {
                @Override
                public void onReady() {
                    if (null != huaweiLoginUtils) {
                        huaweiLoginUtils.signIn();
                    }
                }

                @Override
                public void onSignInFailed() {
                    hideLoading();
                    if (null != huaweiLoginUtils) {
                        huaweiLoginUtils.attachListener(null);
                    }
                }

                @Override
                public void onSignedIn(SignInHuaweiId signInHuaweiId) {
                    Map<String, String> params = new HashMap<>();
                    params.put("openId", signInHuaweiId.getOpenId());
                    params.put("alias", signInHuaweiId.getDisplayName());
                    params.put("headThumb", signInHuaweiId.getPhotoUrl());
                    params.put("thirdPath", "3");
                    ApiClient.postAsync(ApiUrls.thirdPathLoginUrl, params, new JsonCallback<LoginResponseBean>(LoginResponseBean.class) {
                        @Override
                        public void onSuccess(LoginResponseBean responseBean) {
                            hideLoading();
                            ToastUtils.showToast(responseBean.getDescription());
                            // On result 1 the third-party type 3 and login record 5 are saved. The
                            // openId is copied into the info before saveLoginInfo stores it as
                            // type 3. Other results only show the toast.
                            if (1 == responseBean.getResult()) {
                                saveOtherLoginType(3);
                                saveLoginRecord(5, "");
                                responseBean.getInfo().setOpenId(params.get("openId"));
                                saveLoginInfo(responseBean, 3);
                                if (1 == responseBean.getInfo().getNeedComplementInfo()) {
                                    BirthdayDialog.show(getContext(), responseBean);
                                } else {
                                    AutoChangeObservable.getInstance().notifyObservers();
                                }
                                dismiss();
                            }
                        }

                        @Override
                        public void onNetworkError(IOException e) {
                            hideLoading();
                        }
                    });
                }
            });
        }
    }

    /**
     * Acts only when the dialog's base context is an Activity. Otherwise the click does nothing,
     * with no loading indicator or toast.
     */
    private void xiaomiLogin() {
        if (null != getContext() && getContext() instanceof ContextThemeWrapper && ((ContextThemeWrapper) getContext()).getBaseContext() instanceof Activity) {
            showLoading("登录中...", 10 * 1000);
            MiSdkManager.getInstance(getContext()).setLoginListener(loginListener);
            MiSdkManager.getInstance(getContext()).login((Activity) ((ContextThemeWrapper) getContext()).getBaseContext(), loginListener);
        }
    }

    /**
     * Result -3007 leads to a server login whose openId is the MD5 hex of the uid; the alias is
     * sent only for a non-empty nickname, with thirdPath "5". -3006 shows a fixed toast, and any
     * other code shows a toast containing the code. Both of those hide loading.
     */
    private void onXiaomiLoginResult(int resultCode, final MiAccountInfo miAccountInfo) {
        switch (resultCode) {
            case -3007:
                final Map<String, String> params = new HashMap<>();
                params.put("openId", Md5Utils.md5Hex(miAccountInfo.getUid()));
                if (!TextUtils.isEmpty(miAccountInfo.getNickName())) {
                    params.put("alias", miAccountInfo.getNickName());
                }
                params.put("thirdPath", "5");
                ApiClient.postAsync(ApiUrls.thirdPathLoginUrl, params, new JsonCallback<LoginResponseBean>(LoginResponseBean.class) {
                    @Override
                    public void onSuccess(LoginResponseBean responseBean) {
                        hideLoading();
                        ToastUtils.showToast(responseBean.getDescription());
                        if (1 == responseBean.getResult()) {
                            // The Xiaomi path saves third-party type 5, record 6 and login info
                            // type 4.
                            saveOtherLoginType(5);
                            saveLoginRecord(6, "");
                            responseBean.getInfo().setOpenId(params.get("openId"));
                            saveLoginInfo(responseBean, 4);
                            if (1 == responseBean.getInfo().getNeedComplementInfo()) {
                                BirthdayDialog.show(getContext(), responseBean);
                            } else {
                                AutoChangeObservable.getInstance().notifyObservers();
                            }
                            dismiss();
                        }
                    }

                    @Override
                    public void onNetworkError(IOException e) {
                        hideLoading();
                    }
                });
                break;
            case -3006:
                ToastUtils.showToast("登录取消");
                hideLoading();
                break;
            default:
                ToastUtils.showToast("登录失败:" + resultCode);
                hideLoading();
        }
    }

    /**
     * Values stored by the shown paths are 1 for WeChat, 3 for Huawei and 5 for Xiaomi. Phone-code
     * login removes the key instead.
     */
    public static void saveOtherLoginType(int type) {
        MGardenApplication.instance.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putInt("otherTypeLoginType", type).commit();
    }

    /**
     * Remembers the last login type and the phone number used for it.
     */
    public static void saveLoginRecord(int type,String phone) {
        // A null or empty phone is stored as "". Record types written here are 1 for phone code, 4
        // for WeChat, 5 for Huawei and 6 for Xiaomi.
        MGardenApplication.instance.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putString("loginPhone", TextUtils.isEmpty(phone) ? "" : phone)
                .putInt("loginType", type)
                .commit();
    }

    private void wechatLogin() {
        // Loading is shown first, then authorization runs 2000 ms later on the main looper.
        showLoading("登录中...", 10 * 1000);
        new Handler(Looper.getMainLooper()).postDelayed(this::wechatAuthorize, 2000);
    }

    private void wechatAuthorize() {
        // When the current process name is not the package name, WXProxyLoginActivity is started
        // from the base context and this method returns without authorizing here.
        if (!TextUtils.equals("com.elrotro.appstore.ma", SystemUtils2.getProcessName(getContext()))) {
            ((ContextThemeWrapper) getContext()).getBaseContext().startActivity(new Intent(((ContextThemeWrapper) getContext()).getBaseContext(), WXProxyLoginActivity.class));
            return;
        }
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(getContext(), SystemUtils2.getWxAppId(MGardenApplication.instance));
        // If WeChat is not installed, or its supported API value is at most 0x22000001, loading is
        // hidden and a matching toast is shown instead of authorizing.
        if (!iwxapi.isWXAppInstalled() || 0x22000001 >= iwxapi.getWXAppSupportAPI()) {
            hideLoading();
            ToastUtils.showToast(iwxapi.isWXAppInstalled() ? "当前微信版本不支持第三方登录" : "未安装微信");
        } else {
            Platform weChat = ShareSDK.getPlatform(Wechat.NAME);
            weChat.setPlatformActionListener(new PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                    Map<String, String> params = new HashMap<>();
                    // Concatenating with "" turns a missing key into the text "null" rather than a
                    // null value.
                    params.put("openId", hashMap.get("openid") + "");
                    params.put("alias", hashMap.get("nickname") + "");
                    params.put("headThumb", hashMap.get("headimgurl") + "");
                    params.put("thirdPath", "1");
                    ApiClient.postAsync(ApiUrls.thirdPathLoginUrl, params, new JsonCallback<LoginResponseBean>(LoginResponseBean.class) {
                        @Override
                        public void onSuccess(LoginResponseBean responseBean) {
                            hideLoading();
                            ToastUtils.showToast(responseBean.getDescription());
                            // WeChat success saves login info as type 3, third-party type 1 and
                            // record 4, in that order.
                            if (1 == responseBean.getResult()) {
                                responseBean.getInfo().setOpenId(params.get("openId"));
                                saveLoginInfo(responseBean, 3);
                                saveOtherLoginType(1);
                                saveLoginRecord(4, "");
                                if (1 == responseBean.getInfo().getNeedComplementInfo()) {
                                    BirthdayDialog.show(getContext(), responseBean);
                                } else {
                                    AutoChangeObservable.getInstance().notifyObservers();
                                }
                                dismiss();
                            }
                        }

                        @Override
                        public void onNetworkError(IOException e) {
                            hideLoading();
                        }
                    });
                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {
                    hideLoading();
                    ToastUtils.showToast("微信登录失败：" + throwable.getMessage());
                }

                @Override
                public void onCancel(Platform platform, int i) {
                    hideLoading();
                    ToastUtils.showToast("用户取消");
                }
            });
            // showUser starts authorization, and the result arrives in the listener set above.
            weChat.showUser(null);
        }
    }

    private void goPasswordLogin() {
        // Opens the password dialog with the current phone text and the reLogin flag; this dialog
        // stays open.
        PasswordLoginDialog.showLogin(activity,phoneEdit.getText().toString(),reLogin);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The login is enabled for 11 characters starting with '1' plus a 4-character code; full
        // digit checking is left to login(). Example: "13800000000" with "1234" enables it.
        boolean canLogin = phoneEdit.getText().length() == 11 && '1' == phoneEdit.getText().charAt(0) && codeEdit.getText().length() == 4;
        loginButton.setImageResource(canLogin ? R.drawable.mt_btn_login : R.drawable.mt_btn_login_dis);
        loginButton.setEnabled(canLogin);
        // Auto-login needs the agreement box checked. The private static flag is never cleared
        // here, so this fires at most once while the class is loaded.
        if (canLogin && !autoLoginTriggered.get() && agreeCheckBox.isChecked()) {
            autoLoginTriggered.set(true);
            login();
        }
        clearPhoneButton.setVisibility(phoneEdit.getText().length() > 0 ? View.VISIBLE : View.GONE);
        // During a countdown the send button's enabled state is left to the countdown, and text
        // edits do not change it.
        if (VerifyCodeCountdown.getInstance().isExpired()) {
            sendCodeButton.setEnabled(phoneEdit.getText().length() == 11 && '1' == phoneEdit.getText().charAt(0));
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        dismiss();
    }
}
