/*
 * Runs a login dialog with four ways to sign in: phone number plus SMS code, phone number plus
 * password, WeChat through ShareSDK, and a channel-dependent Huawei ID or Xiaomi login. Every path
 * ends in a server call through ApiClient. A result of 1 is stored with the inherited
 * saveLoginInfo and a numeric login type, and "otherTypeLoginType" is updated in the "settings"
 * preferences. The dialog then either opens BabyInfoDialog, when the server asks for more profile
 * data, or notifies AutoChangeObservable and shows a success toast, and finally dismisses itself.
 * Switching between code and password mode replaces this dialog with a new one that carries the
 * same title and stage. The stage passed to setStage after construction decides which mode-switch
 * and tourist icons stay visible.
 */
package com.elrotro.mgarden.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.huawei.hms.support.api.hwid.SignInHuaweiId;
import com.elrotro.appstore.ma.R;
import com.elrotro.appstore.app.AppContext;
import com.elrotro.mgarden.MGardenApplication;
import com.elrotro.mgarden.WXProxyLoginActivity;
import com.elrotro.mgarden.config.ApiUrls;
import com.elrotro.mgarden.bean.LoginResponseBean;
import com.elrotro.mgarden.net.ApiClient;
import com.elrotro.mgarden.net.HuaweiLoginHelper;
import com.elrotro.mgarden.net.JsonCallback;
import com.elrotro.mgarden.ui.AgreeProtocolActivity;
import com.elrotro.mgarden.ui.h5.H5WebView;
import com.elrotro.mgarden.utils.GameActivity;
import com.elrotro.mgarden.utils.Md5Utils;
import com.elrotro.mgarden.utils.SharedPrefs;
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

public class LoginDialog extends BaseDialog implements View.OnClickListener {

    /**
     * One listener object serves both registration and removal. Because startXiaomiLogin and the
     * dismiss listener remove the same instance, the manager never holds two copies of it.
     */
    private OnLoginProcessListener miLoginListener = (errorCode, miAccountInfo) -> handleMiLoginResult(errorCode, miAccountInfo);

    /**
     * The mode is fixed for the dialog's lifetime; switching modes in onClick builds a new
     * LoginDialog instead of changing this field.
     */
    public enum LoginMode {
        VCODE, PASSWORD
    }

    /**
     * A path only; openAgreement prepends the host and appends the query parameters.
     */
    private String agreementPath = "/myhtml/change_app/CourseCenter/html/userAgreement.html";

    /**
     * Static and package-visible, so the value outlives this dialog; the forget-password branch of
     * onClick copies the current title into it.
     */
    static String lastPhoneHint;
    private ImageView passwordToggleButton;
    private ImageView vcodeToggleButton;
    private ImageView touristPwdButton;
    private ImageView touristVcodeButton;
    private EditText phoneEdit;
    private EditText vcodeEdit;
    private EditText passwordEdit;
    private TextView agreeProtocolText;
    private LoginMode mode;
    private Context hostContext;

    /**
     * Stored by setStage and read again after a successful login: stage 3 adds LoginSuccessDialog
     * after code login, and stage 2 adds LoginSuccessDialog2 after password login.
     */
    private int stage;
    /**
     * This button's id comes from a different R class (com.elrotro.xmct.R), and onClick matches
     * that same id to reach the submit methods.
     */
    private Button confirmButton4;
    private Button sendVcodeButton;
    private ImageView touristLoginButton;

    /**
     * Shows the title as the dialog message, replacing the mode label set in the constructor; a
     * null title keeps the existing message but still clears the stored one.
     */
    public void setHintTitle(String title) {
        this.title = title;
        if (title != null) {
            setMessage(title);
        }
    }

    private String title;

