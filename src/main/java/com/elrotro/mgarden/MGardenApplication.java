/*
 * Sets up each of the app's processes and connects the Unity side to Android services. In the
 * ":Game" process it only creates the connect-service client, and in ":lesson" it registers a
 * Unity login handler. In the process named exactly after the package it wires observers, a
 * midnight alarm, SDK setup, logout and learning pause/resume receivers, and background work.
 * Every process then tracks the default input method and registers Unity handlers that reach
 * content providers, preferences, WeChat and the launcher. Lifecycle callbacks keep
 * starterActivity pointing at the resumed StarterActivity, and the handlers and videoReceiver use
 * that field, so they can act only while it is in the foreground.
 */
package com.elrotro.mgarden;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.multidex.MultiDexApplication;

import com.alibaba.fastjson.JSONObject;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.chuanglan.shanyan_sdk.view.CmccLoginActivity;
import com.chuanglan.shanyan_sdk.view.ShanYanOneKeyActivity;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.huawei.android.hms.agent.HMSAgent;
import com.mobile.auth.gatewayauth.LoginAuthActivity;
import com.elrotro.appstore.mhr.AppConfig;
import com.elrotro.appstore.mhr.util.AppConstants;
import com.elrotro.appstore.ma.R;
import com.elrotro.appstore.pb.api.ApiClient;
import com.elrotro.appstore.app.AppContext;
import com.elrotro.media.utils.StoryContentProviderMapper;
import com.elrotro.appstore.mhr.net.bean.DatabaseInsert;
import com.elrotro.appstore.mhr.net.bean.DatabaseUpdate;
import com.elrotro.mgarden.data.ClassInfoBean;
import com.elrotro.mgarden.job.ClientInfoJob;
import com.elrotro.mgarden.job.MTJobManager;
import com.elrotro.mgarden.job.ReviewLogSyncJob;
import com.elrotro.mgarden.login.LoginScreen;
import com.elrotro.mgarden.utils.BackgroundTask;
import com.elrotro.mgarden.utils.IOUtils2;
import com.elrotro.mgarden.utils.RyConnectServiceClientManager;
import com.elrotro.mgarden.utils.RyDrawingManagerWrap;
import com.elrotro.mgarden.utils.SharedPrefs;
import com.elrotro.mgarden.utils.SingEngineManager;
import com.elrotro.mgarden.utils.SystemUtils2;
import com.elrotro.mgarden.utils.ToastUtils;
import com.elrotro.mgarden.utils.ad.EventHub;
import com.elrotro.mgarden.utils.ad.MessageManager;
import com.elrotro.mgarden.utils.netutils.DownloadDatabaseUpdateObservable;
import com.elrotro.mgarden.utils.netutils.MediaDownloadOkObservable;
import com.elrotro.mgarden.utils.netutils.UserInfo;
import com.elrotro.mgarden.utils.platform.BaseLearningControl;
import com.elrotro.mgarden.utils.platform.Track;
import com.elrotro.mgarden.widget.AgreementDialog2;
import com.elrotro.mgarden.widget.BindPhoneDialog;
import com.elrotro.mgarden.widget.LoginDialog;
import com.elrotro.mgarden.widget.OneKeyLoginDialog;
import com.elrotro.mgarden.widget.VideoDialog;
import com.elrotro.starter.android.UnityBridge;
import com.elrotro.starter.android.UnityMsgHandler;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;
import com.tencent.mm.sdk.modelbiz.JumpToBizProfile;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;
import com.vivo.unionsdk.open.VivoConfigInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.Observable;
import java.util.Observer;

public class MGardenApplication extends MultiDexApplication {
    /**
     * Assigned first thing in onCreate, so the static helpers and the anonymous handlers below can
     * use it as a Context.
     */
    public static MGardenApplication instance;

    /**
     * Starts empty, is read once in onCreate and is refreshed by the INPUT_METHOD_CHANGED receiver
     * registered there.
     */
    public static String DEFAULT_INPUT_METHOD_NAME = "";
    /**
     * At most one player is kept: playBackgroundMusic stops and releases the old one before
     * creating a new one.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Held so the observer added to MediaDownloadOkObservable in the main process stays referenced
     * by the application.
     */
    private StoryTrackObserver storyTrackObserver;
    /**
     * Held so the observer added to StoryContentProviderMapper in the main process stays
     * referenced by the application.
     */
    private DatabaseUpdateObserver databaseUpdateObserver;
    /**
     * Set when a StarterActivity resumes and cleared on its pause, stop and destroy; null means no
     * StarterActivity is in the foreground, and handlers that need it then reply "0".
     */
    private StarterActivity starterActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before AppContext.init and every later step, because they and the registered
        // handlers reach the application through this field.
        instance = this;
        AppContext.init(instance);
        initLogger("MT");
        // Registered before any activity can start, so the first StarterActivity is already seen
        // by onActivityResumed.
        registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
        // The process name picks the branch: a name containing ":Game" or ":lesson" takes one of
        // these two, and the main-process block below only runs when the name equals the package
        // name exactly.
        if (SystemUtils2.getProcessName(getApplicationContext()).contains(":Game")) {
            RyConnectServiceClientManager.getInstance(this);
        } else if (SystemUtils2.getProcessName(getApplicationContext()).contains(":lesson")) {
            // Gives Unity exactly one reply per login dialog: on the first SP_PHONE_KEY change a
            // value starting with "1" sends loginOk and any other value sends loginCancel, then
            // the listener removes itself.
            final SharedPreferences.OnSharedPreferenceChangeListener listener =
                new SharedPreferences.OnSharedPreferenceChangeListener() {
                    @Override
                    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                        if ("SP_PHONE_KEY".equals(key)) {
                            String phone = sharedPreferences.getString(key, "");
                            if (phone.startsWith("1")) {
                                UnityBridge.Instance().sendCmd("loginOk", "");
                            } else {
                                UnityBridge.Instance().sendCmd("loginCancel", "");
                            }

                            SharedPrefs.unregisterListener(getApplicationContext(), this);
                        }
                    }
                };

