/*
 * Runs a full-screen one-tap phone-number login, using PhoneNumberAuthHelper when the stored type
 * is "2", OneKeyLoginManager when it is "1", and the app's own login dialogs for any other value.
 * onStart reads the type and either prepares the helper or starts login at once, and the SDK
 * results are routed back to the UI thread and sorted by result code. A token is exchanged with
 * the server by loginWithToken, while failures, the custom "other login" button and an unusable
 * environment all lead to openLoginPage. The static flags isAttached and loginFinished are shared
 * by every instance, and SignalHub can change the type while the dialog is attached.
 */
package com.elrotro.mgarden.widget;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;
import com.mobile.auth.gatewayauth.AuthRegisterXmlConfig;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate;
import com.elrotro.appstore.ma.R;
import com.elrotro.mgarden.config.AppConstants;
import com.elrotro.mgarden.bean.LoginResponseBean;
import com.elrotro.mgarden.net.ApiClient;
import com.elrotro.mgarden.net.JsonCallback;
import com.elrotro.mgarden.ui.AgreeProtocolActivity;
import com.elrotro.mgarden.utils.SystemUtils2;
import com.elrotro.mgarden.utils.ToastUtils;
import com.elrotro.mgarden.utils.ad.AutoChangeObservable;
import com.elrotro.mgarden.utils.ad.SignalHub;

import java.io.IOException;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Call;

public class OneKeyLoginDialog extends BaseDialog implements View.OnClickListener, OneKeyLoginListener, OpenLoginAuthListener, TokenResultListener, Observer {

    private static String userAgreementUrl = "/myhtml/change_app/CourseCenter/html/userAgreement.html";  // 用户协议地址
    /**
     * Set true in onAttachedToWindow and false in onDetachedFromWindow; because it is static,
     * show() on any instance does nothing while another instance is attached.
     */
    private static AtomicBoolean isAttached = new AtomicBoolean(false);
    /**
     * Becomes true when the user leaves the one-tap page through the custom button. After that, a
     * dialog without autoDismiss goes straight to openLoginPage in onStart. Nothing in this class
     * sets it back to false.
     */
    public static AtomicBoolean loginFinished = new AtomicBoolean(false);
    private LoginDialog.LoginMode callback;

    private Context context;
    private String title;
    private int dialogType;
    private boolean autoDismiss;

    /**
     * "2" selects PhoneNumberAuthHelper, "1" selects OneKeyLoginManager, and any other value means
     * no one-tap login. It is reloaded from preferences in onStart and can be replaced by
     * update().
     */
    private String oneKeyLoginType = "2";
    private View oneKeyButton;

    public OneKeyLoginDialog(Context context) {
        super(context, R.style.LoginDialog);
        this.context = context;
        setContentView(R.layout.dialog_onkeylogin);
        findViewById(R.id.otherLoginButton).setOnClickListener(this);
        // Kept as a field so onStart and the token handlers can start login in code through
        // onClick(oneKeyButton).
        oneKeyButton = findViewById(R.id.oneKeyLoginButton);
        oneKeyButton.setOnClickListener(this);
        findViewById(R.id.txt_agree_protocol).setOnClickListener(this);
        findViewById(R.id.closeButton).setOnClickListener(this);
    }

    /**
     * dialogType and callback are passed on to LoginDialog when the user picks another login
     * method. An empty or null title keeps the layout's own title text.
     */
    public void configure(int type, LoginDialog.LoginMode callback, String title) {
        this.dialogType = type;
        this.callback = callback;
        this.title = title;
        show();
        if (!TextUtils.isEmpty(this.title))
            ((TextView) findViewById(R.id.title)).setText(this.title);
    }