    /**
     * Inflates the layout and wires every button to onClick. The mode then picks which input block
     * and which switch icon are shown.
     */
    public LoginDialog(Context hostContext, LoginMode mode) {
        super(hostContext, R.style.LoginDialog);
        this.mode = mode;
        this.hostContext = hostContext;
        setContentView(R.layout.dialog_login);

        findViewById(R.id.wxButton).setOnClickListener(this);

        passwordToggleButton = (ImageView) findViewById(R.id.passwordButton);
        passwordToggleButton.setOnClickListener(this);
        phoneEdit = (EditText) findViewById(R.id.phoneE);
        vcodeEdit = (EditText) findViewById(R.id.vcodeE);
        passwordEdit = (EditText) findViewById(R.id.passwordE);

        // layout3 holds the password field and layout2 the code field; INVISIBLE rather than GONE
        // keeps both blocks' space, so the layout does not shift between modes.
        findViewById(R.id.layout3).setVisibility(mode == LoginMode.PASSWORD ? View.VISIBLE : View.INVISIBLE);
        findViewById(R.id.layout2).setVisibility(mode == LoginMode.VCODE ? View.VISIBLE : View.INVISIBLE);
        // Each switch icon appears only in the opposite mode: passwordButton in VCODE mode and
        // vcodeButton in PASSWORD mode.
        passwordToggleButton.setVisibility(mode == LoginMode.VCODE ? View.VISIBLE : View.INVISIBLE);

        vcodeToggleButton = (ImageView) findViewById(R.id.vcodeButton);
        vcodeToggleButton.setVisibility(mode == LoginMode.PASSWORD ? View.VISIBLE : View.INVISIBLE);
        findViewById(R.id.forgetPassword).setVisibility(mode == LoginMode.PASSWORD ? View.VISIBLE : View.INVISIBLE);
        findViewById(R.id.forgetPassword).setOnClickListener(this);
        sendVcodeButton = (Button) findViewById(R.id.sendVcodeButton);

        sendVcodeButton.setOnClickListener(this);
        findViewById(R.id.vcodeButton).setOnClickListener(this);
        confirmButton4 = (Button) findViewById(com.elrotro.xmct.R.id.button);
        confirmButton4.setOnClickListener(this);
        findViewById(R.id.closeButton).setOnClickListener(this);
        touristLoginButton = (ImageView) findViewById(R.id.btn_tourist_login);
        touristLoginButton.setOnClickListener(this);
        touristPwdButton = (ImageView) findViewById(R.id.img_tourist_pwd_login);
        touristPwdButton.setOnClickListener(this);
        touristVcodeButton = (ImageView) findViewById(R.id.img_tourist_vcode_login);
        touristVcodeButton.setOnClickListener(this);
        agreeProtocolText = (TextView) findViewById(R.id.txt_agree_protocol);
        agreeProtocolText.setOnClickListener(this);

        // The phone field's watcher is tied to the send-code button, and both the code and
        // password fields' watchers are tied to the confirm button; only one of those two fields
        // is visible in a given mode.
        phoneEdit.addTextChangedListener(createInputWatcher(sendVcodeButton));
        vcodeEdit.addTextChangedListener(createInputWatcher(confirmButton4));
        passwordEdit.addTextChangedListener(createInputWatcher(confirmButton4));

        // The third-party button is shown only for the channels "huawei" and "xiaomico"; for any
        // other channel it stays invisible but keeps its click listener.
        boolean huaweiValid = false;
        String channel = SystemUtils2.getChannel(getContext());
        huaweiValid = huaweiValid || ("huawei".equals(channel));
        huaweiValid = huaweiValid || ("xiaomico".equals(channel));
        findViewById(R.id.huaweiButton).setVisibility(huaweiValid ? View.VISIBLE : View.INVISIBLE);
        findViewById(R.id.huaweiButton).setOnClickListener(this);

        // On the "xiaomico" channel the same button shows the Xiaomi image and routes to
        // startXiaomiLogin, and dismissing the dialog unregisters the Xiaomi listener.
        if ("xiaomico".equals(channel)) {
            setOnDismissListener(dialog -> onDismissCancel(dialog));
            ((ImageView) findViewById(R.id.huaweiButton)).setImageResource(R.drawable.but_login_xiaomi);
        }

        // This message is the initial label; a later setHintTitle call with a non-null title
        // replaces it.
        if (mode == LoginMode.PASSWORD) {
            setMessage("密码登录");
        } else {
            setMessage("验证码登录");
        }
    }

    /**
     * Call after construction, because applyStage works on views the constructor binds. The value
     * is also kept for the success dialogs chosen in the submit methods.
     */
    public void setStage(int stage) {
        this.stage = stage;
        applyStage(stage);
    }