            // Replies "1" once the dialog work is posted to StarterActivity's UI thread and "0"
            // when no StarterActivity is resumed; the "1" only means the work was scheduled, not
            // that a dialog was shown.
            UnityBridge.Instance().registerHandler("showLoginDialog", new UnityMsgHandler() {
                @Override
                public String onMsg(String key, String data) {
                    if (starterActivity != null) {
                        starterActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Removing before adding re-attaches the reply listener for
                                    // this dialog; it detaches itself again after the first
                                    // SP_PHONE_KEY change.
                                    SharedPrefs.unregisterListener(getApplicationContext(), listener);
                                    SharedPrefs.registerListener(getApplicationContext(), listener);
                                    // The first character of the stored phone value picks the
                                    // flow: "8" opens verification-code login, after the agreement
                                    // dialog if it was never accepted; "4" either replies loginOk
                                    // at once on the huawei channel or opens the bind-phone
                                    // dialog. Any other prefix shows nothing here.
                                    if (SharedPrefs.getString(getApplicationContext(), "SP_PHONE_KEY")
                                        .startsWith("8")) {
                                        if (!SharedPrefs.getBooleanWithDefault(instance,
                                            "USER_AGREEMENT_STATUS", false)) {
                                            // The Runnable given to AgreementDialog2 opens the
                                            // same verification-code dialog that the else branch
                                            // opens directly.
                                            new AgreementDialog2(starterActivity, new Runnable() {
                                                @Override
                                                public void run() {
                                                    showVerificationDialog();
                                                }
                                            }).show();
                                        } else {
                                            new OneKeyLoginDialog(
                                                starterActivity).configure(0, LoginDialog.LoginMode.VCODE,
                                                "验证码登录免费获取2节课程");
                                        }
                                    } else if (
                                        SharedPrefs.getString(getApplicationContext(), "SP_PHONE_KEY")
                                            .startsWith("4")) {
                                        // The channel match ignores case, so "Huawei" and "HUAWEI"
                                        // also take the immediate loginOk path.
                                        if (SystemUtils2.getChannel(getApplicationContext())
                                            .equalsIgnoreCase("huawei")) {
                                            UnityBridge.Instance().sendCmd("loginOk", "");
                                        } else {
                                            // Missing keys in the "user" preferences reach
                                            // BindPhoneDialog as empty strings.
                                            SharedPreferences userSharesPrf =
                                                getSharedPreferences("user",
                                                    Context.MODE_PRIVATE);
                                            BindPhoneDialog dialog = new BindPhoneDialog(starterActivity,
                                                userSharesPrf.getString("uid", ""),
                                                userSharesPrf.getString("openId", ""),
                                                userSharesPrf.getString("alias", ""),
                                                userSharesPrf.getString("headThumb", ""));
                                            dialog.setMessage("绑定手机免费获取2节课程");
                                            dialog.show();
                                        }
                                    }
                                } catch (Exception e) {
                                    // A failure here is only printed; Unity has already been given
                                    // "1" for this request.
                                    e.printStackTrace();
                                }
                            }
                        });
                        return "1";
                    }
                    return "0";
                }
            });
        }

        // An exact match limits this block to the main process, so processes whose names carry a
        // ":Game" or ":lesson" suffix skip it.
        if (TextUtils
            .equals("com.elrotro.appstore.ma", SystemUtils2.getProcessName(this))) {
            // Finished downloads reach storyTrackObserver, which stores them in the story
            // provider; provider changes reach databaseUpdateObserver, which passes them on to
            // DownloadDatabaseUpdateObservable.
            MediaDownloadOkObservable.getInstance().addObserver(storyTrackObserver = new StoryTrackObserver());
            StoryContentProviderMapper.getInstance(getApplicationContext())
                .addObserver(databaseUpdateObserver = new DatabaseUpdateObserver());


            AppConfig.init(this, 134, false);
            AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            if (am != null) {
                // The calendar becomes today at 23:59:59.999 local time; adding 10 ms puts the
                // alarm at 00:00:00.009, just after the next midnight, whatever time onCreate
                // runs.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, 23);
                calendar.set(Calendar.MINUTE, 59);
                calendar.set(Calendar.SECOND, 59);
                calendar.set(Calendar.MILLISECOND, 999);
                // This receiver is registered at run time, so it only gets "Mid_Night" while this
                // process is alive; each delivery notifies every EventHub observer.
                registerReceiver(new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        EventHub.getInstance().notifyObservers();
                    }
                }, new IntentFilter("Mid_Night"));
                // RTC does not wake the device, so the broadcast arrives when the device is next
                // awake. Reusing request code 1893 with the same intent identifies the same
                // PendingIntent, so each new set replaces the earlier alarm. FLAG_IMMUTABLE
                // satisfies the mutability flag that newer Android versions require.
                am.set(AlarmManager.RTC, calendar.getTimeInMillis() + 10, PendingIntent.getBroadcast(
                    MGardenApplication.this, 1893, new Intent("Mid_Night"), PendingIntent.FLAG_IMMUTABLE));
            }

            MessageManager.getInstance(getFilesDir().getAbsolutePath(), false);
            // Directory deletion runs on the shared background executor so it stays off the main
            // thread.
            BackgroundTask.executor.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        cleanOldClassFiles();
                    }
                }
            );

            // The vivo SDK is only set up on vivo devices, with its floating assistant turned off.
            if (SystemUtils2.isVivo(getApplicationContext())) {
                VivoConfigInfo vivoConfigInfo = new VivoConfigInfo();
                vivoConfigInfo.setShowAssit(false);
                VivoUnionSDK.initSdk(getApplicationContext(), SystemUtils2.getVivoAppId(getApplicationContext()), false,
                    vivoConfigInfo);
            }
            // Paired with HMSAgent.destroy in onTerminate, which also runs only in the main
            // process.
            HMSAgent.init(this);


            // Both logout actions arrive through LocalBroadcastManager, so only broadcasts sent
            // inside this process trigger logout.
            IntentFilter logOutFilter = new IntentFilter("com.elrotro.appstore.LoginOut");
            logOutFilter.addAction(AppConstants.ACTION_LOGOUT);
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    logout();
                }
            }, logOutFilter);

            RyDrawingManagerWrap.getInstance(getApplicationContext()).init();
            // Turns BaseLearningControl notifications into video broadcasts for videoReceiver. The
            // data is turned into text, so Integer 0 and "0" both map to videoType 0 and 1 or "1"
            // to videoType 1; other values and null are ignored.
            Observer learningObserver = new Observer() {
                @Override
                public void update(Observable observable, Object data) {
                    if (null != observable && observable instanceof BaseLearningControl) {
                        if (null != data) {
                            String aaa = "" + data;
                            if ("0".equalsIgnoreCase(aaa)) {
                                Intent lessonIntent = new Intent("com.elrotro.appstore.ma.video");
                                lessonIntent.putExtra("videoType", 0);
                                sendBroadcast(lessonIntent);
                            } else if ("1".equalsIgnoreCase(aaa)) {
                                Intent overTime = new Intent("com.elrotro.appstore.ma.video");
                                overTime.putExtra("videoType", 1);
                                sendBroadcast(overTime);
                            }
                        }
                    }
                }
            };

            // The lifecycle callbacks send these two actions when StarterActivity resumes or
            // pauses. Resume activates learning control and attaches learningObserver, and pause
            // does the reverse, so no video broadcasts come while StarterActivity is in the
            // background. Nothing happens while Gdx.app is null.
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.elrotro.appstore.ma.pause");
            filter.addAction("com.elrotro.appstore.ma.resume");
            registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if ("com.elrotro.appstore.ma.pause".equalsIgnoreCase(intent.getAction())) {
                        if (Gdx.app != null) {
                            BaseLearningControl.getInstance(Gdx.app).pause();
                            BaseLearningControl.getInstance(Gdx.app).deleteObserver(learningObserver);
                        }
                    } else if ("com.elrotro.appstore.ma.resume".equalsIgnoreCase(intent.getAction())) {
                        if (Gdx.app != null) {
                            BaseLearningControl.getInstance(Gdx.app).active();
                            BaseLearningControl.getInstance(Gdx.app).addObserver(learningObserver);
                        }
                    }
                }
            }, filter);
            // Fresco is only initialized in the main process; onLowMemory and onTrimMemory wrap
            // their Fresco calls in try for the other processes.
            Fresco.initialize(this);
            // PresetLoader starts on its own thread about one second later; see
            // startBackgroundWork.
            startBackgroundWork(getApplicationContext());
            // Class.forName runs ApiClient's static initialization on the executor instead of on
            // first use from the main thread.
            BackgroundTask.executor.execute(new Runnable() {
                @Override
                public void run() {
                    preloadClass();
                }
            });
        }

        // Runs in every process, unlike the main-process block above.
        DEFAULT_INPUT_METHOD_NAME = SystemUtils2.getDefaultInputMethod(getApplicationContext());
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                DEFAULT_INPUT_METHOD_NAME = SystemUtils2.getDefaultInputMethod(getApplicationContext());
            }
        }, new IntentFilter("android.intent.action.INPUT_METHOD_CHANGED"));

        // Reads the "grantResults" JSON array into an int[] and replies "1" when parsing succeeds,
        // for example {"grantResults":[0,-1]} gives [0,-1]. A missing key or a non-integer entry
        // throws and gives "0".
        UnityBridge.Instance().registerHandler("appAuthorizationHandler", new UnityMsgHandler() {
            @Override
            public String onMsg(String cmd, String data) {
                try {
                    final JSONObject jsonObject = JSONObject.parseObject(data);
                    Integer[] tmp = jsonObject.getJSONArray("grantResults").toArray(new Integer[0]);
                    int[] grantResults = new int[tmp.length];
                    for (int i = 0; i < tmp.length; i++) {
                        grantResults[i] = tmp[i];
                    }
                    return "1";
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return "0";
            }
        });

        // Replies "1" when data parses as a JSON object and its keys can be walked, and "0" when
        // parsing throws.
        UnityBridge.Instance().registerHandler("sensorTrack", new UnityMsgHandler() {
            @Override
            public String onMsg(String cmd, String data) {
                try {
                    JSONObject object = JSONObject.parseObject(data);
                    for (String k : object.keySet()) {
                        Object object1 = object.get(k);
                        if (!(object1 instanceof JSONObject)) {

                        } else {

                        }
                    }
                    return "1";
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return "0";
            }
        });

        // Both command names are served by the same handler class, each with its own instance.
        UnityBridge.Instance().registerHandler("databaseQueryByAsync", new DatabaseQueryHandler());
        UnityBridge.Instance().registerHandler("databaseQuery", new DatabaseQueryHandler());
        // Replies "1" once the save is posted to StarterActivity's UI thread and "0" when none is
        // resumed. The number is parsed later on that thread, so the reply does not show whether
        // the save worked.
        UnityBridge.Instance().registerHandler("SwitchOSetting", new UnityMsgHandler() {
            @Override
            public String onMsg(String cmd, final String data) {
                try {
                    if (starterActivity != null) {
                        starterActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                savePronunciationType(data);
                            }
                        });
                        return "1";
                    }
                } catch (Exception e) {

                }
                return "0";
            }

            // Stores the value under a per-user key: uid "42" and data "2" store 2 at
            // "UserPrefs_42_PronunciationType". MODE_MULTI_PROCESS makes other processes reload
            // the file, and commit writes at once before returning.
            private void savePronunciationType(String pronunciationType) {
                SharedPreferences prefs = getApplicationContext()
                    .getSharedPreferences("SP_UNITY_SETTING",
                        Context.MODE_MULTI_PROCESS);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt(
                    "UserPrefs_" + SharedPrefs
                        .getString(MGardenApplication.instance, "SP_UID_KEY")
                        + "_PronunciationType",
                    Integer.parseInt(pronunciationType));

                editor.commit();
            }
        });
        UnityBridge.Instance().registerHandler("databaseInsert", new UnityMsgHandler() {
            @Override
            public String onMsg(String cmd, String data) {
                try {
                    DatabaseInsert insertBean =
                        JSONObject.parseObject(data, DatabaseInsert.class);
                    if (!insertBean.getUri().startsWith("content")) {
                        insertBean.setUri(
                            Uri.parse("content://com.elrotro.appstore.ma.provider").buildUpon()
                                .appendPath(insertBean.getUri()).build().toString());
                    }

                    // With no values nothing is inserted, and the handler falls through to return
                    // null.
                    if (insertBean.getValues() != null && insertBean.getValues().size() > 0) {
                        ContentValues cv = new ContentValues();
                        for (String k : insertBean.getValues().keySet()) {
                            Object v = insertBean.getValues().get(k);
                            if (v != null) {
                                if (v instanceof byte[]) {
                                    cv.put(k, (byte[]) v);
                                } else {
                                    cv.put(k, v.toString());
                                }
                            }
                        }
                        Uri uri = getContentResolver().insert(Uri.parse(insertBean.getUri()), cv);
                        return uri.toString();
                    }
                } catch (Exception e) {
                    Logger.e(e, e.getMessage());
                }
                return null;
            }
        });
        // Uses the same URI and value rules as databaseInsert, then replies with the number of
        // updated rows as text, for example "3". It replies null when values are empty or any step
        // throws.
        UnityBridge.Instance().registerHandler("databaseUpdate", new UnityMsgHandler() {
            @Override
            public String onMsg(String cmd, String data) {
                try {
                    DatabaseUpdate updateBean =
                        JSONObject.parseObject(data, DatabaseUpdate.class);
                    if (!updateBean.getUri().startsWith("content")) {
                        updateBean.setUri(
                            Uri.parse("content://com.elrotro.appstore.ma.provider").buildUpon()
                                .appendPath(updateBean.getUri()).build().toString());
                    }

                    if (updateBean.getValues() != null && updateBean.getValues().size() > 0) {
                        ContentValues cv = new ContentValues();
                        for (String k : updateBean.getValues().keySet()) {
                            Object v = updateBean.getValues().get(k);
                            if (v != null) {
                                if (v instanceof byte[]) {
                                    cv.put(k, (byte[]) v);
                                } else {
                                    cv.put(k, v.toString());
                                }
                            }
                        }
                        int row = getContentResolver()
                            .update(Uri.parse(updateBean.getUri()), cv, updateBean.getSelection(),
                                updateBean.getSelectionArgs());
                        return "" + row;
                    }
                } catch (Exception e) {
                    Logger.e(e, e.getMessage());
                }
                return null;
            }
        });

        // Data must carry toUserName, extMsg and profileType. Replies "1" after the profile
        // request is sent and "0" when WeChat is missing or any step throws; for example, a
        // missing profileType fails when the null Integer is unboxed.
        UnityBridge.Instance().registerHandler("gotoWXOA", new UnityMsgHandler() {
            @Override
            public String onMsg(String cmd, String data) {
                try {
                    IWXAPI api = WXAPIFactory
                        .createWXAPI(MGardenApplication.instance, SystemUtils2.getWxAppId(instance), false);
                    JSONObject object = JSONObject.parseObject(data);
                    if (api.isWXAppInstalled()) {
                        JumpToBizProfile.Req req = new JumpToBizProfile.Req();
                        req.toUserName = object.getString("toUserName");
                        req.extMsg = object.getString("extMsg");
                        req.profileType = object.getInteger("profileType");
                        api.sendReq(req);
                        return "1";
                    } else {
                        // Posting with zero delay moves the toast onto the main thread, whatever
                        // thread this handler runs on.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToast("未安装微信");
                            }
                        }, 0);
                    }
                } catch (Exception e) {

                }
                return "0";
            }
        });
        // Needs a current Unity activity. A phone value starting with "8" counts as not logged in
        // and replies "0" after a toast. Otherwise it sends "<package>.launcher.ed" with uid,
        // token, package name and any non-empty data, and replies "1" once the launch is posted.
        UnityBridge.Instance().registerHandler("launcherEd", new UnityMsgHandler() {
            @Override
            public String onMsg(String cmd, final String data) {
                if (UnityPlayer.currentActivity != null) {
                    final String phone = SharedPrefs.getStringWithDefault(instance, "SP_PHONE_KEY", "");
                    if (phone.startsWith("8")) {
                        ToastUtils.showToast("未登录，登录后再操作！");
                        return "0";
                    }
                    final Intent intent = new Intent(getPackageName() + ".launcher.ed");
                    // Setting the package limits resolution of this implicit action to this app's
                    // own components.
                    intent.setPackage(getPackageName());
                    intent.putExtra("uid", SharedPrefs.getStringWithDefault(instance, "SP_UID_KEY", ""));
                    intent.putExtra("token", SharedPrefs.getStringWithDefault(instance, "SP_TOKEN_KEY", ""));
                    intent.putExtra("package_name", MGardenApplication.instance.getPackageName());
                    if (!TextUtils.isEmpty(data)) {
                        intent.putExtra("data", data);
                    }

                    UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            launch(intent);
                        }
                    });

                    return "1";
                }
                return "0";
            }

            private void launch(Intent intent) {
                UnityPlayer.currentActivity.startActivity(intent);
            }
        });
        SingEngineManager.getInstance(MGardenApplication.this.getApplicationContext());
        hideApiWarning();
        // SharedPreferences holds its listeners weakly: keep this one
        SharedPrefs.registerListener(this, uidListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                MGardenApplication.this.onUserIdChanged(sharedPreferences, key);
            }
        });
    }

    /**
     * Assigned once in onCreate and never unregistered in this class, so user-id changes are
     * watched for the whole life of the process.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener uidListener;

    /**
     * Opens the same verification-code dialog as the direct branch in the showLoginDialog handler;
     * it needs starterActivity to still be set when the agreement Runnable runs.
     */
    private void showVerificationDialog() {
        new OneKeyLoginDialog(starterActivity).configure(0, LoginDialog.LoginMode.VCODE,
            "验证码登录免费获取2节课程");
    }


    /**
     * Deletes, with their contents, the subdirectories of classes and classes/unity whose names
     * start with one of four prefixes. Plain files and other directories are kept. Called on
     * BackgroundTask.executor from onCreate.
     */
    private void cleanOldClassFiles() {
        File classesDir = new File(getExternalFilesDir("classes").getAbsolutePath());
        if (classesDir.exists()) {
            File[] files = classesDir.listFiles();
            for (File f : files) {
                if (f.exists() && (f.getName().startsWith("l00rz")
                    || f.getName().startsWith("l00fz")
                    || f.getName().startsWith("l00hz")
                    || f.getName().startsWith("l00mz")) && f.isDirectory()) {
                    IOUtils2.deleteRecursively(f);
                }
            }
        }

        // Second pass applies the same prefix rule inside the nested unity directory.
        classesDir = new File(getExternalFilesDir("classes"), "unity");
        if (classesDir.exists()) {
            File[] files = classesDir.listFiles();
            for (File f : files) {
                if (f.exists() && (f.getName().startsWith("l00rz")
                    || f.getName().startsWith("l00fz")
                    || f.getName().startsWith("l00hz")
                    || f.getName().startsWith("l00mz")) && f.isDirectory()) {
                    IOUtils2.deleteRecursively(f);
                }
            }
        }
    }

    /**
     * Class.forName with default arguments initializes the class; the returned Class is not kept.
     */
    private static void preloadClass() {
        try {
            Class clazz = Class.forName(ApiClient.class.getName());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * A non-empty SP_UID_KEY value always queues a ReviewLogSyncJob. It also queues a
     * ClientInfoJob unless the flag "ActivityJob" plus uid is true, for example "ActivityJob42"
     * for uid "42". An empty uid, as after logout removes the key, queues nothing.
     */
    private void onUserIdChanged(SharedPreferences sharedPreferences, String key) {
        if ("SP_UID_KEY".equals(key)) {
            String uid = sharedPreferences.getString(key, "");
            if (!TextUtils.isEmpty(uid)) {
                MTJobManager.getInstance(getApplicationContext())
                    .addJobInBackground(new ReviewLogSyncJob(uid));
                if (!SharedPrefs.getBooleanWithDefault(getApplicationContext(), "ActivityJob" + uid,
                    false)) {
                    MTJobManager.getInstance(getApplicationContext()).addJobInBackground(new ClientInfoJob(uid));
                }
            }
        }
    }

    /**
     * The adapter's isLoggable returns false for every priority, so messages sent through it are
     * dropped; the tag and thread-info settings only matter if that changes.
     */
    static void initLogger(String tag) {
        PrettyFormatStrategy build = PrettyFormatStrategy.newBuilder()
            .showThreadInfo(true)
            .tag(tag).build();
        Logger.addLogAdapter(new AndroidLogAdapter(build) {
            @Override
            public boolean isLoggable(int priority, String tag) {
                return false;
            }
        });
    }

    private class StoryTrackObserver implements Observer {

        @Override
        public void update(Observable o, Object arg) {
            if (arg != null && arg instanceof Track) {
                try {
                    ContentResolver cr = getContentResolver();
                    ContentValues cv = new ContentValues();
                    cv.put("save_path", ((Track) arg).getLocalFilePath());
                    cv.put("class_id", ((Track) arg).getId());
                    cv.put("url", ((Track) arg).getUrl());
                    cv.put("class_cover", ((Track) arg).getImageUrl());
                    cv.put("description", ((Track) arg).getDescription());
                    cr.insert(Uri.parse(String
                        .format("content://%s.story.provider/%s", getPackageName(),
                            "track")), cv);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (arg != null && arg instanceof ClassInfoBean) {
                try {
                    ContentResolver cr = getContentResolver();
                    ContentValues cv = new ContentValues();
                    cv.put("save_path", ((ClassInfoBean) arg).getLocalSavePath());
                    cv.put("class_id", String.format("%d#%d", ((ClassInfoBean) arg).getClassId(),
                        ((ClassInfoBean) arg).getClassVersion()));
                    cv.put("url", ((ClassInfoBean) arg).getResUrl());
                    cv.put("class_cover", ((ClassInfoBean) arg).getClassCover());
                    cv.put("description", ((ClassInfoBean) arg).getDescription());
                    cr.insert(Uri.parse(String
                        .format("content://%s.story.provider/%s", getPackageName(),
                            "track")), cv);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Relays every change from StoryContentProviderMapper to DownloadDatabaseUpdateObservable's
     * observers, passing the same argument.
     */
    private class DatabaseUpdateObserver implements Observer {

        @Override
        public void update(Observable o, Object arg) {
            DownloadDatabaseUpdateObservable.getInstance().notifyObservers(arg);
        }
    }

    /**
     * Clears the account keys from SharedPrefs, including SP_UID_KEY, for which onUserIdChanged
     * queues nothing. When libGDX is running it also drops token and uid from its "user"
     * Preferences and from the in-memory UserInfo.
     */
    public void logout() {
        SharedPrefs.remove(this, "SP_TOKEN_KEY");
        SharedPrefs.remove(this, "SP_UID_KEY");
        SharedPrefs.remove(this, "SP_KERNEL_KEY");

        SharedPrefs.remove(this, "SP_ACCOUNT_KEY");
        SharedPrefs.remove(this, "SP_AVATAR_URI_KEY");
        SharedPrefs.remove(this, "SP_BIRTHDAY_KEY");
        SharedPrefs.remove(this, "SP_NICKNAME_KEY");

        if (Gdx.app != null) {
            Preferences preferences = Gdx.app.getPreferences("user");
            if (null != preferences) {
                preferences.remove("token");
                preferences.remove("uid");
                // flush persists the removals; without it libGDX preferences only change in
                // memory.
                preferences.flush();
            }

            if (UserInfo.get() != null) {
                UserInfo.get().setToken(null);
                UserInfo.get().setUid(null);
            }
        }
    }

    /**
     * The one-second delay runs on the main looper, so the worker thread is started from the main
     * thread whatever thread calls this.
     */
    public static void startBackgroundWork(final Context context) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            public void run() {
                runBackgroundTask(context);
            }
        }, 1000);
    }

    private static void runBackgroundTask(Context context) {
        // Each call starts a new thread running PresetLoader.
        Thread work = new Thread(new PresetLoader(context));
        work.start();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Android documents onTerminate as called only in emulated process environments, so this
        // cleanup is not reached on ordinary devices.
        if (TextUtils
            .equals("com.elrotro.appstore.ma", SystemUtils2.getProcessName(this))) {
            HMSAgent.destroy();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        try {
            // Fresco is only initialized in the main process; the empty catch keeps other
            // processes from failing here.
            Fresco.getImagePipeline().clearMemoryCaches();
        } catch (Exception e) {
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only TRIM_MEMORY_MODERATE (60) and higher, such as TRIM_MEMORY_COMPLETE (80), clear the
        // image cache; lower levels such as TRIM_MEMORY_UI_HIDDEN (20) keep it.
        if (level >= TRIM_MEMORY_MODERATE) {
            try {
                Fresco.getImagePipeline().clearMemoryCaches();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Tries to suppress the system's hidden API warning.
     */
    private void hideApiWarning() {
        // The check is strictly greater than O, so this runs from API 27 onward.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
            try {
                // Each reflective step sits in its own try, so a failure on one platform version
                // does not skip the next step.
                Class.forName("android.content.pm.PackageParser$Package").getDeclaredConstructor(String.class)
                    .setAccessible(true);
            } catch (Exception e) {
            }


            try {
                // Gets the current ActivityThread through its static accessor and sets its private
                // mHiddenApiWarningShown to true, so the warning is treated as already shown. A
                // missing class, method or field on a given version lands in the empty catch.
                Class activityThreadCls = Class.forName("android.app.ActivityThread");
                Method method = activityThreadCls.getDeclaredMethod("currentActivityThread");
                method.setAccessible(true);
                Object activityThread = method.invoke(null);
                Field mHiddenApiWarningShown = activityThreadCls.getDeclaredField
                    ("mHiddenApiWarningShown");
                mHiddenApiWarningShown.setAccessible(true);
                mHiddenApiWarningShown.setBoolean(activityThread, true);
            } catch (Exception e) {
            }

        }
    }


    /**
     * Keeps starterActivity in step with the foreground StarterActivity, styles and scores the
     * one-key login screens, and starts or stops the login background music.
     */
    private Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            try {
                // StarterActivity gets full-screen, immersive-sticky mode when it is created, with
                // the navigation bar hidden.
                if (activity instanceof StarterActivity) {
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    activity.getWindow().getDecorView()
                        .setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            // The order matters: starterActivity is set first, so the resume broadcast and any
            // video arriving next can use it; then learning control is activated, and
            // videoReceiver is registered to show its videos.
            if (activity instanceof StarterActivity) {
                starterActivity = (StarterActivity) activity;
                sendBroadcast(new Intent("com.elrotro.appstore.ma.resume"));
                registerReceiver(videoReceiver, new IntentFilter("com.elrotro.appstore.ma.video"));
            }

            // On both one-key login screens the identify text view gets a leading icon with 3 dp
            // of padding; a density of 2.75 gives (int) 8.25 = 8 px.
            boolean isShanYanOneKeyActivity = activity instanceof ShanYanOneKeyActivity;
            if (isShanYanOneKeyActivity || activity instanceof CmccLoginActivity) {
                View view = activity.findViewById(com.elrotro.appstore.ma.R.id.shanyan_view_identify_tv);
                if (view != null && view instanceof TextView) {
                    TextView textView = (TextView) view;
                    textView.setCompoundDrawablesWithIntrinsicBounds(getDrawable(R.drawable.mt_one_key_ic_verification),
                        null, null, null);
                    textView.setCompoundDrawablePadding(
                        (int) (activity.getResources().getDisplayMetrics().density * 3));
                }
            }


            boolean isAliyunLoginActivity = activity instanceof LoginAuthActivity;
            if (isAliyunLoginActivity) {
                // the SDK's login text view is only reachable through its private field
                try {
                    // If the field is absent or does not hold a TextView, the screen is left as it
                    // is.
                    Field field = LoginAuthActivity.class.getDeclaredField("o");
                    field.setAccessible(true);
                    Object obj = field.get(activity);
                    if (obj instanceof TextView) {
                        ((TextView) obj).setCompoundDrawablesWithIntrinsicBounds(getDrawable(R
                                .drawable.mt_one_key_ic_verification),
                            null, null, null);
                        ((TextView) obj).setCompoundDrawablePadding(
                            (int) (activity.getResources().getDisplayMetrics().density * 3));
                    }
                } catch (Exception e) {

                }

            }

            // On any login screen music starts and a touch listener is set on the first text view
            // whose text is exactly "#". Opening AndroidLauncher stops the music instead.
            if (isAliyunLoginActivity || isShanYanOneKeyActivity
                || activity instanceof CmccLoginActivity) {
                playBackgroundMusic();
                final View hashTextView = findHashTextView(activity.getWindow().getDecorView());
                if (hashTextView != null) {
                    hashTextView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return consumeTouch(v, event);
                        }
                    });
                }
            } else if (activity instanceof AndroidLauncher) {
                stopBackgroundMusic();
            }
        }

        // Returns false for every action, so the listener never consumes a touch and the view's
        // own handling still runs.
        private static boolean consumeTouch(View v, MotionEvent event) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_UP) {

            } else if (action == MotionEvent.ACTION_DOWN) {

            } else if (action == MotionEvent.ACTION_MOVE) {

            } else if (action == MotionEvent.ACTION_OUTSIDE) {

            } else if (action == MotionEvent.ACTION_CANCEL) {

            }
            return false;
        }


        @Override
        public void onActivityPaused(Activity activity) {
            // Mirrors onActivityResumed: it clears the field, pauses learning control and detaches
            // its observer through the broadcast, then drops videoReceiver.
            if (activity instanceof StarterActivity) {
                starterActivity = null;
                sendBroadcast(new Intent("com.elrotro.appstore.ma.pause"));
                try {
                    // unregisterReceiver throws IllegalArgumentException when the receiver is not
                    // registered; the catch covers a pause without a matching registration.
                    unregisterReceiver(videoReceiver);
                } catch (Exception e) {

                }
            }

            // Pairs with playBackgroundMusic in onActivityResumed, so the music stops when any
            // login screen loses focus.
            if (activity instanceof LoginAuthActivity || activity instanceof ShanYanOneKeyActivity
                || activity instanceof CmccLoginActivity) {
                stopBackgroundMusic();
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (activity instanceof StarterActivity) {
                // Clears the field again in case the stop arrives without the pause having already
                // done so.
                starterActivity = null;
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (activity instanceof StarterActivity) {
                // Clearing on destroy means a handler can never reach a destroyed StarterActivity
                // through this field.
                starterActivity = null;
            }
        }


    };

    /**
     * Breadth-first search, one tree level per pass of the outer loop, returning the first
     * TextView whose text is exactly "#", or null if none. Child ViewGroups are queued for later,
     * while leaf children are checked at once. The root is only checked itself when it is not a
     * ViewGroup.
     */
    private static View findHashTextView(View root) {
        LinkedList<View> list = new LinkedList<>();
        list.add(root);

        while (!list.isEmpty()) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                View view = list.pollFirst();
                if (view instanceof ViewGroup) {
                    ViewGroup group = (ViewGroup) view;
                    for (int k = 0; k < group.getChildCount(); k++) {
                        View child = group.getChildAt(k);
                        if (child instanceof ViewGroup) {
                            list.add(child);
                        } else {
                            if (child instanceof TextView) {
                                if (((TextView) child).getText().toString().equals("#")) {
                                    return child;
                                }
                            }
                        }
                    }
                } else {
                    if (view instanceof TextView) {
                        if (((TextView) view).getText().toString().equals("#")) {
                            return view;
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Does nothing when LoginScreen.currentBgm is empty or null. Otherwise it plays that asset on
     * a loop from LoginScreen.musicPosition seconds, so 12.5 seeks to 12500 ms. openFd only works
     * for assets stored uncompressed, and a failure is only printed.
     */
    private void playBackgroundMusic() {
        if (!TextUtils.isEmpty(LoginScreen.currentBgm)) {
            try {
                stopBackgroundMusic();
                mediaPlayer = new MediaPlayer();
                AssetFileDescriptor assetPath = getAssets().openFd(LoginScreen.currentBgm);
                mediaPlayer
                    .setDataSource(assetPath.getFileDescriptor(), assetPath.getStartOffset(),
                        assetPath.getLength());

                mediaPlayer.prepare();
                mediaPlayer.setLooping(true);
                mediaPlayer.start();
                if (0 != LoginScreen.musicPosition) {
                    mediaPlayer.seekTo((int) (LoginScreen.musicPosition * 1000));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Does nothing when no player exists; clearing the field afterwards keeps a released player
     * from being stopped again.
     */
    private void stopBackgroundMusic() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Registered only while StarterActivity is resumed. videoType 0, also the default when the
     * extra is missing, plays the five-minute video, and 1 plays the time-out video; other values
     * are ignored. Both dialogs are posted to Unity's current activity UI thread and built on
     * starterActivity.
     */
    private BroadcastReceiver videoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.elrotro.appstore.ma.video".equalsIgnoreCase(intent.getAction())) {
                int type = intent.getIntExtra("videoType", 0);
                if (type == 0) {
                    UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            playFiveMinuteVideo();
                        }
                    });
                } else if (1 == type) {
                    UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            playTimeOutVideo();
                        }
                    });
                }
            }
        }

        // The clip is read through the app's content provider under its assets/videos path.
        private void playFiveMinuteVideo() {
            VideoDialog dialog = new VideoDialog(starterActivity);
            dialog.play(Uri.parse(
                "content://com.elrotro.appstore.ma.provider/assets/videos/five_minutes_attention.mp4"));
        }

        // Uses the same provider path as the five-minute clip, pointing at the time-out video.
        private void playTimeOutVideo() {
            VideoDialog dialog = new VideoDialog(starterActivity);
            dialog.play(Uri.parse("content://com.elrotro.appstore.ma.provider/assets/videos/time_out.mp4"));
        }
    };
}
