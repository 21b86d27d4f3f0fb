/*
 * Hosts the libGDX game inside an Android activity and connects it to native services: Huawei and
 * Xiaomi sign-in that post to the backend third-party login endpoint, ShareSDK sharing, a loading
 * dialog, keyboard-height reporting and a hidden login WebView preload. onCreate registers two
 * broadcast receivers, a content observer and a delayed auto-connect task, and onDestroy
 * unregisters or cancels each of them and clears static references. onResume and onPause attach
 * and detach this activity as an Observer of BaseLearningControl and MessageManager, whose
 * notifications become video dialogs or an H5 message page. The platform field is set only when
 * LoginGame runs its init runnable, so later callbacks check it for null. isResumed,
 * showDialogOnResume and courseResourceMissing hold events that arrive while paused until the next
 * onResume can show a dialog for them.
 */
package com.elrotro.mgarden;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import cn.mirato.algorithm.SqljetDatabaseOpenHelper;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.alibaba.fastjson.JSONObject;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.gyf.immersionbar.ImmersionBar;
import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.hms.support.api.hwid.SignInHuaweiId;
import com.elrotro.mgarden.api.ApiUrls;
import com.elrotro.mgarden.bean.BResponceBean;
import com.elrotro.mgarden.job.MTJobManager;
import com.elrotro.mgarden.job.ShareSuccessJob;
import com.elrotro.mgarden.login2.LoginGame;
import com.elrotro.mgarden.net.ApiClient;
import com.elrotro.mgarden.net.HuaweiLoginHelper;
import com.elrotro.mgarden.ui.MCDetailsActivity;
import com.elrotro.mgarden.ui.base.LoadingDialog;
import com.elrotro.mgarden.ui.base.ProtocolDialog;
import com.elrotro.mgarden.utils.AndroidAppManager;
import com.elrotro.mgarden.utils.BackgroundTask;
import com.elrotro.mgarden.utils.RyDrawingManagerWrap;
import com.elrotro.mgarden.utils.SharedPrefs;
import com.elrotro.mgarden.utils.SystemUtils2;
import com.elrotro.mgarden.utils.ToastUtils;
import com.elrotro.mgarden.utils.ad.LastValueObservable;
import com.elrotro.mgarden.utils.ad.MessageManager;
import com.elrotro.mgarden.utils.guide.AssetLoader;
import com.elrotro.mgarden.utils.netutils.MCbean;
import com.elrotro.mgarden.utils.netutils.ShareResult;
import com.elrotro.mgarden.utils.platform.AppManager;
import com.elrotro.mgarden.utils.platform.BaseLearningControl;
import com.elrotro.mgarden.utils.platform.OnKeyboardChangeListener;
import com.elrotro.mgarden.utils.platform.Platform;
import com.elrotro.mgarden.widget.LoginSuccessDialog2;
import com.elrotro.mgarden.widget.OneKeyLoginDialog;
import com.elrotro.mgarden.widget.ShareDialog;
import com.elrotro.mgarden.widget.VideoDialog;
import com.orhanobut.logger.Logger;
import com.xiaomi.account.openauth.XiaomiOAuthFuture;
import com.xiaomi.account.openauth.XiaomiOAuthResults;
import com.xiaomi.account.openauth.XiaomiOAuthorize;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.atomic.AtomicBoolean;

import net.mwplay.nativefont.NativeFont;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Implements ConnectHandler so the HMS connect result arrives in onConnect, and Observer so
 * BaseLearningControl and MessageManager notifications arrive in update.
 */