    /**
     * Only shows or hides icons and restyles the confirm button, so calling it twice leaves the
     * combined effect. Values not listed, for example 0, change nothing and leave the
     * constructor's layout. The vcode switch icon is not touched in stages 1 and 3.
     */
    private void applyStage(int stage) {

        switch (stage) {
            case 1:
            case 3:
                touristLoginButton.setVisibility(View.INVISIBLE);
                passwordToggleButton.setVisibility(View.INVISIBLE);
                touristPwdButton.setVisibility(View.INVISIBLE);
                touristVcodeButton.setVisibility(View.INVISIBLE);
                confirmButton4.setBackgroundResource(R.drawable.bg_confirm_selector);
                break;
            case 5:
                touristLoginButton.setVisibility(View.INVISIBLE);

                // Stage 5 swaps the switch arrows for tourist-style icons only on channels without
                // the third-party button; on "huawei" and "xiaomico" the constructor's switch
                // icons stay.
                boolean huaweiValid = false;
                String channel = SystemUtils2.getChannel(getContext());
                huaweiValid = huaweiValid || ("huawei".equals(channel));
                huaweiValid = huaweiValid || ("xiaomico".equals(channel));
                if (!huaweiValid) {
                    passwordToggleButton.setVisibility(View.INVISIBLE);
                    vcodeToggleButton.setVisibility(View.INVISIBLE);
                    // Worked case: in VCODE mode, touristVcode is hidden and touristPwd is shown,
                    // so the only visible switch leads to password mode.
                    touristVcodeButton.setVisibility(mode == LoginMode.VCODE ? View.INVISIBLE : View.VISIBLE);
                    touristPwdButton.setVisibility(mode == LoginMode.PASSWORD ? View.INVISIBLE : View.VISIBLE);
                }
                break;
            // Stages 2 and 4 apply the same swap as stage 5 but on every channel.
            case 2:
            case 4:
                touristLoginButton.setVisibility(View.INVISIBLE);
                passwordToggleButton.setVisibility(View.INVISIBLE);
                vcodeToggleButton.setVisibility(View.INVISIBLE);
                touristVcodeButton.setVisibility(mode == LoginMode.VCODE ? View.INVISIBLE : View.VISIBLE);
                touristPwdButton.setVisibility(mode == LoginMode.PASSWORD ? View.INVISIBLE : View.VISIBLE);
                break;
        }
    }

    /**
     * Unregisters the Xiaomi listener when the dialog closes, so the manager no longer holds this
     * dialog's callback.
     */
    private void onDismissCancel(DialogInterface dialog) {
        MiSdkManager.getInstance(getContext()).removeListener(miLoginListener);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The send-code button is registered with the shared VerifyCodeCountdown only in VCODE
        // mode, and onStop removes it under the same condition. This keeps every add paired with a
        // remove.
        if (mode == LoginMode.VCODE) {
            VerifyCodeCountdown.getInstance().addView(sendVcodeButton);
        }
        try {
            if (!TextUtils.equals("com.elrotro.appstore.ma",
                    SystemUtils2.getProcessName(AppContext.context))) {
                IntentFilter filter = new IntentFilter("WXProxyLoginActivity.onComplete");
                filter.addAction("WXProxyLoginActivity.onError");
                filter.addAction("WXProxyLoginActivity.onCancel");
                filter.addAction("WXProxyLoginActivity.onNonsupport");
            }
        } catch (Exception e) {

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mode == LoginMode.VCODE) {
            VerifyCodeCountdown.getInstance().removeView(sendVcodeButton);
        }
    }

    /**
     * An empty override swallows the key. The dialog closes only through onClick or a completed
     * login.
     */
    @Override
    public void onBackPressed() {
        // The back key does not close the login dialog.
    }

    /**
     * Opens the user agreement with query parameters platForm=android, version=134 and appNames
     * set to the package name. hostContext must be an Activity, or the cast before the launch
     * throws ClassCastException.
     */
    private void openAgreement() {
        String langUrl = "https://www.learning-app.example:443" + agreementPath;

        Uri uri = Uri.parse(langUrl).buildUpon()
                .appendQueryParameter("platForm", "android")
                .appendQueryParameter("version", "134")
                .appendQueryParameter("appNames", "com.elrotro.appstore.ma")
                .build();

        if (uri == null) {
            return;
        }

        AgreeProtocolActivity.launcher((Activity) hostContext, uri.toString(), AgreeProtocolActivity.class);
    }

