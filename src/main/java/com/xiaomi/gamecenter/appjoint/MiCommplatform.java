/*
 * Acts as the SDK's process-wide entry point: a lazily created singleton holds the game's
 * MiAppInfo, the caller's listeners and its flags, and hands login and payment requests to helper
 * utilities, whose results come back as messages on main-thread handlers. The host must call
 * setApplication before Init, and Init before getInstance; the heavy setup in _init is not run by
 * Init but by the first miLogin, which passes a LoginInitListener built from the login arguments.
 * The static mInitNotPassed flag blocks login and payment until an INIT_CALLBACK with code -2001
 * is handled, and the instance flag mTouch rejects a second login or payment while one is in
 * flight. Nearly every method first offers its call to PatchProxy and, when the proxy reports it
 * as supported, returns the patched result instead of running its own body.
 */
package com.xiaomi.gamecenter.appjoint;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.mi.milink.sdk.base.GlobalCompat;
import com.mi.milink.sdk.config.AppIpConfig;
import com.mi.milink.sdk.data.ClientAppInfo;
import com.mi.milink.sdk.data.ServerProfile;
import com.wali.gamecenter.report.ReportManager;
import com.xiaomi.gamecenter.appjoint.entry.MiAccountInfo;
import com.xiaomi.gamecenter.appjoint.entry.MiAppEntry;
import com.xiaomi.gamecenter.appjoint.entry.MiAppInfo;
import com.xiaomi.gamecenter.appjoint.entry.MiBuyInfo;
import com.xiaomi.gamecenter.appjoint.entry.ScreenOrientation;
import com.xiaomi.gamecenter.appjoint.entry.SdkJarInfo;
import com.xiaomi.gamecenter.appjoint.log.DebugUtils;
import com.xiaomi.gamecenter.appjoint.log.LogConfig;
import com.xiaomi.gamecenter.appjoint.log.Logger;
import com.xiaomi.gamecenter.appjoint.log.RuntimeLogManager;
import com.xiaomi.gamecenter.appjoint.milink.MiLinkCommand;
import com.xiaomi.gamecenter.appjoint.pay.IndependentPay;
import com.xiaomi.gamecenter.appjoint.pay.PaySDK;
import com.xiaomi.gamecenter.appjoint.pay.SDKConfig;
import com.xiaomi.gamecenter.appjoint.protocol.ServiceToken;
import com.xiaomi.gamecenter.appjoint.report.ReportData;
import com.xiaomi.gamecenter.appjoint.utils.AccountType;
import com.xiaomi.gamecenter.appjoint.utils.AnalyticsTracker;
import com.xiaomi.gamecenter.appjoint.utils.DcfgUtils;
import com.xiaomi.gamecenter.appjoint.utils.DeviceInfo2;
import com.xiaomi.gamecenter.appjoint.utils.MiSDKUncaughtExceptionHandler;
import com.xiaomi.gamecenter.appjoint.utils.NetworkChecker;
import com.xiaomi.gamecenter.appjoint.utils.OneTrackManager;
import com.xiaomi.gamecenter.appjoint.utils.PackgeInfoHelper;
import com.xiaomi.gamecenter.appjoint.utils.ReporterUtils;
import com.xiaomi.gamecenter.appjoint.utils.RunEnvironmentCheck;
import com.xiaomi.gamecenter.appjoint.utils.SDKAccountUtil;
import com.xiaomi.gamecenter.appjoint.utils.SDKPaymentUtil;
import com.xiaomi.gamecenter.appjoint.utils.SDKSubscribeUtil;
import com.xiaomi.gamecenter.appjoint.utils.ToastUtil;
import com.xiaomi.gamecenter.appjoint.utils.TokenUtils;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;
import com.xiaomi.hy.dj.HyDJ;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class MiCommplatform {

    private static final String TAG = Logger.defaultTag + ".MiCommplatform";
    /**
     * Message what for init results on callbackHandler; handling it clears mInitNotPassed only
     * when arg1 is -2001.
     */
    private static final int INIT_CALLBACK = 100;//初始化回调标志
    /**
     * Login results use this what with arg1 as the result code and obj as either a MiAccountInfo
     * or a String message; it is public, so code outside this class can post it to
     * loginCallbackHandler.
     */
    public static final int LOGIN_CALLBACK = 200;//登陆快速登录页和登录结果回调
    /**
     * Payment results use this what on callbackHandler; handling it clears mTouch and closes the
     * pay log writer opened by the pay methods.
     */
    public static final int PAYMENT_CALLBACK= 300;//订阅支付与支付Toast提示与回调
    /**
     * Set by _init and called from callbackHandler for INIT_CALLBACK; removeAllListener sets it
     * back to null.
     */
    public OnInitProcessListener mOnInitProcessListener; // 初始化列表回调
    public OnLoginProcessListener mOnLoginProcessListener; // 登陆
    /**
     * Replaced on every pay call, including rejected ones, so only the latest caller receives
     * PAYMENT_CALLBACK results.
     */
    public OnPayProcessListener mOnPayProcessListener; // 支付
    public OnAlertListener mOnAlertListener; // 弹框回调
    /**
     * Set by the constructor to the class name of the Activity passed to the first Init; later
     * Init calls reuse the instance and leave it unchanged.
     */
    public static String mMainActivityName; // activity name
    /**
     * Set true just before a login or pay flow is handed off, and cleared when LOGIN_CALLBACK or
     * PAYMENT_CALLBACK is handled or by setTouch(false).
     */
    private boolean mTouch = false; // 是否触发了支付或登录 避免重复触发
    private boolean mToastDisplay = true;//是否显示Toast
    /**
     * Static, so an Init on an existing instance replaces it for every reader; the pay methods
     * call getAppId on it without a null check, relying on Init having rejected null.
     */
    static MiAppInfo appInfo; // 用户appInfo
    /**
     * Always an application context taken from an Activity, first in the constructor and again in
     * _init.
     */
    public static Context sApplication; // SDK全局Application
    private boolean mAlertDialogDisplay = true;
    /**
     * The Activity from the first Init; miLogin hands this one, not its own activity argument, to
     * _init.
     */
    private Activity mActivity;
    /**
     * Message what on delayHandler for the init report repeated three seconds after _init.
     */
    private static final int REPORT = 1;//延迟上报

    /**
     * Holds the boolean returned by AppLifecycleListener.registerApplicationLifecycle; Init throws
     * until it is true.
     */
    private static boolean isSetApplication=false;//用户是否调用setApplication

    // 单例
    private static volatile MiCommplatform sInstance;
    // 用户未初始化成功时 不允许登录
    static boolean mInitNotPassed = true;
    /**
     * Cached from the last LOGIN_CALLBACK whose obj was a MiAccountInfo; getLoginInfo returns it
     * only while both service tokens can be found.
     */
    MiAccountInfo sMiAccountInfo = null;
    /**
     * Shared by every PatchProxy.proxy call in this class; nothing in this class assigns it.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Takes the application context and the main activity's class name from the given Activity and
     * stores appInfo in the static field.
     */
    private MiCommplatform(Activity activity, MiAppInfo appInfo,OnInitProcessListener alertListener) {
        this.mActivity = activity;
        sApplication= activity.getApplicationContext();
        mMainActivityName=activity.getClass().getName();
        MiCommplatform.appInfo = appInfo;
    }

    /**
     * setApplication
     * @param application
     */
    public static void setApplication(Application application) {
        // When PatchProxy reports the call as supported, the patch has handled it and the original
        // body is skipped; the same guard opens most methods below, each with its own argument and
        // return types.
        if (PatchProxy.proxy(new Object[]{application}, null, changeQuickRedirect, true, 511,
          new Class[]{Application.class}, Void.TYPE).isSupported) {
            return;
        }
        // Init refuses to run until this call has returned true, so it must come first, in
        // Application.onCreate as Init's error message says.
        isSetApplication=AppLifecycleListener.INSTANCE.registerApplicationLifecycle(application);
    }

    /**
     * SDK初始化代码
     * @param activity
     * @param appInfo
     * @param alertListener
     */
    public static void Init(final Activity activity, MiAppInfo appInfo, OnInitProcessListener alertListener) {
        if (PatchProxy.proxy(new Object[]{activity, appInfo, alertListener}, null, changeQuickRedirect, true, 512,
          new Class[]{Activity.class, MiAppInfo.class, OnInitProcessListener.class}, Void.TYPE).isSupported) {
            return;
        }
        // Both checks throw instead of reporting through the listener, so a host that skips
        // setApplication or passes a null appInfo fails at once.
        if(!isSetApplication){
            throw new RuntimeException("Please call MiCommplatform.setApplication () in application onCreate() FIRST and the Application parameter can not be null");
        }
        if (appInfo == null) {
            throw new NullPointerException("MiAppInfo is Null");
        }
        Logger.infoWithTag(Logger.defaultTag, "Init called. AppId:" + appInfo.getAppId());
        // Double-checked locking on the volatile sInstance creates a single instance; the Activity
        // passed to that first call is the one kept in mActivity.
        if (sInstance == null) {
            synchronized (MiCommplatform.class) {
                if (sInstance == null) {
                    sInstance = new MiCommplatform(activity, appInfo, null);
                }
            }
        } else {
            // A later Init only swaps the static appInfo; its activity is not applied to the
            // existing instance.
            sInstance.appInfo = appInfo;
        }
        // Reports -2001, the code callbackHandler treats as init passed, right away; the SDK setup
        // in _init has not run at this point and only happens on the first miLogin.
        if (alertListener != null){
            alertListener.finishInitProcess(-2001, "");
        }
    }

    /**
     * 初始化处理
     * @param activity 上下文
     * @param appInfo appInfo
     * @param alertListener 监听
     */
    private void _init(Activity activity, MiAppInfo appInfo, OnInitProcessListener alertListener) {
        if (PatchProxy.proxy(new Object[]{activity, appInfo, alertListener}, this, changeQuickRedirect, false, 513,
          new Class[]{Activity.class, MiAppInfo.class, OnInitProcessListener.class}, Void.TYPE).isSupported) {
            return;
        }
        // Once an INIT_CALLBACK with -2001 has cleared mInitNotPassed, later logins skip all setup
        // and go straight to the listener with -2001.
        if (mInitNotPassed == false) {
            alertListener.finishInitProcess(-2001, "");
            return;
        }
        // Installs the SDK's uncaught exception handler on the calling thread only; realLogin and
        // the pay methods install it again on their own threads.
        Thread.currentThread().setUncaughtExceptionHandler(new MiSDKUncaughtExceptionHandler());
        // Runtime logging is set up here but switched on with enable() only as the last step of
        // _init.
        RuntimeLogManager.getInstance().init(activity,appInfo.getAppId());
        // Sets a static remote address in HyDJ before the HyDJ reporter is initialized further
        // down.
        HyDJ.REMOTE_IP = "203.0.113.1";

        // Each of these helpers receives the application context rather than the Activity.
        DebugUtils.initDebugConfig(activity.getApplicationContext());
        RunEnvironmentCheck.check(activity.getApplicationContext());
        ToastUtil.init(activity.getApplicationContext());
        // Stored before any background work starts, so an INIT_CALLBACK handled later finds this
        // listener.
        mOnInitProcessListener = alertListener;
        sApplication = activity.getApplicationContext();
        AnalyticsTracker.init(sApplication, appInfo);
        // DeviceInfo2 failures are logged and ignored; getMilinkAppInfo then reads whatever
        // versionName and versionCode it holds.
        try {
            DeviceInfo2.init(sApplication);
        } catch (Exception e) {
            Logger.errorWithTag(TAG, e.getMessage());
        }

        //添加sdk_jar_info信息
        SdkJarInfo sdkJarInfo = new SdkJarInfo();
        sdkJarInfo.setSdkVersion("SDK_APP_3.6.1");
        GeneralStatInfo.init(sApplication,appInfo.getAppId(),"SDK_APP_3.6.1");
        // getApplicationContext returns sApplication, set a few lines above, so this must follow
        // that assignment.
        LogConfig.setContext(getApplicationContext());
        LogConfig.setLogSource("MI_SDK_APP");
        LogConfig.setLogTag(appInfo.getAppId());
        LogConfig.setLogPrefix("SDK_APP_3.6.1");
        ReporterUtils.init(sApplication,appInfo.getAppId());
        com.xiaomi.hy.dj.report.ReporterUtils.init(sApplication, appInfo.getAppId());
        // The cast requires the application context to be an Application instance; any other
        // Context would throw ClassCastException here.
        ReportData.init((Application) sApplication, appInfo);//统计sdk初始化
        SDKAccountUtil.initAppjoint(sApplication);

        AnalyticsTracker.init(sApplication,appInfo);
        OneTrackManager.init(sApplication);

        // Milink, the game config file and ReportManager are each wrapped in their own catch of
        // Throwable, so a failure in one is printed and the rest of _init still runs.
        try {
            GlobalCompat.init((Application) sApplication, getMilinkAppInfo(), new DeviceInfoImpl(this));
        } catch (Throwable th) {
            th.printStackTrace();
        }
        try {
            // Reads xiaomi.cfg from the app's private files directory.
            GameConfigLoader.load(sApplication, new File(sApplication.getFilesDir(), "xiaomi.cfg"));
        } catch (Throwable th) {
            th.printStackTrace();
        }
        PackgeInfoHelper.init(sApplication);
        try {
            ReportManager.Init(sApplication);
        } catch (Throwable th) {
            th.printStackTrace();
        }
        try {
            // Sends the init report now; delayHandler sends it again three seconds later through
            // the threaded reporter.
            AnalyticsTracker.trackLegacyCode("nlogin_init");
            ReporterUtils.FastXmsdkReport(sApplication, 2020);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Queues REPORT on the main looper to run 3000 ms from now.
        if (delayHandler != null) {
            delayHandler.sendMessageDelayed(delayHandler.obtainMessage(REPORT), 3000);
        }
        Logger.errorWithTag("checksdkvc", "sdk vc:3.6.1_30601,build time:20240619104621,commitidb000970fdbdfbb47b51b8428cef568b64a678604");
        // InitThread is given this instance, whose callbackHandler turns an INIT_CALLBACK with
        // -2001 into init passed.
        new InitThread(this, appInfo, activity).start();
        // Hot patching is skipped on Android 7.0 and 7.1 (API 24 and 25) and set up on every other
        // version.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N || Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
        } else {
            MiHotPatchUtils.initHotPatch(activity.getApplicationContext());
        }
        RuntimeLogManager.getInstance().enable();

    }

    /**
     * 是否存在打开milink日志的标记文件
     */
    private static boolean checkWhetherShowMilinkLog(Context context) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{context}, null, changeQuickRedirect, true, 529,
          new Class[]{Context.class}, Boolean.TYPE);
        if (result.isSupported) {
            return (Boolean) result.result;
        }
        // True only when a marker file with exactly this name exists in the app's files directory.
        return new File(context.getFilesDir() + File.separator + ".ThisIsJustForOpenMilinkLog").exists();
    }

    //获取渠道号
    public static String getChannel(Context context){
        PatchProxyResult result = PatchProxy.proxy(new Object[]{context}, null, changeQuickRedirect, true, 527,
          new Class[]{Context.class}, String.class);
        if (result.isSupported) {
            return (String) result.result;
        }
        // Delegates to DeviceInfo2 on every call; nothing is cached here.
        return DeviceInfo2.getChannel(context);
    }

    /**
     * 返回MILINK APPINFO
     * @return
     */
    public static ClientAppInfo getMilinkAppInfo() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 514,
          new Class[0], ClientAppInfo.class);
        if (result.isSupported) {
            return (ClientAppInfo) result.result;
        }
        // An empty version name falls back to the version code as text, and a code of 0 is raised
        // to 100; for example versionName "" with versionCode 0 gives name "0" and code 100.
        String versionName = DeviceInfo2.versionName;
        if (TextUtils.isEmpty(versionName)) {
            versionName = "" + DeviceInfo2.versionCode;
        }
        int releaseVersion = DeviceInfo2.versionCode;
        if (releaseVersion == 0) {
            releaseVersion += 100;
        }
        ClientAppInfo.Builder builder = new ClientAppInfo.Builder(20002);

        builder.setAppName("misdk");
        builder.setPackageName("com.xiaomi.gamecenter.sdk.service");

        AppIpConfig ipConfig = null;
        // SDKConfig.paymentEnabled picks the setup: when true, a TEST channel with one server and
        // an empty host name; otherwise a RELEASE channel with three servers and a gateway host
        // name.
        if (SDKConfig.paymentEnabled) {
            builder.setReleaseChannel("TEST");
            ServerProfile[] serverSet = new ServerProfile[1];
            serverSet[0] = new ServerProfile("203.0.113.2", 0, 1, 0);
            ipConfig = new AppIpConfig("", serverSet);
        } else {
            builder.setReleaseChannel("RELEASE");
            ServerProfile[] serverSet = new ServerProfile[3];
            serverSet[0] = new ServerProfile("203.0.113.3", 0, 1, 0);
            serverSet[1] = new ServerProfile("203.0.113.4", 0, 1, 0);
            serverSet[2] = new ServerProfile("203.0.113.5", 0, 1, 0);
            ipConfig = new AppIpConfig("link-gateway.example", serverSet);
        }
        builder.setIPConfig(ipConfig);
        builder.setVersionName(versionName);
        builder.setVersionCode(releaseVersion);
        builder.setLinkMode(1);
        ClientAppInfo clientAppInfo = builder.build();
        // Logs which channel was chosen, TEST or RELEASE.
        Logger.infoWithTag(TAG, "milink is " + clientAppInfo.getReleaseChannel());
        return clientAppInfo;
    }

    /**
     * 本地配置中是否开启了milink测试环境
     */
    private static boolean isMilinkTestInDcfg() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 515,
          new Class[0], Boolean.TYPE);
        if (result.isSupported) {
            return (Boolean) result.result;
        }
        // True when the local dcfg store maps MILINK_TEST to TRUE.
        return DcfgUtils.matches(sApplication, "MILINK_TEST", "TRUE");
    }

    public static String getSdkVersion() {
        // Returns the same string that _init writes into the jar info and log prefix.
        return "SDK_APP_3.6.1";
    }

    public static MiCommplatform getInstance() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 516, new Class[0],
          MiCommplatform.class);
        if (result.isSupported) {
            return (MiCommplatform) result.result;
        }
        // Throws instead of creating an instance, so Init must have succeeded first.
        if (sInstance == null) {
            throw new IllegalStateException(
                    "Please call MiCommplatform.Init () in activity onCreate() FIRST and the MiappInfo parameter can not be null");
        }
        return sInstance;
    }

    public final MiAppInfo getMiAppInfo() {
        // Reads the static appInfo, which a later Init may have replaced since this instance was
        // built.
        return appInfo;
    }

    public final MiAccountInfo getMiAccountInfo() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 517, new Class[0],
          MiAccountInfo.class);
        if (result.isSupported) {
            return (MiAccountInfo) result.result;
        }
        // Null when appInfo is unset; otherwise the account the appInfo carries, a separate value
        // from the account cached by loginCallbackHandler.
        if (appInfo != null) {
            return appInfo.getAccount();
        }
        return null;
    }

    /**
     * 快速登录入口
     * @param activity
     * @param listener
     * @param screenDirection
     * @param theme
     * @param custom
     */
    public final void miLogin(Activity activity, final OnLoginProcessListener listener, int screenDirection, String theme, String custom) {
        if (PatchProxy.proxy(new Object[]{activity, listener, new Integer(screenDirection), theme, custom}, this, changeQuickRedirect, false, 518,
          new Class[]{Activity.class, OnLoginProcessListener.class, Integer.TYPE, String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }

        Log.i(Logger.defaultTag, "miLogin called. miAccountType:" + theme);
        //初始化
        this._init(mActivity, appInfo, new LoginInitListener(this, activity, listener, screenDirection, theme, custom));
    }

    /**
     * 登录逻辑
     * @param activity
     * @param listener
     * @param screenDirection
     * @param theme
     * @param custom
     */
    final void realLogin(Activity activity, OnLoginProcessListener listener, int screenDirection, String theme, String custom, String customEx) {
        if (PatchProxy.proxy(new Object[]{activity, listener, new Integer(screenDirection), theme, custom, customEx}, this, changeQuickRedirect, false, 519,
          new Class[]{Activity.class, OnLoginProcessListener.class, Integer.TYPE, String.class, String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }

        Log.i(Logger.defaultTag, "realLogin called. miAccountType:" + theme);
        Thread.currentThread().setUncaughtExceptionHandler(new MiSDKUncaughtExceptionHandler());
        Logger.errorWithTag(Logger.loginTag, "miLogin called. miAccountType:" + theme);
        // Each login attempt starts a fresh analytics session with the login type and mode as
        // common parameters; trackLoginFinish clears it.
        AnalyticsTracker.resetSession();
        // A theme of "mi_sdk" is tagged mi and any other value no_mi; a screenDirection of 2 is
        // tagged no_auto and any other value auto.
        AnalyticsTracker.putCommonParam("yyly_login_type", "mi_sdk".equals(theme) ? "mi" : "no_mi");
        AnalyticsTracker.putCommonParam("login_mode", screenDirection == 2 ? "no_auto" : "auto");
        Map<String, Object> loginStart = new HashMap<>();
        loginStart.put("action_type","login_start");
        AnalyticsTracker.getInstance().track("login", loginStart);
        // The listener is replaced before the checks, so even a rejection code below reaches this
        // caller.
        mOnLoginProcessListener = listener;
        // Checks run in order: a flow already in progress gives -1001, init not passed gives
        // -2002, a missing appInfo gives -3004; each is posted to loginCallbackHandler with arg2
        // -1 rather than delivered directly.
        if (mTouch) {
            if (loginCallbackHandler != null) {
                Logger.errorWithTag(Logger.loginTag, "last login not finished");
                loginCallbackHandler.sendMessage(loginCallbackHandler
                        .obtainMessage(MiCommplatform.LOGIN_CALLBACK, -1001, -1));
            }
        }else if(mInitNotPassed) {
            if (loginCallbackHandler != null) {
                Logger.errorWithTag(Logger.loginTag, "mInitNotPassed is false");
                loginCallbackHandler.sendMessage(loginCallbackHandler
                        .obtainMessage(MiCommplatform.LOGIN_CALLBACK, -2002, -1));
            }
        } else if(appInfo==null){
            if (loginCallbackHandler != null) {
                Logger.errorWithTag(Logger.loginTag, "appInfo is failed");
                loginCallbackHandler.sendMessage(loginCallbackHandler
                        .obtainMessage(MiCommplatform.LOGIN_CALLBACK, -3004, -1));
            }
        } else{
            // Set before the login starts so a second request is rejected until a LOGIN_CALLBACK
            // is handled or setTouch(false) is called.
            mTouch = true;
            // Service tokens for both account types are cleared before a new login begins.
            ServiceToken.clear(com.xiaomi.gamecenter.appjoint.utils.AccountType.AccountType_App);
            ServiceToken.clear(com.xiaomi.gamecenter.appjoint.utils.AccountType.AccountType_MI);
            ReporterUtils.ChangeIndex();
            ReportData.startSession();
            // The login itself runs in SDKAccountUtil with a MiAppEntry wrapping appInfo; mTouch
            // stays true until something posts LOGIN_CALLBACK or calls setTouch(false).
            SDKAccountUtil.login(activity, screenDirection, theme, customEx, new MiAppEntry(appInfo));
        }
    }

    /**
     * 订阅支付接口
     * @param activity
     * @param buyInfo
     * @param listener
     */
    public final int miSubscribe(final Activity activity, MiBuyInfo buyInfo, final OnPayProcessListener listener) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{activity, buyInfo, listener}, this, changeQuickRedirect, false, 522,
          new Class[]{Activity.class, MiBuyInfo.class, OnPayProcessListener.class}, Integer.TYPE);
        if (result.isSupported) {
            return ((Integer) result.result).intValue();
        }
        Thread.currentThread().setUncaughtExceptionHandler(new MiSDKUncaughtExceptionHandler());
        // Opens the pay log writer keyed by app id and the current report index; it is closed
        // again on the network and busy paths and in the PAYMENT_CALLBACK handler.
        RuntimeLogManager.getInstance().startWriter(appInfo.getAppId(), "pay", ReporterUtils.getIndex());
        Logger.infoWithTag(Logger.payTag, "start pay miSubscribe called.");
        Logger.infoWithTag(Logger.payTag, "订阅支付购买信息：" + buyInfo.toString());
        // Only the pay SDK is initialized for subscriptions; miUniPay also initializes
        // IndependentPay.
        PaySDK.init(activity, appInfo.getAppId(), appInfo.getAppKey());
        mOnPayProcessListener = listener;
        // Checks run in order: no network calls the listener with -4000 and returns 0, a flow in
        // progress calls it with -1001 and returns -1, then the init check follows.
        if(!NetworkChecker.isNetworkAvailable(activity)){
            if (toastHandler != null) {
                toastHandler.sendEmptyMessage(1001);
            }
            Logger.infoWithTag(Logger.payTag, "订阅支付时网络错误");
            RuntimeLogManager.getInstance().closeWriter(appInfo.getAppId(), "pay");
            listener.finishPayProcess(-4000, null);
            return 0;
        }
        if (mTouch) {
            Logger.infoWithTag(Logger.payTag, "订阅支付动作正在执行");
            RuntimeLogManager.getInstance().closeWriter(appInfo.getAppId(), "pay");
            listener.finishPayProcess(-1001, null);
            return -1;
        }
        // This case reaches the login listener as LOGIN_CALLBACK -2002, not the pay listener, and
        // returns -1.
        if (mInitNotPassed) {
            if (loginCallbackHandler != null) {
                loginCallbackHandler.sendMessage(loginCallbackHandler
                        .obtainMessage(MiCommplatform.LOGIN_CALLBACK, -2002, -1));
            }
            return -1;
        }
        //startSubscribePay
        mTouch = true;
        // mTouch was set just above; it is cleared when a PAYMENT_CALLBACK is handled.
        SDKSubscribeUtil.startSubscribePay(activity, buyInfo, appInfo);
        return 0;
    }

    /**
     * 支付接口
     * @param activity
     * @param buyInfo
     * @param listener
     */
    public final int miUniPay(final Activity activity, MiBuyInfo buyInfo, final OnPayProcessListener listener) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{activity, buyInfo, listener}, this, changeQuickRedirect, false, 520,
          new Class[]{Activity.class, MiBuyInfo.class, OnPayProcessListener.class}, Integer.TYPE);
        if (result.isSupported) {
            return ((Integer) result.result).intValue();
        }
        Thread.currentThread().setUncaughtExceptionHandler(new MiSDKUncaughtExceptionHandler());
        RuntimeLogManager.getInstance().startWriter(appInfo.getAppId(), "pay", ReporterUtils.getIndex());
        Logger.infoWithTag(Logger.payTag, "start pay miUniPay called.");
        Logger.infoWithTag(Logger.payTag, "支付购买信息：" + buyInfo.toString());
        IndependentPay.init(activity, appInfo.getAppId(), appInfo.getAppKey());//独立支付sdk初始化
        PaySDK.init(activity, appInfo.getAppId(), appInfo.getAppKey());//pay支付sdk初始化
        mOnPayProcessListener = listener;
        // Same check order and codes as miSubscribe: -4000 returns 0, -1001 returns -1, and -2002
        // goes to the login handler with a return of -1.
        if(!NetworkChecker.isNetworkAvailable(activity)){
            if (toastHandler != null) {
                toastHandler.sendEmptyMessage(1001);
            }
            Logger.infoWithTag(Logger.payTag, "支付时网络错误");
            RuntimeLogManager.getInstance().closeWriter(appInfo.getAppId(), "pay");
            listener.finishPayProcess(-4000, null);
            return 0;
        }
        if (mTouch) {
            Logger.infoWithTag(Logger.payTag, "支付动作正在执行");
            RuntimeLogManager.getInstance().closeWriter(appInfo.getAppId(), "pay");
            listener.finishPayProcess(-1001, null);
            return -1;
        }
        if (mInitNotPassed) {
            if (loginCallbackHandler != null) {
                loginCallbackHandler.sendMessage(
                        loginCallbackHandler.obtainMessage(MiCommplatform.LOGIN_CALLBACK, -2002, -1));
            }
            return -1;
        }
        //execPay
        mTouch = true;
        // The listener is not passed to the local pay flow, so results reach the caller only
        // through mOnPayProcessListener when PAYMENT_CALLBACK is handled.
        SDKPaymentUtil.startLocalPay(activity, buyInfo, appInfo);
        return 0;
    }

    /**
     * 指定支付渠道的支付接口
     * @param activity
     * @param buyInfo
     * @param listener
     * @param channelCodes
     * @param cpOrder
     */
    public final int miUniPay(final Activity activity, MiBuyInfo buyInfo, final OnPayProcessListener listener, String channelCodes, String cpOrder) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{activity, buyInfo, listener, channelCodes, cpOrder}, this, changeQuickRedirect, false, 521,
          new Class[]{Activity.class, MiBuyInfo.class, OnPayProcessListener.class, String.class, String.class}, Integer.TYPE);
        if (result.isSupported) {
            return ((Integer) result.result).intValue();
        }
        // Setup and checks match the two-argument miUniPay; only the final hand-off differs.
        Thread.currentThread().setUncaughtExceptionHandler(new MiSDKUncaughtExceptionHandler());
        RuntimeLogManager.getInstance().startWriter(appInfo.getAppId(), "pay", ReporterUtils.getIndex());
        Logger.infoWithTag(Logger.payTag, "start pay miUniPay called.");
        Logger.infoWithTag(Logger.payTag, "支付购买信息：" + buyInfo.toString());
        IndependentPay.init(activity, appInfo.getAppId(), appInfo.getAppKey());//独立支付sdk初始化
        PaySDK.init(activity, appInfo.getAppId(), appInfo.getAppKey());//pay支付sdk初始化
        mOnPayProcessListener = listener;
        if(!NetworkChecker.isNetworkAvailable(activity)){
            if (toastHandler != null) {
                toastHandler.sendEmptyMessage(1001);
            }
            Logger.infoWithTag(Logger.payTag, "支付时网络错误");
            RuntimeLogManager.getInstance().closeWriter(appInfo.getAppId(), "pay");
            listener.finishPayProcess(-4000, null);
            return 0;
        }
        if (mTouch) {
            Logger.infoWithTag(Logger.payTag, "支付动作正在执行");
            RuntimeLogManager.getInstance().closeWriter(appInfo.getAppId(), "pay");
            listener.finishPayProcess(-1001, null);
            return -1;
        }
        if (mInitNotPassed) {
            if (loginCallbackHandler != null) {
                loginCallbackHandler.sendMessage(loginCallbackHandler
                        .obtainMessage(MiCommplatform.LOGIN_CALLBACK, -2002, -1));
            }
            return -1;
        }
        //execPay
        mTouch = true;
        // channelCodes and the listener are forwarded to SDKPaymentUtil.startPay together with
        // appInfo.
        SDKPaymentUtil.startPay(activity, buyInfo, mOnPayProcessListener, appInfo, channelCodes,"");
        return 0;
    }


    /**
     * 上报关键路径
     */
    public static void reportKeyPath(String key) {
        if (PatchProxy.proxy(new Object[]{key}, null, changeQuickRedirect, true, 526,
          new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        // Forwards the key to the ReporterUtils singleton's CP report.
        ReporterUtils.getInstance().xmsdkReportCp(key);

    }

    /**
     * milink长链接url注册
     */
    public static void registerMilinkUrls(String urls) {
        if (PatchProxy.proxy(new Object[]{urls}, null, changeQuickRedirect, true, 528,
          new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        // Passes the urls string to MiLinkCommand unchanged.
        MiLinkCommand.registerUrls(urls);

    }

    /**
     * 获取登陆状态
     */
    public final MiAccountInfo getLoginInfo() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 530,
          new Class[0], MiAccountInfo.class);
        if (result.isSupported) {
            return (MiAccountInfo) result.result;
        }
        Logger.infoWithTag(Logger.defaultTag, "getLoginInfo called.");
        if (appInfo == null) {
            return null;
        }
        // Returns the cached account only when a ServiceToken exists for the app id, a hy token
        // can be read from sApplication and a login result has been cached; any missing piece
        // gives null.
        String appId = appInfo.getAppId();
        if (!TextUtils.isEmpty(appId)) {
            ServiceToken serviceToken = ServiceToken.getByPackage(appId);
            com.xiaomi.hy.dj.model.ServiceToken hyservicetoken =TokenUtils.getToken(sApplication);
            if(serviceToken != null && hyservicetoken != null && sMiAccountInfo!=null){
                Logger.infoWithTag(Logger.defaultTag, "getLoginInfo not null.");
                return sMiAccountInfo;
            }
        }
        return null;
    }

    /**
     * 产生订单号方法
     */
    public final String generateCpOrderId() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 524,
          new Class[0], String.class);
        if (result.isSupported) {
            return (String) result.result;
        }

        // A random UUID's text is hashed, so each call yields a new id; with a non-null source
        // getMD5 returns null only when MD5 is unavailable.
        String resultStr = getMD5(UUID.randomUUID().toString().getBytes());
        return resultStr;
    }

    final String getMD5(byte[] source) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{source}, this, changeQuickRedirect, false, 525,
          new Class[]{byte[].class}, String.class);
        if (result.isSupported) {
            return (String) result.result;
        }

        // A null source skips hashing and yields null, as does a missing MD5 provider.
        if (source != null) {
            try {
                MessageDigest md = MessageDigest.getInstance("MD5");
                md.update(source);
                StringBuffer strDigest = new StringBuffer();
                byte[] tmp = md.digest(); // MD5 的计算结果是一个 128 位的长整数，
                for(int i=0;i<tmp.length;i++){
                    // Java bytes are signed, so negative values get 256 added; for example byte -1
                    // becomes 255 and prints as ff.
                    int a = tmp[i];
                    if(a < 0){
                        a += 256;
                    }
                    if(a < 25){
                        strDigest.append("0");
                    }
                    strDigest.append(Integer.toHexString(a));
                }
                // Each of the 16 digest bytes adds at least two characters, so the string is at
                // least 32 long and the slice from index 5 up to 30 always has 25 characters.
                return strDigest.toString().substring(5,30);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public final boolean isAlertDialogDisplay() {
        return mAlertDialogDisplay;
    }

    public final boolean isToastDisplay() {
        return mToastDisplay;
    }

    /**
     * 销毁 所有的回调
     */
    public final void removeAllListener() {
        // Only the init and alert listeners are cleared; the login and pay listeners stay set.
        mOnInitProcessListener = null;
        mOnAlertListener = null;
    }

    public final void setAlertDialogDisplay(boolean showAlertDialog) {
        if (PatchProxy.proxy(new Object[]{showAlertDialog ? (byte) 1 : (byte) 0}, this, changeQuickRedirect, false, 533,
          new Class[]{Boolean.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        Logger.infoWithTag(Logger.defaultTag, "setAlertDialogDisplay called. showAlertDialog:" + showAlertDialog);
        // Only stored here; isAlertDialogDisplay reads it back.
        mAlertDialogDisplay = showAlertDialog;
    }

    public final void setOnAlertListener(OnAlertListener listener) {
        if (PatchProxy.proxy(new Object[]{listener}, this, changeQuickRedirect, false, 531,
          new Class[]{OnAlertListener.class}, Void.TYPE).isSupported) {
            return;
        }
        Logger.infoWithTag(Logger.defaultTag, "setOnAlertListener called.");
        // Replaces any earlier alert listener; removeAllListener sets it back to null.
        mOnAlertListener = listener;
    }

    public final void setToastDisplay(boolean showToast) {
        if (PatchProxy.proxy(new Object[]{showToast ? (byte) 1 : (byte) 0}, this, changeQuickRedirect, false, 532,
          new Class[]{Boolean.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        Logger.infoWithTag(Logger.defaultTag, "setToastDisplay called. showToast:" + showToast);
        // Read back through isToastDisplay.
        mToastDisplay = showToast;
    }

    public final void updateScreenOrientation(ScreenOrientation orientation) {
        if (PatchProxy.proxy(new Object[]{orientation}, this, changeQuickRedirect, false, 523,
          new Class[]{ScreenOrientation.class}, Void.TYPE).isSupported) {
            return;
        }
        // Writes through to the static appInfo, so later login and pay calls see the new
        // orientation.
        appInfo.setOrientation(orientation);
    }

    /**
     * 获取应用上下文
     */
    public final Context getApplicationContext() {
        // Returns the application context captured from an Activity, never the Activity itself.
        return sApplication;
    }

    /**
     * 设置是否正在执行登录或支付
     * @param touch
     */
    public final void setTouch(boolean touch) {
        // Lets code outside this class claim or release the busy flag that gates login and
        // payment; false allows the next request.
        mTouch = touch;
    }


    /**
     * Runs on the main looper so the network toast can be requested from any thread by posting
     * 1001; other message codes are ignored.
     */
    private Handler toastHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1001:
                    ToastUtil.showCustomInfo("网络连接异常，请检查网络后重试");
                    break;
            }
        }
    };

    /**
     * Public main-thread handler for init and payment results; a message posted from any thread
     * reaches the listener on the UI thread.
     */
    public Handler callbackHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case INIT_CALLBACK:
                    // Only -2001 marks init as passed; other codes reach the listener but leave
                    // login and payment blocked.
                    if (msg.arg1 == -2001) {
                        mInitNotPassed = false;
                    }
                    if (mOnInitProcessListener != null)
                        mOnInitProcessListener.finishInitProcess(msg.arg1, (String) msg.obj);
                    break;
                case PAYMENT_CALLBACK:
                    // Cleared before the listener runs, so a listener may start another payment
                    // from its callback.
                    mTouch = false;
                    RuntimeLogManager.getInstance().closeWriter(appInfo.getAppId(), "pay");
                    if (mOnPayProcessListener != null)
                        mOnPayProcessListener.finishPayProcess(msg.arg1, (String) msg.obj);
                    break;
            }
        };
    };

    /**
     * Main-thread handler for LOGIN_CALLBACK, posted by realLogin's checks and by the init checks
     * of the pay methods.
     */
    public Handler loginCallbackHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOGIN_CALLBACK:
                    // A MiAccountInfo obj replaces the cached account, while a String obj is
                    // handed on as the message, so a failure still passes the previously cached
                    // account, if any.
                    if (msg.obj instanceof MiAccountInfo) {
                        sMiAccountInfo = (MiAccountInfo) msg.obj;
                    }
                    if (mOnLoginProcessListener != null) {
                        // Finish analytics are recorded only when a listener is set.
                        trackLoginFinish(msg.arg1);
                        mOnLoginProcessListener.finishLoginProcess(msg.arg1, sMiAccountInfo, msg.obj instanceof String ? (String) msg.obj : null);
                    }
                    // Cleared after the listener has run, whatever the result code.
                    mTouch = false;
                    break;
            }
        };
    };


    /** Reports how a login ended. */
    final void reportLoginResult(int retCode) {
        // Uses the same rule as trackLoginFinish: only -3007 counts as success, and the code is
        // sent as text.
        AnalyticsTracker.trackActionResult("login", "login_result", -3007 == retCode, String.valueOf(retCode));
    }

    final void trackLoginFinish(int retCode) {
        if (PatchProxy.proxy(new Object[]{retCode}, this, changeQuickRedirect, false, 510,
          new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        // -3007 is the one success code; -1001 or -2002, for example, are tracked as failures.
        final boolean success = -3007 == retCode;
        // The user id goes to analytics only for a success with a cached account.
        if(success && sMiAccountInfo != null){
            AnalyticsTracker.getInstance().login(sMiAccountInfo.getUid());
        }
        AnalyticsTracker.trackActionResult("login","login_finish",success,retCode+"");
        // Ends the session that realLogin opened with resetSession.
        AnalyticsTracker.clearSession();
    }

    /**
     * Fires once for each full _init run, three seconds after the first report, and sends it again
     * through ReporterUtils' thread variant; exceptions are printed and swallowed.
     */
    private Handler delayHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REPORT:
                    try {
                        AnalyticsTracker.trackLegacyCode("nlogin_init");
                        ReporterUtils.FastXmsdkReportThread(sApplication, 2020);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };
}
