/*
 * Shows a full-screen prompt to sign in again with the method used last time, which it reads from
 * the app's "settings" preferences as loginType and loginPhone. The constructor picks the icon and
 * text for that type. Tapping the main area reopens the phone-code, password or one-key dialogs,
 * or runs WeChat, Huawei or Xiaomi sign-in in place. Each third-party path posts to
 * thirdPathLoginUrl; on a result of 1 it saves the session, records the login kind, shows
 * BirthdayDialog or notifies AutoChangeObservable, and dismisses. While attached, the dialog
 * observes AutoChangeObservable and dismisses itself on any update.
 */
package com.elrotro.mgarden.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.huawei.hms.support.api.hwid.SignInHuaweiId;
import com.elrotro.appstore.ma.R;
import com.elrotro.mgarden.MGardenApplication;
import com.elrotro.mgarden.WXProxyLoginActivity;
import com.elrotro.mgarden.config.ApiUrls;
import com.elrotro.mgarden.bean.LoginResponseBean;
import com.elrotro.mgarden.net.ApiClient;
import com.elrotro.mgarden.net.HuaweiLoginHelper;
import com.elrotro.mgarden.net.JsonCallback;
import com.elrotro.mgarden.ui.h5.H5WebView;
import com.elrotro.mgarden.utils.Md5Utils;
import com.elrotro.mgarden.utils.ad.AutoChangeObservable;
import com.elrotro.mgarden.utils.SystemUtils2;
import com.elrotro.mgarden.utils.ToastUtils;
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

public class ReLoginDialog extends BaseDialog implements View.OnClickListener, Observer {

    private AppCompatImageView iconView;
    private AppCompatTextView tipsView;

    /**
     * Saved login kind: 1 phone code, 2 phone password, 3 one-key, 4 WeChat, 5 Huawei, 6 Xiaomi; 0
     * when nothing is stored, which matches no branch.
     */
    private int loginType;
    /**
     * Phone number stored with the last phone login; empty string when absent.
     */
    private String loginPhone;

    /**
     * Huawei helper taken from the host activity by reflection; cached so later taps reuse it.
     */
    private HuaweiLoginHelper huaweiLoginUtils;

    public ReLoginDialog(@NonNull Context context) {
        super(context, R.style.LoginDialog);
        setContentView(R.layout.mt_layout_re_login);
        iconView = (AppCompatImageView) findViewById(R.id.mt_re_login_icon);
        tipsView = (AppCompatTextView) findViewById(R.id.mt_re_login_tips);
        findViewById(R.id.mt_re_login_layout).setOnClickListener(this);
        findViewById(R.id.mt_other_login_button).setOnClickListener(this);
        findViewById(R.id.mt_back_button).setOnClickListener(this);
        // Must run before the switch, because loginType and loginPhone are only filled from
        // preferences here; otherwise loginType stays 0 and the layout keeps its default icon and
        // text.
        dismissDialog();
        switch (loginType) {
            case 1://手机验证码登录
            case 2://手机密码登录
                iconView.setImageResource(R.drawable.mt_btn_log_again);
                // Example: loginType 1 with a stored phone gives "重新验证码登录" followed by a newline
                // and the phone; loginType 2 puts "密码" in place of "验证码".
                tipsView.setText(String.format("重新%s登录\n%s", 1 == loginType ? "验证码" : "密码", loginPhone));
                break;
            case 3://一键登录
                iconView.setImageResource(R.drawable.mt_btn_log_again);
                tipsView.setText("重新一键登录");
                break;
            case 4://微信登录
                iconView.setImageResource(R.drawable.mt_btn_log_again_wechat);
                tipsView.setText("重新微信登录");
                break;
            case 5://华为登录
                iconView.setImageResource(R.drawable.mt_btn_log_again_huawei);
                tipsView.setText("重新华为登录");
                break;
            case 6://小米登录
                iconView.setImageResource(R.drawable.mt_btn_log_again_xiaomi);
                tipsView.setText("重新小米登录");
                // Only the Xiaomi case registers this, so the SDK listener is dropped whenever
                // this dialog closes.
                setOnDismissListener(di -> cancelXiaomiLogin(di));
                break;
        }
    }