public class AndroidLauncher extends AndroidApplication
	implements ConnectHandler, Observer {

    /**
     * Created lazily by sharedHWLoginUtils, hwLogin or hwLogout, so all three share one helper;
     * onDestroy releases and nulls it, and onActivityResult forwards results to it only while it
     * is non-null.
     */
    private HuaweiLoginHelper hwLoginUtils;

    /**
     * Built on the first showLoading call and then reused, so only one loading dialog exists per
     * activity.
     */
    private LoadingDialog loadingDialog;

    /**
     * Static handler on the main looper, shared by every instance; it carries autoConnectRunnable
     * and hideLoadingRunnable, which capture this activity, so onDestroy and hideLoading remove
     * them to keep a destroyed activity from being run or held.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private static AtomicBoolean loginInProgress = new AtomicBoolean(false);
    private static AtomicBoolean callbackPending = new AtomicBoolean(false);

    /**
     * Stays null until LoginGame runs its init runnable, and is nulled again in onDestroy; the
     * keyboard listener and onNewIntent check it before use.
     */
    private Platform platform;

    /**
     * Reflective handle to NativeFont's static listener field, looked up on the first onDestroy
     * and reused by later ones because it is static.
     */
    private static Field listenerField;

    /**
     * Set when a restart broadcast arrives while the activity is not resumed; onResume clears it
     * and shows the dialog once.
     */
    private boolean showDialogOnResume = false;

    /**
     * True only between onResume and onPause; restartReceiver reads it to decide whether it can
     * show a dialog right away.
     */
    private boolean isResumed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置状态栏
        try{
            // Status bar setup is wrapped so that a failure inside ImmersionBar cannot abort
            // onCreate; the exception is dropped.
            ImmersionBar.with(this)
                    .init();
        }catch (Exception e){

        }

        // 状态栏
        setHideVirtualKey(getWindow());
        // Reapplies the full-screen flags each time system UI visibility changes, so bars the user
        // swipes in are hidden again.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        setHideVirtualKey(getWindow());
                    }
                });

        // 注册课程异常广播
        IntentFilter intentFilter = new IntentFilter();
        // launcherReceiver turns this action into courseResourceMissing, which onResume later
        // shows as an alert.
        intentFilter.addAction("com.elrotro.game.exception");

        // 白色遮罩, 游戏视图加入后移除
        placeholderView = new View(this);
        // The white placeholder is the first content view; the setContentView override keeps it on
        // top of the game view and then removes it, covering the first frames of the game.
        placeholderView.setBackgroundColor(Color.WHITE);
        setContentView(placeholderView, createLayoutParams());

        registerReceiver(launcherReceiver, intentFilter);

        // Turns off libGDX logging for this application.
        setLogLevel(Application.LOG_NONE);

        // 启动华为HMS
        try{
            // 判断是否华为设备
            if(SystemUtils2.isHuawei(getApplicationContext())){
                // The connect result is delivered to onConnect; this runs only on devices
                // SystemUtils2 reports as Huawei, and any exception skips HMS entirely.
                HMSAgent.connect(this, this);
            }
        }catch (Exception e){
        }

        // A non-null bundle means the activity is being recreated, so the AssetLoader singleton
        // may still hold assets from the previous instance; disposing it here lets the new game
        // load them again.
        if (savedInstanceState != null) {
            AssetLoader.getInstance().dispose();
        }

        // LoginGame gets a runnable that sets up Platform with an AndroidAppManager; until
        // LoginGame runs it, platform stays null.
        LoginGame loginGame = new LoginGame(new Runnable() {
            @Override
            public void run() {
                Platform.init(new AndroidAppManager());
                platform = Platform.get();
            }
        });

        // libGDX initialize adds the game view through setContentView, which runs the placeholder
        // reordering in the override.
        initialize(loginGame, new AndroidApplicationConfiguration());


        // Registered after initialize, when the decor view holds the game content whose layout
        // changes are measured.
        setKeyboardListener();

        // autoConnect runs 5000 ms after creation; onDestroy removes this callback so it never
        // fires for a destroyed activity.
        mainHandler.postDelayed(autoConnectRunnable, 5000);

        // 监听登录数据变化
        getContentResolver().registerContentObserver(Uri.parse("content://com.elrotro.appstore.ma.provider")
                .buildUpon().appendPath("saveClsAndCh").build(),
                true,
                loginObserver);


        // 监听应用重启广播
        IntentFilter restartFilter = new IntentFilter();
        // The app store sends this restart broadcast; restartReceiver shows LoginSuccessDialog2
        // now or defers it to onResume.
        restartFilter.addAction("com.elrotro.appstore.rz_restart_app");
        registerReceiver(restartReceiver, restartFilter);

        if (getIntent() != null && getIntent().getData() != null) {
            // Launch data is published as a string through LastValueObservable; onNewIntent does
            // the same for intents that arrive later.
            LastValueObservable.getInstance().notifyObservers("" + getIntent().getData());
        }
    }

    private View placeholderView;

    /**
     * Each view is added straight to the decor FrameLayout instead of the content frame, and the
     * cast assumes the decor view is a FrameLayout. For any view other than the placeholder, the
     * placeholder is removed and added back so it becomes the last child and draws above the new
     * view, then it is removed 300 ms later. For example, the game view from initialize sits under
     * white for 300 ms and then shows.
     */
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        ((FrameLayout) getWindow().getDecorView()).addView(view, params);
        // The placeholder's own call from onCreate takes this path only as the first add, so it is
        // not reordered against itself.
        if (placeholderView != view) {
            // 移动到最后, 300ms 后移除
            ((FrameLayout) getWindow().getDecorView()).removeView(placeholderView);
            ((FrameLayout) getWindow().getDecorView()).addView(placeholderView);
            placeholderView.postDelayed(() -> {
                ((FrameLayout) getWindow().getDecorView()).removeView(placeholderView);
            }, 300);
        }

    }

    /**
     * Shows the login success dialog right away while resumed; otherwise it only sets a flag,
     * because a dialog needs a visible window.
     */
    private BroadcastReceiver restartReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isResumed) {
                new LoginSuccessDialog2(AndroidLauncher.this).show();
            } else {
                showDialogOnResume = true;
            }
        }
    };

    /**
     * Runs on the main looper and fires for any change at the saveClsAndCh path or below it, since
     * it is registered with descendants enabled. Each change notifies SqljetDatabaseOpenHelper
     * observers with the string login.
     */
    ContentObserver loginObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {

            SqljetDatabaseOpenHelper.getInstance().notifyObservers("login");

        }
    };

    /**
     * Kept as a field so onDestroy can pass the same instance to removeCallbacks; it uses the
     * application context, so the call does not need the activity.
     */
    final Runnable autoConnectRunnable = () -> RyDrawingManagerWrap.getInstance(getApplicationContext()).autoConnect();

    @Override
    protected void onResume() {
        // Set before super.onResume so that a broadcast handled during resume already sees the
        // activity as resumed.
        isResumed = true;
        super.onResume();
        setHideVirtualKey(getWindow());

        if(courseResourceMissing){
            // Cleared before the alert is built so each exception broadcast gives at most one
            // alert; a failure to show it is dropped.
            courseResourceMissing = false;
            try{
                new AlertDialog.Builder(AndroidLauncher.this, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
                        .setTitle("课程资源丢失")
                        .setMessage("请您长按该课程将其删除课程后，重新下载安装！")
                        .setPositiveButton("知道了", null)
                        .show();
            }catch (Exception e){
            }
        }

        // Adding the observer before active lets notifications raised by active reach this
        // activity; onPause reverses both steps, so notifications arrive only while resumed.
        BaseLearningControl.getInstance(Gdx.app).addObserver(this);
        BaseLearningControl.getInstance(Gdx.app).active();

        // Registers with the uid stored under SP_UID_KEY and the app files directory; onPause
        // removes the observer with deleteObserver.
        MessageManager.getInstance(getContext().getFilesDir().getAbsolutePath(), false)
                .addObserverWithCache(this, SharedPrefs.getString(MGardenApplication.instance, "SP_UID_KEY"));

        // 暂停期间收到的重启广播在此补弹对话框
        if (showDialogOnResume) {
            // Shows the dialog for a restart broadcast that came in while the activity was paused,
            // then clears the flag so it shows once.
            showDialogOnResume = false;
            new LoginSuccessDialog2(AndroidLauncher.this).show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared after super.onPause; from here on restartReceiver defers its dialog to the next
        // onResume.
        isResumed = false;
        BaseLearningControl.getInstance(Gdx.app).deleteObserver(this);
        // Pause mirrors the active call in onResume, and the observer is removed first so pause
        // cannot call back into this activity.
        BaseLearningControl.getInstance(Gdx.app).pause();
        MessageManager.getInstance(getContext().getFilesDir().getAbsolutePath(), false).deleteObserver(this);
    }

    @Override
    protected void onDestroy() {
        // The loading dialog is dismissed before super.onDestroy, while its window is still
        // attached to this activity.
        hideLoading();
        // Detaches the shared-preferences listener that SystemUtils2 holds statically.
        SharedPrefs.unregisterListener(getApplicationContext(), SystemUtils2.prefsListener);

        super.onDestroy();
        // When the activity is destroyed without finishing, for example during recreation, libGDX
        // managed GL caches are cleared so they can be rebuilt for the new instance.
        if(!isFinishing()) {
            graphics.clearManagedCaches();
        }
        // Releases the asset singleton and the platform; nulling platform makes the keyboard
        // listener and onNewIntent skip their platform work.
        AssetLoader.getInstance().dispose();
        Platform.onDestroy(platform);
        platform = null;
        // The static handler would otherwise keep a pending autoConnect that captures this
        // destroyed activity.
        mainHandler.removeCallbacks(autoConnectRunnable);
        // Each unregister has its own try block, so a failure in one still lets the rest run.
        try {
            getContentResolver().unregisterContentObserver(loginObserver);
        }catch(Exception e){
        }
        try {
            unregisterReceiver(restartReceiver);
        }catch (Exception e){
        }
        try {
            unregisterReceiver(launcherReceiver);
        }catch (Exception e){
        }

        // Releases the Huawei helper and nulls it so the next login builds a fresh one.
        if (hwLoginUtils != null) {
            hwLoginUtils.release();
            hwLoginUtils = null;
        }

        // 释放 NativeFont 静态持有的 listener
        try {
            // NativeFont holds its listener in a static field; setting it to null through
            // reflection drops whatever that listener references. The field lookup happens once
            // and is cached in listenerField, and any reflection failure is ignored.
            if (null == listenerField) {
                listenerField = NativeFont.class.getDeclaredField("listener");
                listenerField.setAccessible(true);
            }
            listenerField.set(null, null);
        } catch (Exception ignored) {
        }

        // Resets the one-key login finished flag and removes every listener from
        // OneKeyLoginManager, so the next activity instance starts without them.
        OneKeyLoginDialog.loginFinished.set(false);
        OneKeyLoginManager.getInstance().removeAllListener();
    }

    @Override
    public void exit() {
        super.exit();
    }

    /**
     * Returns the single lazily created Huawei helper that hwLogin, hwLogout and onActivityResult
     * also use.
     */
    public HuaweiLoginHelper sharedHWLoginUtils() {
        if (null == hwLoginUtils) {
            hwLoginUtils = new HuaweiLoginHelper(this);
        }
        return hwLoginUtils;
    }

    /*
     *    小米登录
     */
    public void xmLogin(final AppManager.OAuthLoginSucceedCallback callback) {
        // Xiaomi login starts on the UI thread, where the loading dialog and the authorize request
        // are created; the blocking result and the open API calls then run in a background task.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showLoading("登陆中...");

                // The app id from getXMAppid and the scope array are passed to the OAuth builder
                // as given.
                XiaomiOAuthorize xmOAuthorize = new XiaomiOAuthorize()
                        .setAppId(getXMAppid())
                        .setRedirectUrl("http://www.garden-app.example")
                        .setScope(new int[]{1, 3});

                try {
                    // Calls the private supportMiuiNativeOauth through reflection; when it returns
                    // true the fast OAuth path with response type token is used, otherwise
                    // startGetAccessToken. Any reflection failure also falls back to
                    // startGetAccessToken, so xmOAuthFuture is always set before the background
                    // task reads it.
                    Method supportNativeOauth = XiaomiOAuthorize.class.getDeclaredMethod("supportMiuiNativeOauth",
                            Context.class);
                    supportNativeOauth.setAccessible(true);
                    boolean fastOauth = (boolean) supportNativeOauth.invoke(xmOAuthorize, AndroidLauncher.this);
                    if (fastOauth) {
                        xmOAuthFuture = xmOAuthorize
                                .fastOAuth(AndroidLauncher.this, "token");
                    } else {
                        xmOAuthFuture = xmOAuthorize.startGetAccessToken(AndroidLauncher.this);
                    }
                } catch (Exception e) {
                    xmOAuthFuture = xmOAuthorize.startGetAccessToken(AndroidLauncher.this);
                }

                // getResult and the open API calls block, so they run off the UI thread.
                BackgroundTask.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Waits until the user finishes or cancels authorization; an error
                            // result ends in the error-message toast instead of the API calls.
                            XiaomiOAuthResults results = xmOAuthFuture.getResult();
                            if (!results.hasError()) {
                                // The openidV2 call is signed with the access token, mac key and
                                // algorithm from the OAuth result; the same three values sign the
                                // profile call below.
                                XiaomiOAuthFuture<String> future = new XiaomiOAuthorize()
                                        .callOpenApi(
                                                AndroidLauncher.this, getXMAppid(),
                                                "/user/openidV2",
                                                results.getAccessToken(),
                                                results.getMacKey(),
                                                results.getMacAlgorithm());
                                JSONObject object = JSONObject.parseObject(future.getResult());
                                if (object.getString("result").equalsIgnoreCase("ok")) {
                                    final HashMap<String, String> dataMap = new HashMap<>(5);
                                    XiaomiOAuthFuture<String> xmFuture = new XiaomiOAuthorize()
                                            .callOpenApi(
                                                    AndroidLauncher.this, getXMAppid(),
                                                    "/user/profile",
                                                    results.getAccessToken(),
                                                    results.getMacKey(),
                                                    results.getMacAlgorithm());
                                    // openId is copied out before object is reassigned to the
                                    // profile response, so the first response is no longer needed
                                    // afterwards.
                                    dataMap.put("openId",
                                            object.getJSONObject("data").getString("openId"));
                                    object = JSONObject.parseObject(xmFuture.getResult());
                                    if (object.getString("result").equalsIgnoreCase("ok")) {
                                        // Icon, user id and nickname come from the data object of
                                        // the profile response, and together with openId they make
                                        // both the login post body and the map passed to the
                                        // callback.
                                        dataMap.put("headThumb",
                                                object.getJSONObject("data").getString("miliaoIcon"));
                                        dataMap.put("userId",
                                                object.getJSONObject("data").getString("userId"));
                                        dataMap.put("alias",
                                                object.getJSONObject("data").getString("miliaoNick"));
                                        // Marks this post as a Xiaomi sign-in to the login
                                        // endpoint; hwLogin sends 3 instead.
                                        dataMap.put("thirdPath", "4");
                                        // The toasts in these callbacks go through runOnUiThread
                                        // because the callbacks are not assumed to run on the main
                                        // thread.
                                        ApiClient.postWithCallback(ApiUrls.thirdPathLoginUrl, dataMap,
                                                new Callback() {
                                                    @Override
                                                    public void onFailure(Call call, final IOException e) {
                                                        AndroidLauncher.this.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                hideLoading();
                                                                ToastUtils.showToast("登录失败：" + e.getMessage());
                                                            }
                                                        });
                                                    }

                                                    @Override
                                                    public void onResponse(Call call, Response response) throws IOException {
                                                        hideLoading();
                                                        if (response.isSuccessful()) {
                                                            try {
                                                                String resultStr = response.body().string();
                                                                final BResponceBean bResponceBean = JSONObject.parseObject(resultStr, BResponceBean.class);
                                                                // A result of 1 means the backend accepted the
                                                                // login; the callback receives the Xiaomi fields and
                                                                // the raw response string so the caller can parse
                                                                // the session itself.
                                                                if (bResponceBean.getResult() == 1) {
                                                                    AndroidLauncher.this.runOnUiThread(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            ToastUtils.showToast("登录成功");
                                                                        }
                                                                    });
                                                                    if (callback != null) {
                                                                        callback.onLoginSucceed(dataMap, resultStr);
                                                                    }
                                                                } else {
                                                                    AndroidLauncher.this.runOnUiThread(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            ToastUtils.showToast("登录失败：" + bResponceBean.getDescription());
                                                                        }
                                                                    });
                                                                }

                                                            } catch (final Exception e) {
                                                                AndroidLauncher.this.runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        ToastUtils.showToast("登录失败：" + e.getMessage());
                                                                    }
                                                                });
                                                            }
                                                        } else {
                                                            AndroidLauncher.this.runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    ToastUtils.showToast("登录失败：" + response.message());
                                                                }
                                                            });
                                                        }
                                                    }
                                                });
                                    } else {
                                        ToastUtils.showToast(object.getString("description"));
                                    }
                                } else {
                                    ToastUtils.showToast(object.getString("description"));

                                }
                            } else {
                                ToastUtils.showToast(results.getErrorMessage());
                            }
                        } catch (Exception e) {
                            ToastUtils.showToast("登录失败");

                        } finally {
                            // The finally block hides the loading dialog on every exit from the
                            // background block, whether it succeeded, returned an error or threw.
                            hideLoading();
                        }
                    }
                });
            }
        });

    }

    /**
     * Written on the UI thread in xmLogin and read by the background task that the same call
     * starts.
     */
    XiaomiOAuthFuture<XiaomiOAuthResults> xmOAuthFuture;

    /*
     *    华为登录
     */
    public void hwLogin(final AppManager.OAuthLoginSucceedCallback callback) {
        // Huawei login replaces the helper listener on each call; the helper reports readiness,
        // sign-in or failure through it, and sign-in starts only after onReady.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                showLoading("启动华为HMS...");
                if (hwLoginUtils == null) {
                    hwLoginUtils = new HuaweiLoginHelper(AndroidLauncher.this);
                }

                hwLoginUtils.setListener(new HuaweiLoginHelper.AuthListener() {
                    @Override
                    public void onReady() {
                        // The HMS startup dialog is hidden before signIn, which shows its own
                        // sign-in UI.
                        hideLoading();
                        if (hwLoginUtils != null) {
                            hwLoginUtils.signIn();
                        }
                    }

                    @Override
                    public void onSignedIn(SignInHuaweiId signInHuaweiId) {
                        hideLoading();
                        // dataMap carries every Huawei field for the caller's callback, while
                        // postMap below sends only openId, alias, avatar and the source code to
                        // the backend.
                        HashMap<String, String> dataMap = new HashMap<String, String>();
                        dataMap.put("openId", signInHuaweiId.getOpenId());
                        dataMap.put("disPlayName", signInHuaweiId.getDisplayName());
                        dataMap.put("photoUrl", signInHuaweiId.getPhotoUrl());
                        dataMap.put("accessToken", signInHuaweiId.getAccessToken());
                        dataMap.put("gender", signInHuaweiId.getGender() + "");
                        dataMap.put("status", signInHuaweiId.getStatus() + "");
                        showLoading("登陆中...");

                        Map<String, String> postMap = new HashMap<String, String>();
                        postMap.put("openId", signInHuaweiId.getOpenId());
                        postMap.put("alias", signInHuaweiId.getDisplayName());
                        postMap.put("headThumb", signInHuaweiId.getPhotoUrl());
                        // Marks this post as a Huawei sign-in; xmLogin sends 4.
                        postMap.put("thirdPath", "3");
                        ApiClient.postWithCallback(ApiUrls.thirdPathLoginUrl, postMap, new Callback() {
                            @Override
                            public void onFailure(Call call, final IOException e) {
                                AndroidLauncher.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideLoading();
                                        ToastUtils.showToast("登录失败：" + e.getMessage());
                                    }
                                });
                            }

                            @Override
                            public void onResponse(Call call, Response response) {
                                hideLoading();
                                if (response.isSuccessful()) {
                                    try {
                                        String resultStr = response.body().string();
                                        final BResponceBean bResponceBean = JSONObject.parseObject(resultStr, BResponceBean.class);
                                        if (bResponceBean.getResult() == 1) {
                                            // The success toast runs on the UI thread; the
                                            // callback then runs on the thread that delivered the
                                            // response.
                                            runOnUiThread(() -> showLoginSuccess());
                                            if (callback != null) {
                                                callback.onLoginSucceed(dataMap, resultStr);
                                            }
                                        } else {
                                            runOnUiThread(() -> showLoginFailure(bResponceBean));
                                        }
                                    } catch (final Exception e) {
                                        AndroidLauncher.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ToastUtils.showToast("登录失败：" + e.getMessage());
                                            }
                                        });
                                    }
                                } else {
                                    AndroidLauncher.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtils.showToast("登录失败：" + response.message());
                                        }
                                    });
                                }
                            }

                            // These helpers only toast; callers pass them through runOnUiThread.
                            private static void showLoginSuccess() {
                                ToastUtils.showToast("登录成功");
                            }

                            private static void showLoginFailure(BResponceBean bResponceBean) {
                                ToastUtils.showToast("登录失败：" + bResponceBean.getDescription());
                            }
                        });
                    }

                    @Override
                    public void onSignInFailed() {
                        hideLoading();
                        // Clears the helper's attached listener after a failed sign-in, so no
                        // callback stays attached to it.
                        hwLoginUtils.attachListener(null);
                    }
                });
            }
        });
    }

    /**
     * Logout reuses or creates the same helper and signs out once onReady fires; sign-in callbacks
     * are ignored here.
     */
    public void hwLogout() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (hwLoginUtils == null) {
                    hwLoginUtils = new HuaweiLoginHelper(AndroidLauncher.this);
                }
                hwLoginUtils.setListener(new HuaweiLoginHelper.AuthListener() {
                    @Override
                    public void onReady() {
                        if (hwLoginUtils != null) {
                            hwLoginUtils.signOut();
                        }
                    }

                    @Override
                    public void onSignedIn(SignInHuaweiId signInHuaweiId) {
                    }

                    @Override
                    public void onSignInFailed() {
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to the Huawei helper, which needs the sign-in activity's
        // result to finish its flow.
        if (hwLoginUtils != null) {
            hwLoginUtils.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The body is empty and super is not called, so the back key never finishes this activity.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 is handled. Each permission is looked up by index, because the order
        // of the arrays is not fixed and indexOf returns -1 for a permission that was not
        // requested.
        if (1 == requestCode && permissions.length > 0) {
            List<String> permissionGroup = Arrays.asList(permissions);
            int needCount = 1;
            int count = 0;
            int l_idx = permissionGroup.indexOf(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (-1 != l_idx && grantResults[l_idx] == PackageManager.PERMISSION_GRANTED) {
                count = count + 1;
            }
            l_idx = permissionGroup.indexOf(Manifest.permission.READ_PHONE_STATE);
            if (-1 != l_idx && grantResults[l_idx] == PackageManager.PERMISSION_GRANTED) {
                count = count + 1;
            }
            // Logs the granted count against needCount + 1, which is 2; for example, if only
            // storage is granted the log shows 1/2.
            Logger.i("个推权限打开数量" + count + "/" + (needCount + 1));
        }
    }

    /**
     * loading 显示
     *
     */
    public void showLoading(CharSequence message) {
        try {
            // The dialog is created once and reused, and showMessage updates its text when it is
            // already showing.
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(this);
            }
            loadingDialog.showMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
            loadingDialog.setOnDismissListener(dialog -> {
                mainHandler.removeCallbacks(hideLoadingRunnable);
            });
        }
    }

    /**
     * Shows the dialog and schedules an automatic hide after at least 3000 ms; for example, 1000
     * gives 3000 and 5000 stays 5000. Any earlier pending hide is removed first, so only the
     * latest timeout counts.
     */
    public void showLoading(CharSequence message, int duration) {
        mainHandler.removeCallbacks(hideLoadingRunnable);
        mainHandler.postDelayed(hideLoadingRunnable, duration < 3000 ? 3000 : duration);
        showLoading(message);
    }

    /**
     * Kept as a field so showLoading and hideLoading can cancel the same posted instance.
     */
    private Runnable hideLoadingRunnable = () -> hideLoading();


    /**
     * Also cancels a pending timed hide, so an old timeout cannot close a dialog that is shown
     * later without one.
     */
    public void hideLoading() {
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mainHandler.removeCallbacks(hideLoadingRunnable);
    }

    /**
     * 设置键盘监听方法
     */
    private void setKeyboardListener() {
        // Watches layout changes of the decor root and reports the visible window bottom to the
        // platform keyboard listener.
        final View rootView = getWindow().getDecorView().getRootView();
        final Rect rect = new Rect();

        rootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Both early returns cover the time before LoginGame sets up the platform, after
                // onDestroy nulls it, and when no keyboard listener is set.
                if (null == platform) {
                    return;
                }
                OnKeyboardChangeListener listener = platform.getKeyboardChangeListener();
                if (null == listener) {
                    return;
                }
                rootView.getWindowVisibleDisplayFrame(rect);
                int height = rootView.getHeight();

                // hide is true when the visible frame ends more than 100 px above the root bottom;
                // for example, with height 1920 and rect.bottom 1100, 1100 < 1820 gives true, and
                // with rect.bottom 1920 it gives false.
                boolean hide = rect.bottom < (height - 100);
                listener.onKeyBoardChanged(hide, rect.bottom);
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // 忽略配置变更时抛出的异常
        try {
            // Any exception thrown by the superclass during a configuration change is dropped
            // instead of stopping the activity.
            super.onConfigurationChanged(newConfig);
        } catch (Exception ignored) {
        }
    }

    /**
     * 隐藏其他按钮
     * @param window
     */
    private static void setHideVirtualKey(Window window){
        // A null window is ignored. On KitKat and later, IMMERSIVE_STICKY lets bars the user
        // swipes in show briefly and hide again, while older versions use LOW_PROFILE. The LAYOUT
        // flags keep content laid out as if the bars were hidden, so showing them does not resize
        // the game.
        if(window != null) {
            //保持布局状态
            final int LAYOUT_FLAGS =
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ?
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                                    // 全屏
                                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                                    // 隐藏虚拟按键(导航栏)
                                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            :
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_LOW_PROFILE;
            // A failure to set the flags is dropped, so this helper never throws to onCreate,
            // onResume or the visibility listener.
            try {
                window.getDecorView().setSystemUiVisibility(LAYOUT_FLAGS);
            }catch (Exception e){
            }

        }
    }

    /**
     * Makes preloadLoginWebView run at most once per activity instance.
     */
    boolean webViewPreloaded = false;

    void preloadLoginWebView() {
        // The flag is set before any WebView work, so a second call returns even if the first one
        // failed partway.
        if (!webViewPreloaded) {
            webViewPreloaded = true;
        } else {
            return;
        }
        // The WebView is built on the application context and only loads the login page so it is
        // ready before use.
        WebView preloadLoginWebView = new WebView(getApplicationContext());
        WebSettings settings = preloadLoginWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setDatabaseEnabled(true);

        preloadLoginWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Both preference flags are reset when a load starts, so results from an earlier
                // load cannot leak into this one.
                SharedPrefs.saveBoolean(getApplicationContext(), "SP_IS_H5_PRELOAD_OK", false);
                SharedPrefs.saveBoolean(getApplicationContext(), "SP_IS_H5_PRELOAD_ERROR", false);
            }


            @Override
            public void onPageFinished(WebView view, String url) {

                // A finished URL equal to this data URL is recorded as an error, like
                // onReceivedError.
                if(url.equalsIgnoreCase("data:text/html,chromewebdata")){
                    SharedPrefs.saveBoolean(getApplicationContext(), "SP_IS_H5_PRELOAD_ERROR", true);
                }
                try {
                    // The OK flag becomes true only if no error was recorded since the page
                    // started, and it is written before the view is destroyed and removed from the
                    // decor.
                    if(SharedPrefs.getBooleanWithDefault(getApplicationContext(), "SP_IS_H5_PRELOAD_ERROR", false)){
                        SharedPrefs.saveBoolean(getApplicationContext(), "SP_IS_H5_PRELOAD_OK", false);
                    } else{
                        SharedPrefs.saveBoolean(getApplicationContext(), "SP_IS_H5_PRELOAD_OK", true);
                    }
                    view.destroy();
                    ((ViewGroup) getWindow().getDecorView()).removeView(view);
                } catch (Exception e) {}
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Marks an error for the current load; onPageFinished then leaves the OK flag
                // false.
                SharedPrefs.saveBoolean(getApplicationContext(), "SP_IS_H5_PRELOAD_ERROR", true);
            }
        });

        // The view is added to the decor as a 1x1 view so it is part of the window while loading,
        // without showing anything.
        preloadLoginWebView.loadUrl("https://www.garden-app.example:443/app_market/h5LoginView/html/index.html");
        preloadLoginWebView.setLayoutParams(new FrameLayout.LayoutParams(1, 1));
        ((ViewGroup) getWindow().getDecorView()).addView(preloadLoginWebView);
    }


    /**
     * Kept so repeated showProtocol calls reuse one dialog.
     */
    private ProtocolDialog protocolDialog;

    public void showProtocol() {
        // Runs on the UI thread and shows the dialog only when it is not already visible, so
        // repeated calls never stack dialogs.
        runOnUiThread(() -> {
            if (protocolDialog == null) {
                protocolDialog = new ProtocolDialog(AndroidLauncher.this);
            }
            if (!protocolDialog.isShowing()) {
                protocolDialog.show();
            }
        });
    }

    void shareSucceed(String uid,  String orderId, HashMap<String,String> extraMap){
        if (TextUtils.isEmpty(uid) || !TextUtils.isEmpty(orderId)) {
            return;
        }
        // The share-success job is queued in the background job manager, so it runs without
        // blocking the share callback.
        MTJobManager.getInstance(getApplicationContext()).addJobInBackground(new ShareSuccessJob(uid, orderId, extraMap));
    }

    public void showShareDialog(final HashMap<String, Object> shareParams, final ShareResult shareResult){
        // The dialog reports the chosen platform name; that name is resolved with ShareSDK, the
        // same parameter map is shared, and every result is shown as a toast on the UI thread.
        ShareDialog shareDialog = new ShareDialog(this);
        shareDialog.setListener(new ShareDialog.OnPlatformSelectedListener() {
            @Override
            public void onPlatformSelected(String platformName) {
                cn.sharesdk.framework.Platform platform = ShareSDK.getPlatform(platformName);
                cn.sharesdk.framework.Platform.ShareParams sp = new cn.sharesdk.framework.Platform.ShareParams(shareParams);
                platform.setPlatformActionListener(new PlatformActionListener() {
                    @Override
                    public void onComplete(cn.sharesdk.framework.Platform platform, int action, HashMap<String, Object> hashMap) {
                        AndroidLauncher.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToast("分享成功！");
                            }
                        });
                        // After the success toast, the uid and order id from shareResult are
                        // passed to shareSucceed, which may queue the success job.
                        AndroidLauncher.this.shareSucceed(shareResult.getUid(), shareResult.getOrderId(), null);
                    }

                    @Override
                    public void onError(cn.sharesdk.framework.Platform platform, int action, final Throwable throwable) {
                        AndroidLauncher.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToast("分享失败：" + throwable.getMessage());
                            }
                        });
                    }

                    @Override
                    public void onCancel(cn.sharesdk.framework.Platform platform, int action) {
                        AndroidLauncher.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToast("取消分享！");
                            }
                        });
                    }
                });
                // The share is started only after the result listener is attached, so no result is
                // missed.
                platform.share(sp);
            }
        });

        shareDialog.show();
    }

    @Override
    public void update(Observable observable, Object arg) {
        // arg is compared as a string, so the Integer 0 and the String "0" both play the first
        // video; 1 plays the second, and any other or null value is ignored.
        if (observable instanceof BaseLearningControl) {
            if (arg != null) {
                if ("0".equalsIgnoreCase(arg + "")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new VideoDialog(AndroidLauncher.this)
                                    .play(Uri.parse("content://com.elrotro.appstore.ma.provider/assets/videos/five_minutes_attention.mp4"));
                        }
                    });
                } else if ("1".equalsIgnoreCase(arg + "")) {
                    runOnUiThread(new Runnable() {
                          @Override
                          public void run() {
                              new VideoDialog(AndroidLauncher.this)
                                      .play(Uri.parse("content://com.elrotro.appstore.ma.provider/assets/videos/time_out.mp4"));
                          }
                      });
                }
            }
        }

        // A non-MCbean argument is skipped; an MCbean opens MCDetailsActivity with the message log
        // page built by createH5Url.
        if (observable instanceof MessageManager) {
            if (arg != null && arg instanceof MCbean) {
                MCbean mcBean = (MCbean) arg;
                MCDetailsActivity.launcher(AndroidLauncher.this,
                        createH5Url("https://www.garden-app.example:443/myhtml/change_app/CourseCenter/html/messageLog.html", mcBean)
                        ,MCDetailsActivity.class,false);
            }
        }
    }

    /**
     * Adds uid, token, client version, channel, package name, message id, title and isShow=0 as
     * query parameters; the Uri builder encodes each value. A null message id or title becomes the
     * text null through string concatenation.
     */
    public static String createH5Url(String h5Url, MCbean mcBean) {
        String url = Uri.parse(h5Url).buildUpon()
                .appendQueryParameter("uid", SharedPrefs.getString(MGardenApplication.instance, "SP_UID_KEY"))
                .appendQueryParameter("token", SharedPrefs.getString(MGardenApplication.instance, "SP_TOKEN_KEY"))
                .appendQueryParameter("client_version", SystemUtils2.getVersionCode(MGardenApplication.instance)+"")
                .appendQueryParameter("channel", SystemUtils2.getChannel(MGardenApplication.instance))
                .appendQueryParameter("package_name", MGardenApplication.instance.getPackageName())
                .appendQueryParameter("msgId", mcBean.getMsgId()+"")
                .appendQueryParameter("msgTitle", mcBean.getTitle()+"")
                .appendQueryParameter("isShow", "0")
                .build()
                .toString();
        return url;
    }

    @Override
    public void onConnect(int i) {
        try{
            // Checks for an HMS update only when the connect result code is 0 and the activity is
            // not finishing; the update result is ignored.
            if(i == 0 && !isFinishing()){
                HMSAgent.checkUpdate(this, result -> {
                });
            }
        }catch(Exception e){
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The app manager handles the launcher URI only when a token is stored, meaning a user is
        // signed in, and the platform is set up.
        if(! TextUtils.isEmpty(SharedPrefs.getString(getApplicationContext(), "SP_TOKEN_KEY"))){
            if(null != platform && null != platform) {
                platform.getAppManager().handleLauncherAppUriKey(this);
            }
        }
        if (intent != null && intent.getData() != null) {
            // New intent data is published the same way as launch data in onCreate.
            LastValueObservable.getInstance().notifyObservers(intent.getData() + "");
        }
    }

    /**
     * Supplies the app id used by xmLogin both for authorization and for each open API call.
     */
    private long getXMAppid(){
        // 小米开放平台申请的 AppId
        return 0L;
    }

    /**
     * The launcher action clears the resource-missing flag and records the class id extra; the
     * exception action sets the flag that onResume turns into an alert.
     */
    private BroadcastReceiver launcherReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("com.elrotro.game.launcher")) {
                courseResourceMissing = false;
                lastLaunchClassId = intent.getStringExtra("SP_LAST_LAUNCH_CLASS_ID");
            } else if (intent.getAction().equalsIgnoreCase("com.elrotro.game.exception")) {
                courseResourceMissing = true;
            }
        }
    };

    /**
     * Holds the class id taken from the last launcher broadcast.
     */
    private String lastLaunchClassId;

    /**
     * Set by the exception broadcast and cleared by onResume after it shows the alert, or by a
     * later launcher broadcast.
     */
    private boolean courseResourceMissing;

}