    @Override
    public void onClick(View v) {
        // Each case either starts a flow or replaces or dismisses this dialog; no case falls
        // through to another.
        switch (v.getId()) {
            // Tourist login makes no server call. It only notifies observers with "Login" and
            // closes the dialog.
            case R.id.btn_tourist_login:
                AutoChangeObservable.getInstance().notifyObservers("Login");
                dismiss();
                break;
            case R.id.img_tourist_vcode_login:
            case R.id.vcodeButton:
                // Unwraps getContext() to its base context so the replacement dialog is built on
                // the host, not on this dialog's themed wrapper. The cast throws if getContext()
                // is not a ContextThemeWrapper.
                LoginDialog loginDialog = new LoginDialog(((ContextThemeWrapper) getContext()).getBaseContext(), LoginMode.VCODE);
                if (title != null) {
                    // Swaps the mode label inside the title and also writes the result back into
                    // this dialog's field. A title that contains "密码登录" reaches the new dialog
                    // with "验证码登录" instead; any other title passes through unchanged.
                    loginDialog.setHintTitle(title = title.replace("密码登录", "验证码登录"));
                }
                loginDialog.setStage(stage);
                // A saved phone starting with "8" forces stage 2 after the copied stage. Worked
                // case: copied stage 3 then stage 2 leaves the stage field at 2, the tourist-style
                // switch icons visible, and the confirm background that stage 3 set.
                if (SharedPrefs.getStringWithDefault(MGardenApplication.instance, "SP_PHONE_KEY", "").startsWith("8")) {
                    loginDialog.setStage(2);
                }
                loginDialog.show();
                // The new dialog is shown before this one is dismissed, so a login dialog is on
                // screen throughout the switch.
                dismiss();
                break;
            case R.id.img_tourist_pwd_login:
            case R.id.passwordButton:
                // Mirror of the VCODE switch above: the title's code label becomes the password
                // label, and the same stage rules apply.
                LoginDialog passwordLoginDialog = new LoginDialog(((ContextThemeWrapper) getContext()).getBaseContext(), LoginMode.PASSWORD);
                if (title != null)
                    passwordLoginDialog.setHintTitle(title = title.replace("验证码登录", "密码登录"));
                passwordLoginDialog.setStage(stage);
                if (SharedPrefs.getStringWithDefault(MGardenApplication.instance, "SP_PHONE_KEY", "").startsWith("8")) {
                    passwordLoginDialog.setStage(2);
                }
                passwordLoginDialog.show();
                dismiss();
                break;
            // One button id serves two flows, chosen by channel at click time (case-insensitive
            // here).
            case R.id.huaweiButton:
                if ("xiaomico".equalsIgnoreCase(SystemUtils2.getChannel(MGardenApplication.instance))) {
                    startXiaomiLogin();
                } else {
                    startHuaweiLogin();
                }
                break;
            case R.id.wxButton:
                startWechatLogin();
                break;
            case R.id.sendVcodeButton:
                String phone = phoneEdit.getText().toString();
                // Sends the field text as entered; this branch does no format check before calling
                // the inherited sendVerifyCode.
                sendVerifyCode(phone);
                break;
            // The shared confirm button dispatches on the fixed mode; each submit method validates
            // its own fields.
            case com.elrotro.xmct.R.id.button:
                if (mode == LoginMode.VCODE) {
                    submitVcodeLogin();
                } else if (mode == LoginMode.PASSWORD) {
                    submitPasswordLogin();
                }
                break;
            case R.id.closeButton:
                // After dismissing, the host is told about the cancelled login. The H5WebView
                // check and the GameActivity check run independently, and onLoginFailure runs only
                // if it is set.
                dismiss();

                if (getContext() != null
                        && getContext() instanceof ContextThemeWrapper
                        && ((ContextThemeWrapper) getContext()).getBaseContext() instanceof H5WebView) {
                    ((H5WebView) ((ContextThemeWrapper) getContext()).getBaseContext()).notifyH5LoginStatus(-1);
                }

                if (getContext() != null
                        && getContext() instanceof ContextThemeWrapper
                        && ((ContextThemeWrapper) getContext()).getBaseContext() instanceof GameActivity) {
                    GameActivity activity = (GameActivity) ((ContextThemeWrapper) getContext()).getBaseContext();
                    if (activity.onLoginFailure != null) activity.onLoginFailure.run();
                }
                break;
            case R.id.forgetPassword:
                dismiss();
                // Opens the reset flow with an empty phone and clears the static
                // ForgetPasswordDialog.verifyCode before showing it, so the new reset flow starts
                // without a previous code.
                ForgetPasswordDialog dialog = new ForgetPasswordDialog(((ContextThemeWrapper) getContext()).getBaseContext(), "", ForgetPasswordDialog.ResetFlow.FORGET_PWD);
                lastPhoneHint = title;
                ForgetPasswordDialog.verifyCode = null;
                dialog.setMessage("重置密码");
                dialog.show();
                break;
            case R.id.txt_agree_protocol:
                openAgreement();
                break;
        }
    }


