/*
 * Hosts a game whose launcher class is loaded at runtime from a dex file picked by class id, and
 * forwards lifecycle, back-press, touch and finish calls to that instance through cached
 * reflective methods. onCreate reads the class id, user id, dex directory, level and phone from
 * the intent or the saved bundle, builds the dex path, builds the launcher with this activity and
 * caches its methods. invoke then calls them from the matching callbacks. The game can also call
 * back into share, login, loading-dialog and official-account methods. Share results arrive
 * through a provider observer and login results through a preference listener. Finishing or
 * crashing ends the process, and a crash first marks the class and chapter complete in the
 * provider.
 */
package com.elrotro.mgarden.utils;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnSystemUiVisibilityChangeListener;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.gyf.immersionbar.ImmersionBar;
import com.elrotro.mgarden.MGardenApplication;
import com.elrotro.mgarden.WhitespaceActivity;
import com.elrotro.mgarden.widget.AgreementDialog2;
import com.elrotro.mgarden.widget.VideoDialog;
import com.tencent.mm.sdk.modelbiz.JumpToBizProfile;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GameActivity extends AndroidApplication {
    /**
     * Fully qualified name looked up in the loaded dex; its first reflected constructor must
     * accept this activity as its only argument.
     */
    private static final String LAUNCHER_CLASS_NAME = "com.elrotro.market.AndroidLauncher";
    /**
     * Filled in onCreate from intent extras on a fresh start or from the onSaveInstanceState
     * bundle; classPath comes in as a directory prefix and onCreate overwrites it with the full
     * dex file path.
     */
    private String classId, userId, classPath, phoneNumber;
    /**
     * -1 means no level; otherwise the crash handler writes chapter id "ch" + (pyLevel + 1), so
     * level 0 becomes "ch1".
     */
    private int pyLevel = -1;

    /**
     * Static, so every instance shares it; it is bound to the looper of the thread that
     * initialises the class, and the keep-screen-on timer, audio request, loading timeout and
     * share observer all run there.
     */
    private static Handler mainHandler = new Handler(Looper.myLooper());
    /**
     * Stamped in onResume; onPause adds now minus this stamp to totalElapsedMillis, so only
     * foreground time is counted.
     */
    private long resumeTimeMillis;
    private long totalElapsedMillis;
    /**
     * Created lazily by sharedHWLoginUtils, fed by onActivityResult and released in onDestroy.
     */
    private com.elrotro.mgarden.net.HuaweiLoginHelper hwLoginUtils;
    /**
     * Receiver of every reflective call made through invoke and dispatchTouchEvent.
     */
    private Object launcherInstance;
    /**
     * Looked up with getDeclaredMethod in onCreate; if loading fails they stay null and invoke
     * only logs a warning naming "null".
     */
    private Method onResumeMethod, onPauseMethod, onDestroyMethod, onBackPressedMethod, dispatchTouchEventMethod,
            finishMethod;
    private com.elrotro.mgarden.ui.base.LoadingDialog loadingDialog;

    /**
     * Replaced on every showShareDialog call and run later by shareObserver when the provider
     * reports a result.
     */
    private Runnable shareOkCallback, shareFailCallback;
    /**
     * Held weakly, so if the caller keeps no other reference the callback may be collected and
     * nothing runs on grant.
     */
    private WeakReference<Runnable> permissionCallback;
    /**
     * Set by showLoginDialog and run by phoneKeyListener once SP_PHONE_KEY changes.
     */
    public Runnable onLoginSuccess, onLoginFailure;

    /**
     * Registered in onCreate for the share URI and its descendants; the last path segment,
     * compared case-insensitively, picks the callback: "ok" runs the success one, "fail" the
     * failure one, and any other segment is ignored.
     */
    ContentObserver shareObserver = new ContentObserver(mainHandler) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            if (uri.getLastPathSegment().equalsIgnoreCase("ok")) {
                if (shareOkCallback != null) {
                    shareOkCallback.run();
                }
            } else if (uri.getLastPathSegment().equalsIgnoreCase("fail")) {
                if (shareFailCallback != null) {
                    shareFailCallback.run();
                }
            }
        }
    };

    /**
     * 申请录音权限
     */
    final Runnable audioPermissionRequest = new Runnable() {
        @Override
        public void run() {
            // Request code 274 has no case in onRequestPermissionsResult, so no callback follows
            // this request whatever the user chooses.
            ActivityCompat.requestPermissions(GameActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, 274);
        }
    };

    /**
     * Registered in onResume and unregistered in onPause, so clips only play while the activity is
     * in front.
     */
    private BroadcastReceiver videoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            if ("com.elrotro.appstore.ma.video".equalsIgnoreCase(intent.getAction())) {
                // A missing extra defaults to 0 and plays the first clip; types other than 0 and 1
                // are ignored.
                final int videoType = intent.getIntExtra("videoType", 0);
                if (0 == videoType) {
                    // Dialog creation is posted to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new VideoDialog(GameActivity.this).play(
                                    Uri.parse("content://com.elrotro.appstore.ma.provider/assets/videos/five_minutes_attention.mp4"));
                        }
                    });
                } else if (1 == videoType) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new VideoDialog(GameActivity.this)
                                    .play(Uri.parse("content://com.elrotro.appstore.ma.provider/assets/videos/time_out.mp4"));
                        }
                    });
                }
            }
        }
    };

    /**
     * Posted on the watchdog thread when back goes down and removed when it comes up, so back held
     * for 3 s finishes the activity.
     */
    Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };
    /**
     * Created lazily by createExitHandler on its own thread, so the long-press timer and the exit
     * timer in finish run off the main looper.
     */
    Handler watchDogHandler = null;
    /**
     * Rescheduled 60 s ahead on each resume and touch-down, so the screen may only sleep after a
     * full minute without input.
     */
    private Runnable clearKeepScreenOnRunnable = () -> getWindow()
            .clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    final OnSharedPreferenceChangeListener phoneKeyListener = new OnSharedPreferenceChangeListener() {
        // 要监听的key变化
        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            // Any other key is ignored; a value starting with "1" counts as success, and anything
            // else, the empty default included, as failure.
            if ("SP_PHONE_KEY".equals(key)) {
                String phone = prefs.getString(key, "");
                if (phone.startsWith("1")) {
                    if (onLoginSuccess != null) {
                        onLoginSuccess.run();
                    }
                } else {
                    if (onLoginFailure != null) {
                        onLoginFailure.run();
                    }
                }
                // Unregisters itself after the first SP_PHONE_KEY change, so one login prompt
                // gives at most one callback.
                SharedPrefs.unregisterListener(getApplicationContext(), phoneKeyListener);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A failure here is only logged; the immersive flags below are still applied.
            ImmersionBar.with(this).init();
        } catch (Exception e) {
            Log.e("GameActivity", "Error initializing ImmersionBar", e);
        }
        setHideVirtualKey(getWindow());
        // 系统栏显示状态变化时, 重新隐藏
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // Hides the bars again each time the system shows them.
                setHideVirtualKey(getWindow());
            }
        });
        // notifyForDescendants is true so that URIs ending in "ok" or "fail" under the share path
        // reach shareObserver.
        getContentResolver().registerContentObserver(Uri.parse("content://com.elrotro.appstore.ma.provider/share"), true,
                shareObserver);

        // 初始化窗口背景
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        // 设置窗口背景为纯黑色
        getWindow().getDecorView().setBackgroundColor(Color.BLACK);

        // Turns off libGDX logging for this application.
        setLogLevel(LOG_NONE);

        // 未捕获异常时, 将当前课程和章节标记为已完成, 然后退出进程
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                // Installed as the process-wide default, so an uncaught exception on any thread
                // comes here.
                Log.e("UncaughtException", "Thread: " + t.getName(), e);
                Cursor c = null;
                try {
                    // Progress is written only when both ids are known; otherwise the handler goes
                    // straight to exit.
                    if (!TextUtils.isEmpty(classId) && !TextUtils.isEmpty(userId)) {
                        ContentResolver cr = getContentResolver();
                        c = cr.query(Uri.parse("content://com.elrotro.appstore.ma.provider/update_class"), null,
                                "uid = ? AND u_cls_id = ?", new String[]{
                                        userId, classId}, null);
                        if (null != c) {
                            // Exactly one matching class row is updated to completed; zero or
                            // several rows lead to inserting a new row with fixed full-score
                            // values.
                            if (1 == c.getCount()) {
                                ContentValues values = new ContentValues();
                                values.put("u_cls_is_comp", 1);
                                cr.update(Uri.parse("content://com.elrotro.appstore.ma.provider/update_class"), values,
                                        "uid = ? AND u_cls_id = ?", new String[]{
                                                userId, classId});
                            } else {
                                ContentValues values = new ContentValues();
                                values.put("uid", userId);
                                values.put("u_cls_id", classId);
                                values.put("u_cls_is_comp", 1);
                                values.put("u_cls_score_avg", 100);
                                values.put("u_cls_total_times", 1);
                                values.put("u_cls_total_time", 1000);
                                values.put("u_cls_coin_can_get", 100);
                                values.put("u_cls_unlock_exp", 100);
                                values.put("u_cls_max_exp", 3200);
                                values.put("u_cls_current_total_exp", 100);
                                cr.insert(Uri.parse("content://com.elrotro.appstore.ma.provider/update_class"), values);
                            }
                        }
                        IOUtils2.closeQuietly(c);

                        // The chapter row is handled only when a level was passed; same rule:
                        // exactly one row is updated, otherwise a completed row is inserted.
                        if (-1 != pyLevel) {
                            c = cr.query(Uri.parse("content://com.elrotro.appstore.ma.provider/update_ch"), null,
                                    "uid=? AND u_cls_id = ? AND u_ch_id = ?", new String[]{userId,
                                            classId, "ch" + (pyLevel + 1)},
                                    null);
                            if (1 == c.getCount()) {
                                ContentValues values = new ContentValues();
                                values.put("u_ch_is_comp", 1);
                                cr.update(Uri.parse("content://com.elrotro.appstore.ma.provider/update_ch"), values,
                                        "uid=? AND u_cls_id = ? AND u_ch_id = ?", new String[]{userId,
                                                classId, "ch" + (pyLevel + 1)});
                            } else {
                                ContentValues values = new ContentValues();
                                values.put("uid", userId);
                                values.put("u_cls_id", classId);
                                values.put("u_ch_id", "ch" + (pyLevel + 1));
                                values.put("u_ch_is_comp", 1);
                                values.put("u_ch_score_highest", 100);
                                values.put("u_ch_coin_can_get", 100);
                                values.put("u_ch_total_times", 1);
                                values.put("u_ch_total_time", 1000);
                                cr.insert(Uri.parse("content://com.elrotro.appstore.ma.provider/update_ch"), values);
                            }
                        }
                        IOUtils2.closeQuietly(c);
                    }
                } catch (Exception e2) {
                    Log.e("GameActivity", "Error classId or uid is empty", e);
                } finally {
                    IOUtils2.closeQuietly(c);
                    TextUtils.isEmpty(phoneNumber);
                }
                // Ends the process whether or not the provider writes succeeded.
                System.exit(0);
            }
        });

        // Keys read in the restore branch are the same ones onSaveInstanceState writes.
        if (null == savedInstanceState) {
            Intent intent = getIntent();
            classId = intent.getStringExtra("classId");
            userId = intent.getStringExtra("uid");
            classPath = intent.getStringExtra("classPath");
            pyLevel = intent.getIntExtra("pyLevel", -1);
            phoneNumber = intent.getStringExtra("phone");
        } else {
            classId = savedInstanceState.getString("classId");
            userId = savedInstanceState.getString("uid");
            classPath = savedInstanceState.getString("classPath");
            pyLevel = savedInstanceState.getInt("pyLevel", -1);
            phoneNumber = savedInstanceState.getString("phone");
        }

        // Without a class id nothing is loaded and the audio permission timer is never started.
        if (TextUtils.isEmpty(classId)) {
            finish();
        } else {
            // With classPath "/g/" the id "exam" gives "/g/exam/exam.dex", while any other id such
            // as "c7" gives "/g/common/common.dex"; the match ignores case but the path keeps the
            // id as passed.
            if (classId.equalsIgnoreCase("mypet") || classId.equalsIgnoreCase("exam")) {
                classPath = classPath + classId + File.separator + classId + ".dex";
            } else {
                classPath = classPath + "common" + File.separator + "common.dex";
            }
            try {
                // Announces the class id being launched; a failure is printed and loading goes on.
                Intent intent = new Intent("com.elrotro.game.launcher");
                intent.putExtra("SP_LAST_LAUNCH_CLASS_ID", classId);
                sendBroadcast(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // 检查类路径是否存在
                File file = new File(classPath);
                // A missing file is only logged; loadClass below then throws and the outer catch
                // finishes the activity.
                if (!file.exists()) {
                    Log.e("GameActivity", "Dex file not found: " + classPath);
                }
                DexClassLoader classLoader;
                // Optimised dex output goes to the external files directory, and falls back to the
                // private "dexCache" directory if the loader rejects that path.
                try {
                    classLoader = new DexClassLoader(classPath, getExternalFilesDir("").getAbsolutePath(), null,
                            getClassLoader());
                } catch (IllegalArgumentException e) {
                    classLoader = new DexClassLoader(classPath, getDir("dexCache", 0).getAbsolutePath(), null,
                            getClassLoader());
                }
                Class<?> clazz = classLoader.loadClass(LAUNCHER_CLASS_NAME);
                // Takes the first constructor in reflection order and passes this activity, so the
                // launcher holds a reference to it.
                launcherInstance = clazz.getConstructors()[0].newInstance(this);

                try {
                    // Sets bit 0x20000 (131072) in fastjson's default parser features only if some
                    // Feature has that mask; any exception is ignored so startup carries on.
                    for (Feature feature : Feature.values()) {
                        if (131072 == feature.mask) {
                            JSON.DEFAULT_PARSER_FEATURE |= 0x20000;
                        }
                    }
                } catch (Exception e) {
                    // ignore
                }

                // A missing method throws NoSuchMethodException, which the catch below turns into
                // finish().
                onResumeMethod = clazz.getDeclaredMethod("onResume");
                onPauseMethod = clazz.getDeclaredMethod("onPause");
                onDestroyMethod = clazz.getDeclaredMethod("onDestroy");
                onBackPressedMethod = clazz.getDeclaredMethod("onBackPressed");
                dispatchTouchEventMethod = clazz.getDeclaredMethod("dispatchTouchEvent", new Class[]{MotionEvent.class});
                finishMethod = clazz.getDeclaredMethod("finish");

                // Same splash-finish broadcast that finish() sends, here sent once the launcher is
                // ready.
                sendBroadcast(new Intent(getPackageName() + ".LibgdxGameSplashFinish"));
            } catch (Exception e) {
                TextUtils.isEmpty(phoneNumber);
                Log.e("GameActivity", "Error loading class or initializing app", e);
                finish();
                return;
            }
            // Reached only after the launcher and all its methods were loaded.
            requestPermissions();
        }
    }

    public void requestPermissions(Runnable where, String... permissions) {
        // Asks only for permissions not yet granted; when all are already granted nothing is
        // requested and the callback is not run either.
        if (null == permissions || 0 == permissions.length) {
            return;
        }

        ArrayList<String> deniedPermissions = new ArrayList<>(permissions.length);
        for (String permission : permissions) {
            if (PackageManager.PERMISSION_GRANTED != ActivityCompat.checkSelfPermission(this, permission)) {
                deniedPermissions.add(permission);
            }
        }
        if (0 == deniedPermissions.size()) {
            return;
        }

        String[] array = new String[deniedPermissions.size()];
        deniedPermissions.toArray(array);
        // Cleared first so a callback from an earlier request cannot fire for this one; a null
        // where leaves no callback.
        permissionCallback = null;
        if (null != where) {
            permissionCallback = new WeakReference<Runnable>(where);
        }
        // 回调里不去判断具体是哪个权限
        ActivityCompat.requestPermissions(this, array, 272);
    }

    /**
     * 动态权限申请结果
     */
    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        // Only code 272 is handled, and the callback runs only if every result is granted.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 272: {
                // An empty result array, as when the request is cancelled, counts as denied.
                boolean allGranted = grantResults.length > 0;
                for (int result : grantResults) {
                    if (PackageManager.PERMISSION_GRANTED != result) {
                        allGranted = false;
                    }
                }
                if (allGranted && null != permissionCallback) {
                    // Logs only the first permission even when several were granted.
                    Log.d("GameActivity", "Permission granted for: " + permissions[0]);

                    Runnable callback = permissionCallback.get();
                    if (null != callback) {
                        callback.run();
                    }
                } else {
                    Log.e("GameActivity", "Permission denied for: " + TextUtils.join(",", permissions));
                }
                break;
            }
        }
    }

    /**
     * Startup-only request: if audio recording is not granted, the prompt is posted 8 s later, and
     * onDestroy removes it if it is still pending.
     */
    private void requestPermissions() {
        try {
            PackageManager pkm = getPackageManager();
            boolean granted = (PackageManager.PERMISSION_GRANTED == pkm
                    .checkPermission(Manifest.permission.RECORD_AUDIO, getPackageName()));
            if (!granted) {
                // 8 * 1000 gives the 8000 ms delay.
                mainHandler.postDelayed(audioPermissionRequest, 8 * 1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys must match the restore branch in onCreate.
        outState.putString("classId", classId);
        outState.putString("uid", userId);
        outState.putString("classPath", classPath);
        outState.putInt("pyLevel", pyLevel);
        outState.putString("phone", phoneNumber);
    }

    /**
     * setAccessible lets non-public declared methods be called; any failure, from a null method to
     * an exception thrown inside the launcher, is logged and swallowed so the lifecycle continues.
     */
    private void invoke(Method m) {
        try {
            m.setAccessible(true);
            m.invoke(launcherInstance);
        } catch (Exception e) {
            Log.w("invoke failed", (null == m ? "null" : m.getName()) + ": " + e.getMessage());
        }
    }

    @Override
    protected void onResume() {
        // Removing before posting keeps a single pending clear.
        mainHandler.removeCallbacks(clearKeepScreenOnRunnable);
        mainHandler.postDelayed(clearKeepScreenOnRunnable, 60 * 1000);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        resumeTimeMillis = System.currentTimeMillis();
        super.onResume();
        setHideVirtualKey(getWindow());
        // The launcher resumes after the framework's own onResume.
        invoke(onResumeMethod);
        sendBroadcast(new Intent("com.elrotro.appstore.ma.resume"));
        registerReceiver(videoReceiver, new IntentFilter("com.elrotro.appstore.ma.video"));
    }

    @Override
    protected void onPause() {
        // Adds this foreground interval, e.g. resumed at 10000 and paused at 70000 adds 60000 ms.
        totalElapsedMillis += System.currentTimeMillis() - resumeTimeMillis;
        super.onPause();
        invoke(onPauseMethod);
        sendBroadcast(new Intent("com.elrotro.appstore.ma.pause"));
        try {
            // Unregistering a receiver that is not registered throws, which is ignored here.
            unregisterReceiver(videoReceiver);
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the listener, observer and timers set up elsewhere before the launcher is told.
        SharedPrefs.unregisterListener(getApplicationContext(), phoneKeyListener);
        getContentResolver().unregisterContentObserver(shareObserver);
        mainHandler.removeCallbacks(audioPermissionRequest);
        mainHandler.removeCallbacks(clearKeepScreenOnRunnable);
        invoke(onDestroyMethod);
        // When finishing, the process ends here, so the release below runs only when the activity
        // is destroyed without finishing.
        if (isFinishing()) {
            System.exit(0);
        }
        try {
            if (hwLoginUtils != null) {
                hwLoginUtils.release();
                hwLoginUtils = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called; the launcher alone decides what back does.
        invoke(onBackPressedMethod);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every back key-down event removes and reposts the finish, so the 3 s count starts from
        // the latest one.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            createExitHandler();
            watchDogHandler.removeCallbacks(finishRunnable);
            watchDogHandler.postDelayed(finishRunnable, 3000);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            createExitHandler();
            // Releasing back before 3 s cancels the pending finish.
            watchDogHandler.removeCallbacks(finishRunnable);
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Starts the "watchDog" HandlerThread once per activity and reuses it afterwards.
     */
    void createExitHandler() {
        if (watchDogHandler == null) {
            HandlerThread watchDog = new HandlerThread("watchDog");
            watchDog.start();
            Looper loop = watchDog.getLooper();
            watchDogHandler = new Handler(loop);
        }
    }

    @Override
    public void finish() {
        sendBroadcast(new Intent(getPackageName() + ".LibgdxGameSplashFinish"));
        try {
            HashMap<String, String> map = new HashMap<String, String>();
            // Whole minutes of foreground time, e.g. 150000 ms gives "2".
            map.put("time", (totalElapsedMillis / 60000) + "");
            map.put("classId", classId);
            map.put("uid", userId);
        } catch (Exception ignored) {
        }
        // The launcher finishes before the activity does.
        invoke(finishMethod);
        super.finish();
        // Zero resources turn off the closing animation.
        overridePendingTransition(0, 0);
        createExitHandler();
        RyConnectServiceClientManager.getInstance(getApplicationContext()).destroy();
        // Ends the process 500 ms later from the watchdog thread, so it fires even if the main
        // thread is busy.
        watchDogHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                System.exit(0);
            }
        }, 500);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only touch-down restarts the one-minute keep-screen-on window; moves and ups do not.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mainHandler.removeCallbacks(clearKeepScreenOnRunnable);
            mainHandler.postDelayed(clearKeepScreenOnRunnable, 60 * 1000);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        try {
            // If the launcher returns true the event is consumed; false, or any exception such as
            // an unset method, falls through to the default dispatch.
            if ((Boolean) dispatchTouchEventMethod.invoke(launcherInstance, ev)) {
                return true;
            }
        } catch (Exception e) {
        }
        return super.dispatchTouchEvent(ev);
    }

    public void showShareDialog(final HashMap<String, Object> shareParamsM) {
        showShareDialog(this, shareParamsM, null, null);
    }

    public void showShareDialog(final HashMap<String, Object> shareParamsM, Runnable ok, Runnable fail) {
        showShareDialog(this, shareParamsM, ok, fail);
    }

    public void showShareDialog(Application application, final HashMap<String, Object> shareParamsM, Runnable ok,
            Runnable fail) {
        // Callbacks are stored in fields, so a later call replaces earlier ones before their
        // result arrives.
        this.shareFailCallback = fail;
        this.shareOkCallback = ok;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(GameActivity.this, WhitespaceActivity.class);

                try {
                    // A Bitmap under "imageData" is written as a PNG and swapped for an
                    // "imagePath" entry, so the intent carries a file path instead of the bitmap;
                    // the caller's map is changed in place.
                    if (shareParamsM.containsKey("imageData")) {
                        Object imageData = shareParamsM.get("imageData");
                        if (imageData != null && imageData instanceof Bitmap) {
                            FileOutputStream outputStream = null;
                            try {
                                // Fixed file name, so each share overwrites the previous image.
                                File file = new File(getApplicationContext().getExternalFilesDir("").getAbsolutePath()
                                        + File.separator + "imageData.png");
                                outputStream = new FileOutputStream(file);
                                ((Bitmap) imageData).compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                                shareParamsM.put("imagePath", getApplicationContext().getExternalFilesDir("")
                                        .getAbsolutePath() + File.separator + "imageData.png");
                                shareParamsM.remove("imageData");
                            } finally {
                                if (outputStream != null) {
                                    outputStream.close();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                }
                // putExtra stores the HashMap as a Serializable, so every value left in it must be
                // serializable.
                intent.putExtra("shareParamsM", shareParamsM);
                startActivity(intent);
            }
        });
    }

    public void gotoWXOA(final String userName, final int profileType, final String extMsg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A new API object is made on each call with the app id from SystemUtils2; if the
                // client app is not installed, a toast is shown instead.
                IWXAPI api = WXAPIFactory.createWXAPI(MGardenApplication.instance,
                        SystemUtils2.getWxAppId(MGardenApplication.instance), false);
                if (api.isWXAppInstalled()) {
                    JumpToBizProfile.Req req = new JumpToBizProfile.Req();
                    req.toUserName = userName; // 公众号原始ID
                    req.extMsg = extMsg;
                    req.profileType = profileType;
                    api.sendReq(req);
                } else {
                    ToastUtils.showToast("微信未安装");
                }
            }
        });
    }

    public void gotoWXOA(final String userName, final Integer profileType, final String extMsg) {
        // Unboxes profileType, so it must not be null.
        gotoWXOA(userName, profileType.intValue(), extMsg);
    }

    public void gotoWXOA(Application application, final String userName, final int profileType, final String extMsg) {
        // Forwards to the int overload; the application argument is not used.
        gotoWXOA(userName, profileType, extMsg);
    }

    public void showLoading(final CharSequence message) {
        try {
            // One dialog is created and reused, so later calls only change its message.
            if (loadingDialog == null) {
                loadingDialog = new com.elrotro.mgarden.ui.base.LoadingDialog(this);
            }
            loadingDialog.showMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
            loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mainHandler.removeCallbacks(hideLoadingRunnable);
                }
            });
        }
    }

    /**
     * Posted by the timed showLoading and removed by hideLoading, so whichever comes first wins.
     */
    Runnable hideLoadingRunnable = new Runnable() {
        @Override
        public void run() {
            hideLoading();
        }
    };

    /**
     * 配合hideLoading调用, 使用后如果超过timeoutMillis没有执行hideLoading, 则会自动执行hideLoading
     * 
     * @param message
     * @param timeoutMillis
     *            毫秒, 低于3秒时按3秒处理
     */
    public void showLoading(final CharSequence message, int timeoutMillis) {
        // Removing first keeps a single timeout, e.g. 1000 is raised to 3000 ms while 5000 stays
        // 5000 ms.
        mainHandler.removeCallbacks(hideLoadingRunnable);
        mainHandler.postDelayed(hideLoadingRunnable, timeoutMillis < 3000 ? 3000 : timeoutMillis);
        showLoading(message);
    }

    public void hideLoading() {
        try {
            // Does nothing to the dialog if it was never created or is not showing, but always
            // cancels any pending timeout.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mainHandler.removeCallbacks(hideLoadingRunnable);
    }

    public static void track(final String pointId, final Map<String, Object> attrs) {
    }

    public com.elrotro.mgarden.net.HuaweiLoginHelper sharedHWLoginUtils() {
        // One helper per activity; onActivityResult is forwarded only once it exists.
        if (hwLoginUtils == null) {
            hwLoginUtils = new com.elrotro.mgarden.net.HuaweiLoginHelper(this);
        }
        return hwLoginUtils;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (hwLoginUtils != null) {
            hwLoginUtils.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void showLoginDialog(Application application, Runnable onLoginSuccess, Runnable onLoginFailure) {
        // Unregistering first keeps a repeated call from adding the listener twice.
        SharedPrefs.unregisterListener(getApplicationContext(), phoneKeyListener);
        SharedPrefs.registerListener(getApplicationContext(), phoneKeyListener);
        this.onLoginFailure = onLoginFailure;
        this.onLoginSuccess = onLoginSuccess;
        // When the argument is not an AndroidApplication, only the listener and callbacks are set
        // and no dialog is shown.
        if (application != null && application instanceof AndroidApplication) {
            // The stored SP_PHONE_KEY prefix picks the flow: "8" opens the code login, "4" either
            // succeeds at once or asks to bind a phone, and any other prefix shows nothing,
            // leaving the listener to report later.
            if (SharedPrefs.getString(getApplicationContext(), "SP_PHONE_KEY")
                    .startsWith("8")) {
                runOnUiThread(() -> {
                    boolean agree = SharedPrefs.getBooleanWithDefault(MGardenApplication.instance,
                            "USER_AGREEMENT_STATUS", false);
                    if (!agree) {
                        // When the user agreement is not yet accepted, the agreement dialog is
                        // shown first with the login dialog setup as its callback.
                        new AgreementDialog2(this, () -> new com.elrotro.mgarden.widget.OneKeyLoginDialog(this)
                                .configure(1, com.elrotro.mgarden.widget.LoginDialog.LoginMode.VCODE, "验证码登录免费获取2节课程")).show();
                    } else {
                        new com.elrotro.mgarden.widget.OneKeyLoginDialog(this).configure(1,
                                com.elrotro.mgarden.widget.LoginDialog.LoginMode.VCODE, "验证码登录免费获取2节课程");
                    }
                });
            } else if (SharedPrefs.getString(getApplicationContext(), "SP_PHONE_KEY")
                    .startsWith("4")) {
                // For these two channel names the success callback runs at once without any
                // dialog; every other channel gets the bind-phone dialog.
                if (SystemUtils2.getChannel(getApplicationContext()).equalsIgnoreCase("huawei")
                        || SystemUtils2.getChannel(getApplicationContext()).equalsIgnoreCase("xiaomico")) {
                    if (null != this.onLoginSuccess) {
                        this.onLoginSuccess.run();
                    }
                } else {
                    runOnUiThread(() -> {
                        // User fields come from the private "user" preferences, with empty strings
                        // when absent.
                        SharedPreferences pref = GameActivity.this.getSharedPreferences("user", Context.MODE_PRIVATE);
                        String uid = pref.getString("uid", "");
                        String openId = pref.getString("openId", "");
                        String alias = pref.getString("alias", "");
                        String headThumb = pref.getString("headThumb", "");
                        com.elrotro.mgarden.widget.BindPhoneDialog dialog = new com.elrotro.mgarden.widget.BindPhoneDialog(
                                GameActivity.this, uid, openId, alias, headThumb);
                        dialog.setMessage("绑定手机免费获取2节课程");
                        dialog.show();
                    });
                }
            }
        }
    }

    /**
     * 隐藏虚拟按键
     * 
     * @param window
     *            当前窗口
     */
    private static void setHideVirtualKey(Window window) {
        // A null window is ignored.
        if (null != window) {
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;

            // Sticky immersive mode is used on API 19 and above, low profile below; any exception
            // from setting the flags is ignored.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                uiOptions = uiOptions | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            } else {
                uiOptions = uiOptions | View.SYSTEM_UI_FLAG_LOW_PROFILE;
            }
            try {
                window.getDecorView().setSystemUiVisibility(uiOptions);
            } catch (Exception e) {
            }
        }
    }
}