    private void cancelXiaomiLogin(DialogInterface di) {
        MiSdkManager.getInstance(getContext()).removeListener(loginListener);
    }

    /**
     * Reads the last login kind and phone from the application-wide private "settings"
     * preferences, with defaults 0 and "".
     */
    public void dismissDialog() {
        SharedPreferences sp = MGardenApplication.instance.getSharedPreferences("settings", Context.MODE_PRIVATE);
        loginType = sp.getInt("loginType", 0);
        loginPhone = sp.getString("loginPhone", "");
    }

    @Override
    protected void onStart() {
        super.onStart();
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        // Height is the full screen pixel height, and a width of -1 is MATCH_PARENT, so the dialog
        // covers the display.
        attributes.height = getContext().getResources().getDisplayMetrics().heightPixels;
        attributes.width = -1;
        getWindow().setAttributes(attributes);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is paired with removal on detach, so the shared observable holds this
        // dialog only while it is on screen.
        AutoChangeObservable.getInstance().addObserver(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        AutoChangeObservable.getInstance().deleteObserver(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mt_back_button:
                onBackPressed();
                break;
            case R.id.mt_other_login_button:
                dismiss();
                // A Dialog created with a theme wraps its context in a ContextThemeWrapper, so the
                // base context is unwrapped to reach the Activity the next dialog needs; if it is
                // not an Activity, nothing opens after this dialog closes.
                if (getContext() instanceof ContextThemeWrapper
                        && ((ContextThemeWrapper) getContext()).getBaseContext() instanceof Activity) {
                    LoginDialog2.showLoginWithPhone((Activity) ((ContextThemeWrapper) getContext()).getBaseContext(), "");
                }
                break;
            case R.id.mt_re_login_layout:
                // The phone-code, password and one-key branches open another dialog on top and
                // leave this one open; it can still close later through update.
                if (1 == loginType) {
                    if (getContext() instanceof ContextThemeWrapper
                            && ((ContextThemeWrapper) getContext()).getBaseContext() instanceof Activity) {
                        LoginDialog2.showLoginWithPhone((Activity) ((ContextThemeWrapper) getContext()).getBaseContext(), loginPhone);
                    }
                } else if (2 == loginType) {
                    if (getContext() instanceof ContextThemeWrapper
                            && ((ContextThemeWrapper) getContext()).getBaseContext() instanceof Activity) {
                        PasswordLoginDialog.showLogin((Activity) ((ContextThemeWrapper) getContext()).getBaseContext(), loginPhone,true);
                    }
                } else if (3 == loginType) {
                    if (getContext() instanceof ContextThemeWrapper
                            && ((ContextThemeWrapper) getContext()).getBaseContext() instanceof Activity) {
                        OneKeyLoginDialog dialog = new OneKeyLoginDialog(((ContextThemeWrapper) getContext()).getBaseContext());
                        dialog.setAutoDismiss(true);
                        dialog.show();
                    }
                } else if (4 == loginType) {
                    loginWithWechat();
                } else if (5 == loginType) {
                    loginWithHuawei();
                } else if (6 == loginType) {
                    loginWithXiaomi();
                }
                break;
        }
    }

    private void loginWithWechat() {
        // The loading indicator appears at once, but sign-in itself starts two seconds later on
        // the main looper.
        showLoading("登录中...", 10000);
        new Handler(Looper.getMainLooper()).postDelayed(() -> startWechatLogin(), 2 * 1000);
    }

    private void startWechatLogin() {
        // When the current process name differs from this package name, sign-in is handed to
        // WXProxyLoginActivity and nothing below runs.
        if (!TextUtils.equals("com.elrotro.appstore.ma", SystemUtils2.getProcessName(getContext()))) {
            ((ContextThemeWrapper) getContext()).getBaseContext().startActivity(new Intent(((ContextThemeWrapper) getContext()).getBaseContext(), WXProxyLoginActivity.class));
            return;
        }
        IWXAPI api = WXAPIFactory.createWXAPI(getContext(), SystemUtils2.getWxAppId(MGardenApplication.instance));
        // Stops with a toast if WeChat is missing or reports a supported API level at or below
        // this threshold; the toast text tells the two cases apart.
        if (!api.isWXAppInstalled() || api.getWXAppSupportAPI() <= 0x22000001) {
            hideLoading();
            ToastUtils.showToast(api.isWXAppInstalled() ? "当前微信版本不支持第三方登录" : "未安装微信");
            return;
        }
        Platform platform = ShareSDK.getPlatform(Wechat.NAME);
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                Map<String, String> params = new HashMap<>();
                // String concatenation turns a missing map entry into the text "null" rather than
                // a null value.
                params.put("openId", hashMap.get("openid") + "");
                params.put("alias", hashMap.get("nickname") + "");
                params.put("headThumb", hashMap.get("headimgurl") + "");
                params.put("thirdPath", "1");
                ApiClient.postAsync(ApiUrls.thirdPathLoginUrl, params, new JsonCallback<LoginResponseBean>(LoginResponseBean.class) {
                    @Override
                    public void onSuccess(LoginResponseBean accountBean) {
                        // 微信登录成功，去调用登陆接口
                        hideLoading();
                        ToastUtils.showToast(accountBean.getDescription());
                        if (1 == accountBean.getResult()) {
                            // The openId sent to the server is copied onto the returned info
                            // before saving, since the response alone is not relied on for it.
                            accountBean.getInfo().setOpenId(params.get("openId"));
                            saveLoginInfo(accountBean, 3);
                            // WeChat records other-login type 1 and login record 4, the same 4
                            // this dialog's switch uses for WeChat.
                            LoginDialog2.saveOtherLoginType(1);
                            LoginDialog2.saveLoginRecord(4, "");
                            if (1 == accountBean.getInfo().getNeedComplementInfo()) {
                                BirthdayDialog.show(getContext(), accountBean);
                            } else {
                                AutoChangeObservable.getInstance().notifyObservers();
                            }
                            dismiss();
                        }
                    }

                    @Override
                    public void onNetworkError(IOException ex) {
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
        // Starts the ShareSDK authorization and user-info request; the result arrives in the
        // listener set above.
        platform.showUser(null);
    }

    private void loginWithHuawei() {
        showLoading("登录中...", 10000);
        // Runs only on the first Huawei attempt; a helper found earlier is reused as is.
        if (null == huaweiLoginUtils && null != getContext()) {
            if (getContext() instanceof ContextThemeWrapper
                    && ((ContextThemeWrapper) getContext()).getBaseContext() instanceof Activity) {
                // 通过反射获取宿主页面共享的华为登录工具
                try {
                    if (((ContextThemeWrapper) getContext()).getBaseContext() instanceof H5WebView) {
                        // H5WebView is looked up by its declared class because getDeclaredMethod
                        // on getClass() finds only methods declared on that exact class, which
                        // would miss the method on a subclass of H5WebView.
                        Method sharedHWLoginUtils = H5WebView.class.getDeclaredMethod("sharedHWLoginUtils");
                        sharedHWLoginUtils.setAccessible(true);
                        huaweiLoginUtils = (HuaweiLoginHelper) sharedHWLoginUtils.invoke(((ContextThemeWrapper) getContext()).getBaseContext());
                    } else {
                        Method loginInstance = ((ContextThemeWrapper) getContext()).getBaseContext().getClass().getDeclaredMethod("sharedHWLoginUtils");
                        loginInstance.setAccessible(true);
                        huaweiLoginUtils = (HuaweiLoginHelper) loginInstance.invoke(((ContextThemeWrapper) getContext()).getBaseContext());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    hideLoading();
                }
            }
        }

        // Sign-in waits for the helper's onReady callback rather than being called directly.
        if (null != huaweiLoginUtils) {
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
                    // After a failed sign-in the helper's listener is set to null.
                    if (null != huaweiLoginUtils) {
                        huaweiLoginUtils.attachListener(null);
                    }
                }

                @Override
                public void onSignedIn(SignInHuaweiId signInResult) {
                    Map<String, String> params = new HashMap<>();
                    params.put("openId", signInResult.getOpenId());
                    params.put("alias", signInResult.getDisplayName());
                    params.put("headThumb", signInResult.getPhotoUrl());
                    // thirdPath codes sent by this dialog: 1 for WeChat, 3 for Huawei, 5 for
                    // Xiaomi.
                    params.put("thirdPath", "3");
                    ApiClient.postAsync(ApiUrls.thirdPathLoginUrl, params, new JsonCallback<LoginResponseBean>(LoginResponseBean.class) {
                        @Override
                        public void onSuccess(LoginResponseBean accountBean) {
                            hideLoading();
                            ToastUtils.showToast(accountBean.getDescription());
                            if (1 == accountBean.getResult()) {
                                // Huawei records other-login type 3 and login record 5, matching
                                // this dialog's Huawei loginType.
                                LoginDialog2.saveOtherLoginType(3);
                                LoginDialog2.saveLoginRecord(5, "");
                                accountBean.getInfo().setOpenId(params.get("openId"));
                                saveLoginInfo(accountBean, 3);
                                if (1 == accountBean.getInfo().getNeedComplementInfo()) {
                                    BirthdayDialog.show(getContext(), accountBean);
                                } else {
                                    AutoChangeObservable.getInstance().notifyObservers();
                                }
                                dismiss();
                            }
                        }

                        @Override
                        public void onNetworkError(IOException ex) {
                            hideLoading();
                        }
                    });
                }
            });
        }
    }

    private void onXiaomiLoginResult(int resultCode, MiAccountInfo accountInfo) {
        switch (resultCode) {
            case -3007://登录成功
                Map<String, String> params = new HashMap<>();
                // The Xiaomi uid is sent as its MD5 hex digest rather than raw, and that digest is
                // what gets stored as openId below.
                params.put("openId", Md5Utils.md5Hex(accountInfo.getUid()));
                // Alias is sent only when the nickname is non-empty; no head image is sent for
                // Xiaomi.
                if (!TextUtils.isEmpty(accountInfo.getNickName())) {
                    params.put("alias", accountInfo.getNickName());
                }
                params.put("thirdPath", "5");
                ApiClient.postAsync(ApiUrls.thirdPathLoginUrl, params, new JsonCallback<LoginResponseBean>(LoginResponseBean.class) {
                    @Override
                    public void onSuccess(LoginResponseBean accountBean) {
                        hideLoading();
                        ToastUtils.showToast(accountBean.getDescription());
                        if (1 == accountBean.getResult()) {
                            LoginDialog2.saveOtherLoginType(5);
                            LoginDialog2.saveLoginRecord(6, "");
                            accountBean.getInfo().setOpenId(params.get("openId"));
                            // Xiaomi saves the session with kind 4, while WeChat and Huawei both
                            // pass 3.
                            saveLoginInfo(accountBean, 4);
                            if (1 == accountBean.getInfo().getNeedComplementInfo()) {
                                BirthdayDialog.show(getContext(), accountBean);
                            } else {
                                AutoChangeObservable.getInstance().notifyObservers();
                            }
                            dismiss();
                        }
                    }

                    @Override
                    public void onNetworkError(IOException ex) {
                        hideLoading();
                    }
                });
                break;
            case -3006://登录取消
                ToastUtils.showToast("登录取消");
                hideLoading();
                break;
            default://登录失败
                // Every other code shows its number, for example a code of -1 gives "登录失败:-1".
                ToastUtils.showToast("登录失败:" + resultCode);
                hideLoading();
                break;
        }
    }

    /**
     * A single lambda instance is kept in a field so removeListener receives the same object that
     * login received; a fresh lambda would be a different reference.
     */
    private OnLoginProcessListener loginListener = (resultCode, accountInfo) -> onXiaomiLoginResult(resultCode, accountInfo);

    private void loginWithXiaomi() {
        // Without an Activity behind the dialog it returns before showing the loading indicator.
        if (null == getContext() || !(getContext() instanceof ContextThemeWrapper)
                || !(((ContextThemeWrapper) getContext()).getBaseContext() instanceof Activity)) {
            return;
        }
        showLoading("登录中...", 10000);
        // Any earlier registration of this listener is removed before it is passed to login again
        // on a repeated tap.
        MiSdkManager.getInstance(getContext()).removeListener(loginListener);
        MiSdkManager.getInstance(getContext()).login((Activity) ((ContextThemeWrapper) getContext()).getBaseContext(), loginListener);
    }

    @Override
    public void update(Observable o, Object arg) {
        //登录状态变化后关闭对话框
        dismiss();
    }
}