    /**
     * Checks the inputs in order and stops at the first failure with a toast. For example,
     * "13800000000" with code "1234" passes, a number starting with "2" or with 10 digits fails,
     * and the code must be exactly 4 characters of any kind. Valid input is posted to registerUrl.
     */
    public void submitVcodeLogin() {
        final String phone = phoneEdit.getText().toString();
        String vcode = vcodeEdit.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast("输入手机号！");
            return;
        }
        if (phone.length() != 11 || !phone.startsWith("1")) {
            ToastUtils.showToast("手机号格式错误！");
            return;
        }
        if (TextUtils.isEmpty(vcode)) {
            ToastUtils.showToast("输入验证码！");
            return;
        }
        if (vcode.length() != 4) {
            ToastUtils.showToast("验证码格式错误！");
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("verificationCode", vcode);

        // Loading stays visible until a callback hides it. A network error only hides it and shows
        // no message.
        showLoading("登录中...");
        ApiClient.postAsync(ApiUrls.registerUrl, params, new JsonCallback<LoginResponseBean>(LoginResponseBean.class) {
            @Override
            public void onSuccess(LoginResponseBean response) {
                hideLoading();
                // A result of 1 means success: otherTypeLoginType is removed because this is a
                // phone login, and the info is saved with type 2. Any other result shows the
                // server's description and keeps the dialog open.
                if (1 == response.getResult()) {
                    SharedPreferences pref = MGardenApplication.instance.getSharedPreferences("settings", Context.MODE_PRIVATE);
                    pref.edit().remove("otherTypeLoginType").commit();
                    saveLoginInfo(response, 2);
                    if (1 == response.getInfo().getNeedComplementInfo()) {

                        // The code path hands the response to BabyInfoDialog; the password path
                        // builds BabyInfoDialog without it.
                        new BabyInfoDialog(((ContextThemeWrapper) getContext()).getBaseContext(), response).show();
                    }else {
                        AutoChangeObservable.getInstance().notifyObservers();
                        ToastUtils.showToast("登录成功！");
                        // The extra success dialog appears only in stage 3; the observers and the
                        // toast run for every stage.
                        if (3 == stage) new LoginSuccessDialog(getContext()).show();
                    }
                    dismiss();
                } else {
                    ToastUtils.showToast(response.getDescription());
                }
            }

            @Override
            public void onNetworkError(IOException e) {
                hideLoading();
            }
        });
    }

    /**
     * Validates in order and moves focus to the field at fault. The phone number only needs 11
     * characters here, with no leading-digit check. The password is posted to loginUrl as typed.
     */
    public void submitPasswordLogin() {
        final String phone = phoneEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast("输入手机号！");
            phoneEdit.requestFocus();
            return;
        }
        if (phone.length() != 11) {
            ToastUtils.showToast("手机号格式错误！");
            phoneEdit.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.showToast("输入密码！");
            passwordEdit.requestFocus();
            return;
        }
        showLoading("登录中...");
        Map<String, String> params = new HashMap<>();

