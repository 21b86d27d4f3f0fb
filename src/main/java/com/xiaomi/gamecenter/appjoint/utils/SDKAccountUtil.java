/*
 * Drives the SDK login flow and the promotional activity window. login checks the network, starts
 * the runtime log writer, reports the start and hands the work to a task on HyUtils' executor: a
 * local OAuth task, or an anonymous task keyed by uid. The failures it detects itself go through
 * sendLoginResult, which posts to MiCommplatform's loginCallbackHandler. requestActivityWindow
 * fetches window info, caches it in the static windowInfo and schedules message 102 on a
 * main-looper handler after the returned delay; showPendingDialog later shows windowInfo once
 * windowPending is set and the main activity is in the foreground.
 */
package com.xiaomi.gamecenter.appjoint.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.wali.gamecenter.report.ReportType;
import com.xiaomi.gamecenter.appjoint.AppLifecycleListener;
import com.xiaomi.gamecenter.appjoint.GameConfigLoader;
import com.xiaomi.gamecenter.appjoint.MiCommplatform;
import com.xiaomi.gamecenter.appjoint.bean.ActivityCouponInfo;
import com.xiaomi.gamecenter.appjoint.bean.ActivityWindowInfo;
import com.xiaomi.gamecenter.appjoint.entry.MiAccountInfo;
import com.xiaomi.gamecenter.appjoint.entry.MiAppEntry;
import com.xiaomi.gamecenter.appjoint.log.Logger;
import com.xiaomi.gamecenter.appjoint.log.RuntimeLogManager;
import com.xiaomi.gamecenter.appjoint.protocol.HttpRequest_ActivityWindowInfo;
import com.xiaomi.gamecenter.appjoint.utils.dialog.DialogUtils;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class SDKAccountUtil {
    /**
     * Written by requestActivityWindow and read by showPendingDialog; because it is static, one
     * window is kept per process and a later request overwrites it.
     */
    public static ActivityWindowInfo windowInfo;
    public static ActivityCouponInfo couponInfo;
    public static MiAppEntry appEntry;
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * 等待进入游戏才弹出窗口
     */
    static boolean windowPending = false;


    public static void initAppjoint(Context context) {
        if (PatchProxy.proxy(new Object[]{context}, null, changeQuickRedirect, true, 1426, new Class[]{Context.class}, Void.TYPE).isSupported) {
            return;
        }
        // Device info and the game config load in separate try blocks, so a failure in the first
        // still lets the config load; both receive the application context rather than the passed
        // context.
        try {
            DeviceInfo2.init(context.getApplicationContext());
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        try {
            GameConfigLoader.load(context.getApplicationContext(), new File(context.getFilesDir(), "migame.cfg"));
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }


    public static void login(final Activity activity, final int loginType, String accountType, String uid, MiAppEntry entry) {
        if (PatchProxy.proxy(new Object[]{activity, Integer.valueOf(loginType), accountType, uid, entry}, null, changeQuickRedirect, true, 1427, new Class[]{Activity.class, Integer.TYPE, String.class, String.class, MiAppEntry.class}, Void.TYPE).isSupported) {
            return;
        }
        // Without a network the login ends at once with code -1002 sent through the callback
        // handler, and no background task is started.
        if (!NetworkChecker.isNetworkAvailable(activity)) {
            MiCommplatform.getInstance().setTouch(false);
            Logger.info(Logger.TAG, "network error");
            sendLoginResult(-1002, null);
            return;
        }

        RuntimeLogManager.getInstance().startWriter(MiCommplatform.getInstance().getMiAppInfo().getAppId(), "login",
                ReporterUtils.getIndex());
        Logger.info(Logger.TAG, "login index : " + ReporterUtils.getIndex()
                + " accountType: " + accountType);
        // Any account type other than exactly "app", null included, takes the local OAuth path;
        // only "app" uses the anonymous path, which also needs a non-empty uid.
        if (!("app".equals(accountType))) {
            // Reporting is wrapped so that an Exception from analytics or the reporters is printed
            // and does not stop the login.
            try {
                AnalyticsTracker.trackLegacyEvent("nlogin_start", "login");
                ReporterUtils.getInstance().xmsdkReport(1,
                        ReportType.LOGIN);
                ReporterUtils.FastXmsdkReport(activity, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }

            Logger.debug(Logger.TAG, "start local oauth login");
            localOauthLogin(activity, loginType, entry);
        } else {
            if (!(TextUtils.isEmpty(uid))) {
                try {
                    AnalyticsTracker.trackLegacyEvent("nlogin_start", "login");
                    ReporterUtils.getInstance().xmsdkReport(1,
                            ReportType.LOGIN);
                    ReporterUtils.FastXmsdkReport(activity, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Logger.debug(Logger.TAG, "start anonymous login");
                anonymousLogin(activity, uid, entry);
                return;
            }
            // An anonymous login without a uid is rejected with code -3003.
            MiCommplatform.getInstance().setTouch(false);
            Logger.info(Logger.TAG, "MiAccountType.APP but uid is empty");
            sendLoginResult(-3003, null);
        }
    }

    private static void localOauthLogin(Activity activity,
                                        int loginType, MiAppEntry app) {
        if (PatchProxy.proxy(new Object[]{activity, Integer.valueOf(loginType), app}, null, changeQuickRedirect, true, 1428, new Class[]{Activity.class, Integer.TYPE, MiAppEntry.class}, Void.TYPE).isSupported) {
            return;
        }
        AnalyticsTracker.trackLegacyEvent("nlogin_use_oauth_begin", "login");
        ReporterUtils.getInstance().xmsdkReport(2044,
                ReportType.LOGIN);
        HyUtils.getExecutor().execute(new LocalOauthTask(loginType, activity));
    }

    private static void anonymousLogin(
            Activity activity, String uid, MiAppEntry app) {
        if (PatchProxy.proxy(new Object[]{activity, uid, app}, null, changeQuickRedirect, true, 1429, new Class[]{Activity.class, String.class, MiAppEntry.class}, Void.TYPE).isSupported) {
            return;
        }
        AnalyticsTracker.trackLegacyEvent("nlogin_use_anonymous_call", "login");
        ReporterUtils.getInstance().xmsdkReport(
                2400, ReportType.LOGIN);
        HyUtils.getExecutor().execute(
                new AnonymousLoginTask(activity, uid, app));
    }

    static void sendLoginResult(int code, MiAccountInfo accountInfo) {
        if (PatchProxy.proxy(new Object[]{code, accountInfo}, null, changeQuickRedirect, true, 1432, new Class[]{Integer.TYPE, MiAccountInfo.class}, Void.TYPE).isSupported) {
            return;
        }
        // The message carries code in arg1, -1 in arg2 and the account info as obj, which is null
        // for the failures above; if no handler is registered the result is dropped.
        Handler localHandler =  MiCommplatform.getInstance().loginCallbackHandler;
        if (localHandler != null) {
            localHandler.sendMessage(localHandler.obtainMessage(MiCommplatform.LOGIN_CALLBACK,
                    code, -1, accountInfo));
        }
    }

    public static void subscribe(Activity activity) {
        if (PatchProxy.proxy(new Object[]{activity},null, changeQuickRedirect, true, 1431, new Class[]{Activity.class}, Void.TYPE).isSupported) {
            return;
        }
        // Passes null as the second argument and "quan" as the type string, with a
        // SubscribeCallback bound to the same activity.
        SDKSubscribeUtil.loginAccount(activity,null,new SubscribeCallback(activity),"quan");
    }


    /**
     * 请求活动窗口信息，按返回的延时弹出活动窗口.
     *
     * @param activity 当前Activity
     * @param app 当前应用
     */
    public static void requestActivityWindow(Activity activity, MiAppEntry app) {
        if (PatchProxy.proxy(new Object[]{activity, app}, null, changeQuickRedirect, true, 1430, new Class[]{Activity.class, MiAppEntry.class}, Void.TYPE).isSupported) {
            return;
        }
        // 收集用户行为，发起一次请求行为
        AnalyticsTracker.resetSession();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("action_type", "request");
        AnalyticsTracker.getInstance().track("dialogize", map);
        // getActivityWindowInfo is called inline, so the caller's thread waits for it; a null
        // result means nothing is cached or scheduled.
        ActivityWindowInfo actInfo = new
                HttpRequest_ActivityWindowInfo(activity, app).getActivityWindowInfo();
        if (actInfo != null) {
            // existID is the activity ID stored under activity_window_activity_id; a window whose
            // ID equals it is skipped, so an activity is not shown again once that key holds its
            // ID.
            String existID = SdkPreferenceUtils.getString5(activity, "activity_window_activity_id");
            if (TextUtils.isEmpty(actInfo.getActivityId())) {
                return;
            }
            if (actInfo.getActivityId().equals(existID)) {
                Logger.log("\u4e0d\u518d\u63d0\u9192\uff1a" + existID);
                return;
            }

            /** 缓存弹窗信息 */
            windowInfo = actInfo;
            Logger.log(actInfo.toString());

            // 延时显示
            Message m = handler.obtainMessage(102, activity);
            // The delay is in milliseconds; for example, a getWindowShowtime() of 3000 posts
            // message 102, with the activity as obj, about three seconds later on the main thread.
            handler.sendMessageDelayed(m, actInfo.getWindowShowtime());
        }

    }

    /**
     * Bound to the main looper, so message 102 is handled on the UI thread whatever thread
     * requestActivityWindow ran on; static initialization finishes before any method here can be
     * called from outside, so it is never null in them.
     */
    public static Handler handler = new SDKAccountHandler(Looper.getMainLooper());
    /**
     * 显示活动窗对话框
     *
     * @param activity 当前界面Activity
     */
    public static void showPendingDialog(Activity activity) {
        if (PatchProxy.proxy(new Object[]{activity}, null, changeQuickRedirect, true, 1425, new Class[]{Activity.class}, Void.TYPE).isSupported) {
            return;
        }
        // 有待显示的窗口且游戏主界面在前台时才显示.
        if (windowPending && AppLifecycleListener.mainActivityForeground) {

            if (activity != null) {
                DialogUtils.showActivityWindowDialog(activity, null, windowInfo);
                // Cleared only after the dialog call, so a null activity leaves the window pending
                // for the next call.
                windowPending = false;
            }
        }
    }
}