    /**
     * When true, openLoginPage only dismisses and opens no fallback dialog, onStart runs the
     * one-tap flow even after loginFinished is set, and attaching never dismisses the dialog.
     */
    public void setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
    }

    @Override
    public void show() {
        // Stops a second instance from appearing while one is already on screen.
        if (!isAttached.get())
            super.show();
    }

    /**
     * Passes on the title and stage, so the replacement dialog shows the same hint at the same
     * step.
     */
    private void showOtherLoginDialog() {
        LoginDialog log = new LoginDialog(context, callback);
        log.setHintTitle(this.title);
        log.setStage(this.dialogType);
        log.show();
    }

    /**
     * Filled by readLoginSettings; in openLoginPage a nonzero loginType selects ReLoginDialog and
     * zero selects LoginDialog2.
     */
    private int loginType;
    private String loginPhone;

    private void readLoginSettings() {
        // Missing keys give a loginType of 0 and an empty phone.
        SharedPreferences setting = getContext().getSharedPreferences("settings",
                Context.MODE_PRIVATE);
        loginType = setting.getInt("loginType", 0);
        loginPhone = setting.getString("loginPhone", "");
    }

    private void readOneKeyLoginType() {
        SharedPreferences setting = getContext().getSharedPreferences("settings",
                Context.MODE_PRIVATE);
        // Overwrites any type that update() set earlier. A missing key gives "2", the same as the
        // field's default.
        oneKeyLoginType = setting.getString("OneKeyLoginType", "2");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Makes the window fill the screen with no dimming before the login flow starts.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.dimAmount = 0f;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);

        // Type "2" only creates the helper here. Its environment check later answers with code
        // 600024, which starts login. Any other type goes through onClick straight into
        // startOneKeyLogin.
        if (autoDismiss || !loginFinished.get()) {
            readOneKeyLoginType();
            if ("2".equalsIgnoreCase(oneKeyLoginType)) {
                initAuthHelper();
            } else {
                onClick(oneKeyButton);//一键登录界面显示后自动进行登录操作
            }
        } else {
            openLoginPage();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered only while attached, so update() can change the type; removed again on
        // detach.
        SignalHub.getInstance().addObserver(this);
        isAttached.set(true);
        // Closes the dialog at once when a one-tap flow has already finished, unless autoDismiss
        // is set.
        if (!autoDismiss && loginFinished.get())
            dismiss();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels any pending server call, so its callback does not act on a detached dialog.
        // Clearing isAttached lets a later show() work again.
        SignalHub.getInstance().deleteObserver(this);
        if (tokenRequest != null) {
            tokenRequest.cancel();
        }
        OneKeyLoginManager.getInstance().removeAllListener();
        isAttached.set(false);
    }

    private PhoneNumberAuthHelper authHelper;

    private void configureAuthUi() {
        // Earlier registrations are removed first, because every type "2" start calls this method
        // and would otherwise add the custom layout again.
        authHelper.removeAuthRegisterXmlConfig();
        authHelper.removeAuthRegisterViewConfig();
        authHelper.addAuthRegisterXmlConfig(new AuthRegisterXmlConfig.Builder()
                .setLayout(R.layout.one_key_custom_ali_layout, new AbstractPnsViewDelegate() {
                    @Override
                    public void onViewCreated(final View view) {
                        // The first child of the custom layout is the way out to another login
                        // method.
                        if (view instanceof ViewGroup) {
                            ((ViewGroup) view).getChildAt(0).setOnClickListener(v -> finishOneKeyLogin(v));
                        }
                    }

                    private void finishOneKeyLogin(View v) {
                        openLoginPage();
                        // Set after openLoginPage has already dismissed this dialog; then the
                        // SDK's own page is closed.
                        loginFinished.set(true);
                        authHelper.quitLoginPage();
                    }
                })
                .build());

        // Density turns the dp sizes into pixels, and the logo height keeps a 445:127 ratio. For
        // example, at density 3 the width is 600 px and the height is (int)(3*127*200/445) = 171
        // px.
        float scale = getContext().getResources().getDisplayMetrics().density;
        // The brand word in both agreement titles depends on whether this package is in
        // AgreementDialog2.whitelistedPackages. The privacy box starts unticked, and the page is
        // fixed to sensor landscape.
        authHelper.setAuthUIConfig(new AuthUIConfig.Builder()
                .setAppPrivacyOne(String.format("《%s用户协议》", AgreementDialog2.whitelistedPackages.contains("com.elrotro.appstore.ma") ? "云帆" : "晨星"), AppConstants.USER_AGREEMENT_URL)
                .setAppPrivacyColor(Color.parseColor("#5E8BA7"), Color.parseColor("#5E8BA7"))
                .setAppPrivacyTwo(String.format("《%s隐私政策》", AgreementDialog2.whitelistedPackages.contains("com.elrotro.appstore.ma") ? "云帆" : "晨星"), AppConstants.PRIVACY_URL)
                .setCheckedImgPath("one_key_tick_40").setPrivacyTextSize(14)
                .setUncheckedImgPath("one_key_rounded_40").setPrivacyState(false)
                .setSwitchAccHidden(true).setSwitchOffsetY(220).setSwitchAccTextSize(14).setSwitchAccTextColor(0x991F5171)
                .setSloganHidden(false).setSloganOffsetY(120).setSloganTextColor(0xff1f5171).setSloganTextSize(14)
                .setPageBackgroundPath("mt_login_bg")
                .setNavHidden(true).setStatusBarUIFlag(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN).setStatusBarHidden(true).setCheckboxHidden(false)
                .setLogoOffsetY(0).setLogoImgPath("one_key_bg_maimai").setLogoWidth((int) (scale * 200f)).setLogoHeight((int) (scale * 127f * 200f / 445f))
                .setNumberSize(25).setNumberColor(0xff1f5171).setNumFieldOffsetY(80)
                .setLogBtnOffsetY(150).setPrivacyOffsetY_B(10).setLogBtnWidth(200).setLogBtnHeight(57)
                .setLogBtnText("#").setLogBtnTextColor(Color.WHITE).setLogBtnTextSize(1)
                .setLogBtnBackgroundPath("one_key_btn_log")
                .setVendorPrivacyPrefix("《").setVendorPrivacySuffix("》")
                .setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
                .create());
    }

    /**
     * Synchronized with a null check, so each dialog creates the helper, and starts the
     * asynchronous environment check, only once. That check reports through this object's
     * onTokenSuccess and onTokenFailed.
     */
    private synchronized void initAuthHelper() {
        if (authHelper == null) {
            authHelper = PhoneNumberAuthHelper.getInstance(getContext(), this);
            authHelper.setAuthListener(this);
            authHelper.setAuthSDKInfo(SystemUtils2.getOneKeyLoginAuthInfo(getContext()));
            authHelper.checkEnvAvailable(2);
        }
    }

    @Override
    public void onClick(View v) {
        // Reached both from real taps and from code, through onClick(oneKeyButton).
        switch (v.getId()) {
            case R.id.otherLoginButton:
                // The replacement dialog is shown before this one is dismissed.
                showOtherLoginDialog();
                dismiss();
                break;
            case R.id.txt_agree_protocol:
                // Casts context to Activity, so the dialog must be built with an Activity context.
                // The Uri builder encodes the three query parameters it appends.
                AgreeProtocolActivity.launcher((Activity) context, Uri.parse("https://www.app.example:443" + userAgreementUrl)
                        .buildUpon()
                        .appendQueryParameter("platForm", "android")
                        .appendQueryParameter("version", "134")
                        .appendQueryParameter("appNames", "com.elrotro.appstore.ma")
                        .build().toString(), AgreeProtocolActivity.class);
                break;
            case R.id.closeButton:
                dismiss();
                break;
            case R.id.oneKeyLoginButton:
                startOneKeyLogin();
                break;
        }
    }

    private void openLoginPage() {
        // Every path through this method hides the loading view and dismisses the dialog.
        hideLoading();
        if (!autoDismiss) {
            readLoginSettings();
            // A fallback opens only when the dialog's context wraps an Activity; otherwise the
            // dialog just closes.
            if (getContext() instanceof ContextThemeWrapper && ((ContextThemeWrapper) getContext()).getBaseContext() instanceof Activity) {
                if (loginType != 0) {
                    new ReLoginDialog((((ContextThemeWrapper) getContext()).getBaseContext())).show();
                } else {
                    LoginDialog2.showLogin(((Activity) ((ContextThemeWrapper) getContext()).getBaseContext()));
                }
            }
        }
        dismiss();
    }


    /**
     * Inflates a new custom view on each call. startOneKeyLogin calls this twice, so each of the
     * two theme arguments gets its own view, since a view can have only one parent.
     */
    public ShanYanUIConfig buildShanYanUiConfig() {
        Context context = getContext();

        // The first child of the custom view leads to another login method through
        // onCustomLoginClick.
        View customView = LayoutInflater.from(context).inflate(R.layout.one_key_custom_layout, null);
        ((ViewGroup) customView).getChildAt(0).setOnClickListener(v -> onCustomLoginClick(v));

        Drawable drawableBack = context.getDrawable(R.drawable.ic_back);

        return new ShanYanUIConfig.Builder()
                .setFullScreen(true)
                .setAuthBGImgPath(context.getDrawable(R.drawable.mt_login_bg)) // 设置授权页背景图片
                .setLogoImgPath(context.getDrawable(R.drawable.one_key_bg_maimai)) // 设置logo
                .setStatusBarHidden(true).setAuthNavHidden(true)
                .setLogoHidden(false).setLogoHeight(200).setLogoWidth(809)
                .setLogoOffsetY(10)
                .setNumFieldOffsetY(100) // 设置手机号栏的位置
                .setNumberBold(true) // 设置手机号码字体加粗
                .setNumberSize(25) // 设置手机号码字体大小
                .setNumberColor(0xff1f5171) //设置手机号字体色号
                .setNavColor(Color.parseColor("#ffffff")) //设置导航栏色号
                .setNavText("") // 设置导航栏标题
                .setNavTextColor(0xff080808) // 设置导航栏标题文字颜色
                .setNavReturnImgPath(drawableBack) // 设置返回按钮图标
                .setNavReturnImgHidden(true) // 返回按钮是否隐藏
                .setDialogDimAmount(0.f) // 设置窗口其余地方透明度
                .setLogBtnText("#")      // 设置登录按钮文字
                .setLogBtnTextColor(0x00FFFFFF) // 设置登录按钮文字颜色
                .setLogBtnImgPath(context.getDrawable(R.drawable.one_key_btn_log)) // 设置登录按钮背景
                .setLogBtnOffsetY(180) // 设置登录按钮位置
                .setLogBtnTextSize(15) // 设置登录按钮文字大小
                .setLogBtnWidth(200)
                .setLogBtnHeight(57)
                .setAppPrivacyOne(String.format("%s用户协议", AgreementDialog2.whitelistedPackages.contains("com.elrotro.appstore.ma") ? "云帆" : "晨星"), AppConstants.USER_AGREEMENT_URL) //设置协议名称和地址
                .setAppPrivacyTwo(String.format("%s隐私政策", AgreementDialog2.whitelistedPackages.contains("com.elrotro.appstore.ma") ? "云帆" : "晨星"), AppConstants.PRIVACY_URL)
                .setAppPrivacyColor(Color.parseColor("#5E8BA7"), Color.parseColor("#5E8BA7"))
                .setPrivacyText("同意", "和", "、", "", String.format("并授权上海%s获取本机号码", AgreementDialog2.whitelistedPackages.contains("com.elrotro.appstore.ma") ? "云帆" : "晨星"))
                .setPrivacyOffsetBottomY(11) // 隐私协议框距离底部的位置
                .setPrivacyTextSize(14) // 隐私协议字体大小.
                .setCheckBoxMargin(10, 5, 10, 5)
                .setPrivacyState(false)
                .setSloganHidden(false)
                .setSloganOffsetY(140) // 设置slogan偏移量
                .setSloganTextColor(0xff1f5171) // 设置slogan颜色
                .setSloganTextSize(14)

                .setShanYanSloganTextColor(Color.parseColor("#000000")) //闪验 slogan颜色
                .setShanYanSloganHidden(true) //闪验 slogan是否隐藏
                .setCheckedImgPath(context.getDrawable(R.drawable.one_key_tick_50))
                .setUncheckedImgPath(context.getDrawable(R.drawable.one_key_rounded_50))
                .setRelativeCustomView(customView, false, 0, 0, 0, 0, null)
                .build();
    }

    /**
     * Same steps as the custom button on the other SDK's page: close the SDK activity, open the
     * fallback, then mark the flow finished.
     */
    private void onCustomLoginClick(View v) {
        OneKeyLoginManager.getInstance().finishAuthActivity();
        openLoginPage();
        loginFinished.set(true);
    }

    public void startOneKeyLogin() {
        // The synchronous checkEnvAvailable() decides between the SDK page and the fallback. The
        // 5-second loading matches the 5000 ms token timeout.
        if ("2".equals(oneKeyLoginType)) {
            initAuthHelper();
            if (authHelper.checkEnvAvailable()) {
                showLoading("请稍候...", 5000);
                configureAuthUi();
                authHelper.getLoginToken(getContext(), 5000);
            } else {
                openLoginPage();
            }
        } else if ("1".equals(oneKeyLoginType)) {
            // Passes this object as both listeners, so results come to getOpenLoginAuthStatus and
            // then getOneKeyLoginStatus.
            showLoading("请稍候...", 5000);
            OneKeyLoginManager.getInstance().setAuthThemeConfig(buildShanYanUiConfig(), buildShanYanUiConfig());
            OneKeyLoginManager.getInstance().openLoginAuth(true, this, this);
        } else {
            openLoginPage();
            dismiss();
        }
    }

    /**
     * SDK callbacks are moved to the UI thread; this needs context to be an Activity.
     */
    @Override
    public void onTokenSuccess(String ret) {
        ((Activity) context).runOnUiThread(() -> handleTokenResult(ret));
    }

    /**
     * Any parsing error, such as a null or non-numeric code, ends in the catch: fallback page and
     * a failure toast.
     */
    private void handleTokenResult(String tokenJson) {
        try {
            hideLoading();
            TokenRet tokenRet = JSONObject.parseObject(tokenJson, TokenRet.class);
            int code = Integer.parseInt(tokenRet.getCode());

            if (600001 == code) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("Success", true);
            }

            if (600002 == code) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("Success", false);
            }

            // 600000 closes the SDK page and sends the token to the server. 600024 starts login
            // again through the button, and 700001 or any code from 600002 to 699999 opens the
            // fallback. 600001 and codes outside these ranges match no branch.
            if (600000 == code) {
                authHelper.quitLoginPage();
                loginWithToken(tokenRet.getToken(), oneKeyLoginType);//一键登录认证接口

            } else if (700000 == code) {
                dismiss();
            } else if (600024 == code) {
                onClick(oneKeyButton);
            } else if (700001 == code ||
                    (600002 <= code && 700000 > code)) {
                openLoginPage();
            }

            // A toast is shown for every code except these five. For example, 600011 opens the
            // fallback and shows a toast, 700001 opens the fallback with no toast, and 600001 does
            // nothing.
            if (!(700001 == code ||
                    700000 == code ||
                    600000 == code ||
                    600024 == code ||
                    600001 == code)) {
                ToastUtils.showToast("登录失败");
            }
        } catch (Exception exception) {
            openLoginPage();
            ToastUtils.showToast("登录失败");
        }
    }

    @Override
    public void onTokenFailed(String ret) {
        ((Activity) context).runOnUiThread(() -> handleTokenFailure(ret));
    }

    /**
     * Hides the SDK's own loading view before parsing, so it goes away even when parsing fails.
     */
    private void handleTokenFailure(String ret) {
        authHelper.hideLoginLoading();
        try {
            hideLoading();
            TokenRet tokenRet = JSONObject.parseObject(ret, TokenRet.class);
            int code = Integer.parseInt(tokenRet.getCode());

            if (600001 == code) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("Success", true);
            }

            if (600002 == code) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("Success", false);
            }

            // Same code handling as handleTokenResult, except that 600000 starts no exchange here;
            // it gets no action and no toast.
            if (700000 == code) {
                dismiss();
            } else if (600024 == code) {
                onClick(oneKeyButton);
            } else if (700001 == code ||
                    (600002 <= code && 700000 > code)) {
                openLoginPage();
            }

            if (!(700001 == code ||
                    700000 == code ||
                    600000 == code ||
                    600024 == code ||
                    600001 == code)) {
                ToastUtils.showToast("登录失败");
            }
        } catch (Exception exception) {
            openLoginPage();
            ToastUtils.showToast("登录失败");
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        // Only a String sent by SignalHub is taken. It sets the type for the next
        // startOneKeyLogin, until onStart reads preferences again.
        if (o instanceof SignalHub && arg != null && arg instanceof String) {
            oneKeyLoginType = (String) arg;
        }
    }

    /**
     * The one server call in flight: loginWithToken cancels the previous call before starting a
     * new one, and detach cancels it too.
     */
    private Call tokenRequest;

    private void loginWithToken(String token, String type) {
        if (tokenRequest != null) {
            tokenRequest.cancel();
        }

        // A 10-second loading view covers the server exchange.
        showLoading("登录中...", 10000);
        HashMap<String, String> params = new HashMap<>();
        params.put("accessToken", token);
        // checkType sends the current type string, so the token is sent along with "2" or "1".
        params.put("checkType", type);
        tokenRequest = ApiClient.postAsync("https://cloud.app.example:7776/user/anon/check/loginOrRegister",
                params, new JsonCallback<LoginResponseBean>(LoginResponseBean.class) {
                    @Override
                    public void onSuccess(LoginResponseBean response) {
                        // The dialog closes and the server's description is shown whatever the
                        // result. Only result 1 saves the login, with mode 2 and record 3, and
                        // then either asks for missing profile data or notifies
                        // AutoChangeObservable.
                        hideLoading();
                        dismiss();
                        ToastUtils.showToast(response.getDescription());
                        if (1 == response.getResult()) {
                            saveLoginInfo(response, 2);
                            LoginDialog2.saveLoginRecord(3, "");
                            if (1 == response.getInfo().getNeedComplementInfo()) {
                                BirthdayDialog.show(getContext(), response);
                            } else {
                                AutoChangeObservable.getInstance().notifyObservers();
                            }
                        }
                    }

                    @Override
                    public void onNetworkError(IOException e) {
                        hideLoading();
                        dismiss();
                    }
                });
    }

    @Override
    public void getOneKeyLoginStatus(int code, String result) { // 闪验SDK
        // 1011 only dismisses. 1000 closes the SDK activity and sends the "token" field to the
        // server. Every other code, and a result that cannot be parsed, shows a failure toast and
        // opens the fallback.
        hideLoading();
        if (1011 == code) {
            dismiss();
        } else if (1000 == code) { //一键登录成功
            try {
                OneKeyLoginManager.getInstance().finishAuthActivity();
                JSONObject jsonObject = JSONObject.parseObject(result);
                loginWithToken(jsonObject.getString("token"), oneKeyLoginType);//一键登录认证接口
            } catch (Exception e) {
                ToastUtils.showToast("登录失败");
                openLoginPage();
            }
        } else {
            ToastUtils.showToast("登录失败");
            openLoginPage();
        }
    }

    @Override
    public void getOpenLoginAuthStatus(int code, String result) { // 闪验SDK
        // Clears the loading view from startOneKeyLogin. Any code other than 1000, meaning the
        // auth page did not open, leads to the fallback page.
        hideLoading();
        if (1000 != code) {
            openLoginPage();
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("Success", 1000 == code);
    }

}