        params.put("phone", phone);
        params.put("password", password);

        ApiClient.postAsync(ApiUrls.loginUrl, params, new JsonCallback<LoginResponseBean>(LoginResponseBean.class) {
            @Override
            public void onSuccess(LoginResponseBean response) {
                hideLoading();
                if (1 == response.getResult()) {
                    SharedPreferences pref = MGardenApplication.instance.getSharedPreferences("settings", Context.MODE_PRIVATE);
                    pref.edit().remove("otherTypeLoginType").commit();
                    // Password login is saved with type 1 and, like code login, clears
                    // otherTypeLoginType.
                    saveLoginInfo(response, 1);
                    if (1 == response.getInfo().getNeedComplementInfo()) {
                        new BabyInfoDialog(((ContextThemeWrapper) getContext()).getBaseContext()).show();
                    }else {
                        AutoChangeObservable.getInstance().notifyObservers();
                        ToastUtils.showToast("登录成功！");
                        // Only stage 2 adds LoginSuccessDialog2 after a password login.
                        if (2 == stage) new LoginSuccessDialog2(getContext()).show();
                    }
                    dismiss();
                } else {
                    ToastUtils.showToast(response.getDescription());
                }
            }

            @Override
            public void onNetworkError(IOException e) {
                hideLoading();
            }
        });
    }


    private void handleMiLoginResult(int errorCode, MiAccountInfo miAccountInfo) {
        // -3007: login succeeded, -3006: login cancelled by the user
        switch (errorCode) {
            case -3007:
                // On success, the Xiaomi uid is reduced to an MD5 hex openId, the nickname is sent
                // only when non-empty, and thirdPath "5" marks this provider. Every branch ends
                // the loading shown by startXiaomiLogin.
                final Map<String, String> params = new HashMap();
                String openId = Md5Utils.md5Hex(miAccountInfo.getUid());
                params.put("openId", openId);
                if (!TextUtils.isEmpty(miAccountInfo.getNickName())) {
                    params.put("alias", miAccountInfo.getNickName());
                }
                params.put("thirdPath", "5");
                ApiClient.postAsync(ApiUrls.thirdPathLoginUrl, params, new JsonCallback<LoginResponseBean>(LoginResponseBean.class) {
                    @Override
                    public void onSuccess(LoginResponseBean response) {
                        hideLoading();
                        if (1 == response.getResult()) {
                            SharedPreferences pref = MGardenApplication.instance.getSharedPreferences("settings", Context.MODE_PRIVATE);
                            // Records provider 4 both in preferences and as the saveLoginInfo
                            // type.
                            pref.edit().putInt("otherTypeLoginType", 4).commit();
                            // The openId is written into the response before saving, so the stored
                            // info carries the hashed value that was sent rather than whatever the
                            // server returned.
                            response.getInfo().setOpenId(params.get("openId"));
                            saveLoginInfo(response, 4);
                            if (1 == response.getInfo().getNeedComplementInfo()) {
                                new BabyInfoDialog(((ContextThemeWrapper) getContext()).getBaseContext(), response).show();
                            } else {
                                AutoChangeObservable.getInstance().notifyObservers();
                                ToastUtils.showToast("登录成功！");
                            }
                            dismiss();
                        } else {
                            ToastUtils.showToast(response.getDescription());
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
                ToastUtils.showToast("登录失败:" + errorCode);
                hideLoading();
                break;
        }
    }

    /**
     * Needs an Activity behind the themed context; otherwise it returns before any loading is
     * shown. The listener is removed before login so it is not registered twice when the button is
     * pressed again.
     */
    private void startXiaomiLogin() {
        if (getContext() == null
                || !(getContext() instanceof ContextThemeWrapper)
                || !(((ContextThemeWrapper) getContext()).getBaseContext() instanceof Activity)) {
            return;
        }
        showLoading("登录中...", 10000);
        MiSdkManager.getInstance(getContext()).removeListener(miLoginListener);
        MiSdkManager.getInstance(getContext()).login(
                (Activity) ((ContextThemeWrapper) getContext()).getBaseContext(), miLoginListener);
    }

    /**
     * Cached after the first successful lookup; later presses reuse it and only replace its
     * listener.
     */
    private HuaweiLoginHelper huaweiLoginHelper;

    public void startHuaweiLogin() {
        showLoading("登录中...", 10000);
        if (huaweiLoginHelper == null && getContext() != null && getContext() instanceof ContextThemeWrapper
                && ((ContextThemeWrapper) getContext()).getBaseContext() instanceof Activity) {
            try {
                // Fetches the helper by reflection through a method named sharedHWLoginUtils. For
                // an H5WebView host the lookup uses H5WebView.class, so subclasses work too.
                // Otherwise getDeclaredMethod searches only the host's own class, not its
                // superclasses. Any failure prints the trace, hides loading and leaves the helper
                // null.
                if (((ContextThemeWrapper) getContext()).getBaseContext() instanceof H5WebView) {
                    Method methodOfGetHuaweiLoginUtils = H5WebView.class.getDeclaredMethod("sharedHWLoginUtils");
                    methodOfGetHuaweiLoginUtils.setAccessible(true);
                    huaweiLoginHelper = (HuaweiLoginHelper) methodOfGetHuaweiLoginUtils.invoke(((ContextThemeWrapper) getContext()).getBaseContext());

                } else {
                    Method methodOfGetHuaweiLoginUtils = ((ContextThemeWrapper) getContext()).getBaseContext().getClass().getDeclaredMethod("sharedHWLoginUtils");
                    methodOfGetHuaweiLoginUtils.setAccessible(true);
                    huaweiLoginHelper = (HuaweiLoginHelper) methodOfGetHuaweiLoginUtils.invoke(((ContextThemeWrapper) getContext()).getBaseContext());
                }
            } catch (Exception e) {
                e.printStackTrace();
                hideLoading();
            }
        }
        if (huaweiLoginHelper != null) {
            // The listener drives the sequence: onReady starts signIn, onSignedIn posts the Huawei
            // ID's openId, display name and photo URL with thirdPath "3", and onSignInFailed ends
            // loading and detaches.
            huaweiLoginHelper.setListener(new HuaweiLoginHelper.AuthListener() {
                @Override
                public void onReady() {
                    if (huaweiLoginHelper != null) huaweiLoginHelper.signIn();
                }

                @Override
                public void onSignedIn(SignInHuaweiId huaweiId) {
                    final Map<String, String> params = new HashMap<>();
                    params.put("openId", huaweiId.getOpenId());
                    params.put("alias", huaweiId.getDisplayName());
                    params.put("headThumb", huaweiId.getPhotoUrl());
                    params.put("thirdPath", "3");
                    ApiClient.postAsync(ApiUrls.thirdPathLoginUrl, params, new JsonCallback<LoginResponseBean>(LoginResponseBean.class) {
                        @Override
                        public void onSuccess(LoginResponseBean response) {
                            hideLoading();
                            if (1 == response.getResult()) {
                                SharedPreferences pref = MGardenApplication.instance.getSharedPreferences("settings", Context.MODE_PRIVATE);
                                // Huawei login records 3 in preferences and saves with type 3,
                                // after copying the sent openId into the response.
                                pref.edit().putInt("otherTypeLoginType", 3).commit();
                                response.getInfo().setOpenId(params.get("openId"));
                                saveLoginInfo(response, 3);
                                if (1 == response.getInfo().getNeedComplementInfo()) {
                                    new BabyInfoDialog(((ContextThemeWrapper) getContext()).getBaseContext(), response).show();
                                } else {
                                    AutoChangeObservable.getInstance().notifyObservers();
                                    ToastUtils.showToast("登录成功！");
                                }
                                dismiss();
                            } else {
                                ToastUtils.showToast(response.getDescription());
                            }
                        }

                        @Override
                        public void onNetworkError(IOException e) {
                            hideLoading();
                        }
                    });
                }

                @Override
                public void onSignInFailed() {
                    hideLoading();
                    // Detaches the listener on failure so a later press starts with a fresh
                    // listener on the cached helper.
                    if (huaweiLoginHelper != null) huaweiLoginHelper.attachListener(null);
                }
            });
        }
    }

    /**
     * Loading is shown at once, but the WeChat flow starts 2000 ms later on the main looper.
     * Loading shown with a 10000 argument here is hidden only by the callbacks below.
     */
    public void startWechatLogin() {
        showLoading("登录中...", 10000);
        Handler postDelayed = new Handler(Looper.getMainLooper());
        postDelayed.postDelayed(() -> loginWithWechatSdk(), 2000);
    }

    private void loginWithWechatSdk() {
        // Outside the main process, login is handed to WXProxyLoginActivity started from the host.
        // Inside it, WeChat must be installed and must report a support API above a fixed
        // threshold, or loading ends with a toast naming which check failed.
        if (!TextUtils.equals("com.elrotro.appstore.ma",
                SystemUtils2.getProcessName(getContext()))) {

            Intent intent = new Intent(((ContextThemeWrapper) getContext()).getBaseContext(), WXProxyLoginActivity.class);
            ((ContextThemeWrapper) getContext()).getBaseContext().startActivity(intent);
        } else {
            IWXAPI api = WXAPIFactory.createWXAPI(getContext(), SystemUtils2.getWxAppId(MGardenApplication.instance));
            if (!api.isWXAppInstalled() || 0x22000001 >= api.getWXAppSupportAPI()) {
                hideLoading();
                ToastUtils.showToast(api.isWXAppInstalled() ? "当前微信版本不支持第三方登录" : "未安装微信");
            } else {
                Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
                wechat.setPlatformActionListener(new PlatformActionListener() {
                    @Override
                    public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
                        final Map<String, String> params = new HashMap<>();
                        // String concatenation turns a missing key into the text "null" rather
                        // than a null parameter.
                        params.put("openId", "" + hashMap.get("openid"));
                        params.put("alias", "" + hashMap.get("nickname"));
                        params.put("headThumb", "" + hashMap.get("headimgurl"));
                        params.put("thirdPath", "1");
                        ApiClient.postAsync(ApiUrls.thirdPathLoginUrl, params, new JsonCallback<LoginResponseBean>(LoginResponseBean.class) {
                            @Override
                            public void onSuccess(LoginResponseBean response) {
                                hideLoading();
                                if (1 == response.getResult()) {
                                    // The sent openId goes into the stored info, which is saved
                                    // with type 3, while preferences record 1 for WeChat.
                                    response.getInfo().setOpenId(params.get("openId"));
                                    saveLoginInfo(response, 3);
                                    SharedPreferences pref = MGardenApplication.instance.getSharedPreferences("settings", Context.MODE_PRIVATE);
                                    pref.edit().putInt("otherTypeLoginType", 1).commit();
                                    // A returned phone starting with "4" sends the user to phone
                                    // binding, with the openId as the access code and a null
                                    // response, instead of the profile or success steps.
                                    if (response.getInfo().getPhone().startsWith("4")) {
                                        showBindPhoneDialog(response.getInfo().getUid(), params.get("openId"), params.get("alias"), params.get("headThumb"), null);
                                    } else {
                                        if (1 == response.getInfo().getNeedComplementInfo()) {
                                            new BabyInfoDialog(((ContextThemeWrapper) getContext()).getBaseContext()).show();
                                        } else {
                                            AutoChangeObservable.getInstance().notifyObservers();
                                            ToastUtils.showToast("登录成功！");
                                        }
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
                    public void onError(Platform platform, int action, Throwable throwable) {
                        hideLoading();
                        ToastUtils.showToast("微信登录失败：" + throwable.getMessage());
                    }

                    @Override
                    public void onCancel(Platform platform, int action) {
                        hideLoading();
                        ToastUtils.showToast("用户取消");
                    }
                });
                // Starts WeChat authorization; the outcome arrives only through the listener set
                // above.
                wechat.showUser(null);
            }
        }
    }

    /**
     * Builds the binding dialog on the host context taken from the themed wrapper and shows it;
     * this dialog's own dismissal is left to the caller.
     */
    private void showBindPhoneDialog(String uid, String accessCode, String nickName, String headThumb, LoginResponseBean response) {
        BindPhoneDialog dialog = new BindPhoneDialog(((ContextThemeWrapper) getContext()).getBaseContext(), uid, accessCode, nickName, headThumb, response);
        dialog.show();
    }
}
