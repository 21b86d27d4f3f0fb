/*
 * A login prompt dialog with two modes. In mode 1 the primary button opens a password login dialog
 * for a known phone number; in mode 2 it starts a WeChat login. The secondary button opens a
 * verification-code login. The WeChat path checks the installed app, asks ShareSDK for the user's
 * profile, and posts it to the server as a third-party login. On success it saves the session,
 * notifies observers, and may chain to a bind-phone or baby-info dialog. It then starts a
 * background progress sync.
 */
package com.elrotro.mgarden.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.elrotro.appstore.ma.R;
import com.elrotro.mgarden.MGardenApplication;
import com.elrotro.mgarden.config.ApiUrls;
import com.elrotro.mgarden.bean.LoginResponseBean;
import com.elrotro.mgarden.job.MTJobManager;
import com.elrotro.mgarden.job.ProgressFetchJob;
import com.elrotro.mgarden.net.ApiClient;
import com.elrotro.mgarden.net.JsonCallback;
import com.elrotro.mgarden.utils.ad.AutoChangeObservable;
import com.elrotro.mgarden.utils.ToastUtils;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;

public class LoginTipDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Selects what the primary button does. 1 means phone relogin, 2 means WeChat login, and any
     * other value makes that button do nothing. The default of 1 applies until setMode is called.
     */
    private int loginMode = 1;
    private TextView primaryButton;
    private TextView secondaryButton;


    /**
     * Both buttons and the close button route to this dialog's onClick, so all three view ids must
     * exist in the layout.
     */
    public LoginTipDialog(Context context) {
        super(context, R.style.LoginDialog);
        setContentView(R.layout.dialog_tips);
        primaryButton = (TextView) findViewById(R.id.button1);
        primaryButton.setOnClickListener(this);
        secondaryButton = (TextView) findViewById(R.id.button2);
        secondaryButton.setOnClickListener(this);
        findViewById(R.id.closeButton).setOnClickListener(this);
    }

    /**
     * Call after construction. The button label is rewritten only for mode 1; other modes keep the
     * layout's text. A null phone is concatenated as the text "null".
     */
    public void setMode(int loginMode, String phone) {
        this.loginMode = loginMode;
        if (1 == loginMode)
            primaryButton.setText("手机号:" + phone + "重新登录");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button1:
                if (1 == loginMode) {
                    new LoginDialog(getContext(), LoginDialog.LoginMode.PASSWORD).show();
                } else if (2 == loginMode) {
                    //微信登录
                    dismissDialog();
                }
                break;
            case R.id.button2:
                new LoginDialog(getContext(), LoginDialog.LoginMode.VCODE).show();
                dismiss();
            case R.id.closeButton:
                dismiss();
                break;
            default:
                break;
        }
    }

    public void dismissDialog() {
        // The loading indicator goes up first. The WeChat check then runs 2000 ms later on the
        // main thread, so UI calls inside the callbacks stay on that thread.
        showLoading("登录中...", 10000);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                IWXAPI api = WXAPIFactory.createWXAPI(getContext(), com.elrotro.mgarden.utils.SystemUtils2.getWxAppId(MGardenApplication.instance));
                // The login proceeds only when WeChat is installed and reports a supported API
                // level strictly above this constant. Otherwise the else branch clears the loading
                // state.
                if (api.isWXAppInstalled() && 0x22000001 < api.getWXAppSupportAPI()) {
                    Platform weiXin = ShareSDK.getPlatform(Wechat.NAME);
                    weiXin.setPlatformActionListener(new PlatformActionListener() {

                        @Override
                        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                            final HashMap<String, String> params = new HashMap<>();

                            // Missing keys are not rejected. Concatenating with "" turns a null
                            // value into the literal text "null" rather than failing.
                            params.put("openId", "" + hashMap.get("openid"));
                            params.put("alias", "" + hashMap.get("nickname"));
                            params.put("headThumb", "" + (hashMap.get("headimgurl")));
                            params.put("thirdPath", "1");
                            // The server receives the WeChat openid, nickname and avatar URL, with
                            // thirdPath fixed at "1".
                            ApiClient.postAsync(ApiUrls.thirdPathLoginUrl, params, new JsonCallback<LoginResponseBean>(LoginResponseBean.class) {
                                @Override
                                public void onSuccess(LoginResponseBean loginResponseBean) {
                                    hideLoading();
                                    // Only a result of 1 counts as success. For any other result
                                    // the loading indicator is hidden and nothing else happens.
                                    if (1 == loginResponseBean.getResult()) {
                                        //成功
                                        loginResponseBean.getInfo().setAlias(loginResponseBean.getInfo().getUserInfo().getAlias());
                                        loginResponseBean.getInfo().setBirthday(loginResponseBean.getInfo().getUserInfo().getBirthday());
                                        loginResponseBean.getInfo().setSex(loginResponseBean.getInfo().getUserInfo().getSex());
                                        loginResponseBean.getInfo().setStatus(loginResponseBean.getInfo().getUserInfo().getStatus());
                                        loginResponseBean.getInfo().setOpenId(loginResponseBean.getInfo().getUserInfo().getOpenId());
                                        loginResponseBean.getInfo().setHeadThumb(loginResponseBean.getInfo().getUserInfo().getHeadThumb());
                                        // This overwrites the openId copied two lines above, so
                                        // the stored value is the one WeChat returned, not the
                                        // server's.
                                        loginResponseBean.getInfo().setOpenId(params.get("openId"));

                                        saveLoginInfo(loginResponseBean, 3/*微信登录*/);
                                        AutoChangeObservable.getInstance().notifyObservers();
                                        // The phone field is used as a marker: a value starting
                                        // with "4" opens the bind-phone flow instead of the
                                        // baby-info check. The two dialogs are never both shown.
                                        if (loginResponseBean.getInfo().getPhone().startsWith("4"))
                                            LoginTipDialog.this.showBindPhoneDialog(loginResponseBean.getInfo().getUid(), params.get("openId"), params.get("alias"), params.get("headThumb"));
                                        else if (1 == loginResponseBean.getInfo().getNeedComplementInfo()) {
                                            new BabyInfoDialog(getContext()).show();
                                        }
                                        // The tip dialog closes after any follow-up dialog has
                                        // been shown. The sync job then runs in the background
                                        // with the new uid and token.
                                        LoginTipDialog.this.dismiss();
                                        ToastUtils.showToast("登录成功！");
                                        //同步进度
                                        MTJobManager.getInstance(MGardenApplication.instance).addJobInBackground(new ProgressFetchJob(loginResponseBean.getInfo().getUid(), loginResponseBean.getInfo().getToken()));
                                    }
                                }
                            });
                        }

                        @Override
                        public void onError(Platform platform, int i, Throwable throwable) {
                            // Both the error and cancel paths must hide the loading indicator that
                            // was shown before the delay.
                            hideLoading();
                            ToastUtils.showToast("微信登录失败：" + throwable.getMessage());
                        }

                        @Override
                        public void onCancel(Platform platform, int i) {
                            hideLoading();
                            ToastUtils.showToast("用户取消");
                        }
                    });
                    // A null argument requests the current user's own profile. The result arrives
                    // asynchronously in the listener set above.
                    weiXin.showUser(null);
                } else {
                    hideLoading();
                    // The message tells apart an installed but too-old WeChat from no WeChat at
                    // all.
                    ToastUtils.showToast(api.isWXAppInstalled() ? "当前微信版本不支持第三方登录" : "未安装微信");
                }
            }
        }, 2000);
    }

    /**
     * Receives the uid from the login response and the openId, alias and avatar sent to the
     * server, so the bind-phone dialog can link the phone number to this WeChat account.
     */
    private void showBindPhoneDialog(String uid, String openId, String alias, String avatar) {
        new BindPhoneDialog(getContext(), uid, openId, alias, avatar).show();
    }
}
