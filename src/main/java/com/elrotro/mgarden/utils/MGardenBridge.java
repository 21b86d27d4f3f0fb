/*
 * Implements the AppApi bridge through which the libGDX game core reaches Android services: web
 * pages, sharing, analytics, update checks, APK install, game launch, dialogs, screen settings and
 * locally stored study progress. The constructor captures the running AndroidApplication from
 * Gdx.app, its external files and cache paths, and the channel. It must therefore be built only
 * after Gdx.app holds an AndroidApplication. Methods that touch views or start activities mostly
 * move to the Android UI thread with runOnUiThread, and the date picker hands its answer back to
 * the game thread with Gdx.app.postRunnable. Web pages go through appendUserParams for user and
 * client query parameters, while recordStudy, syncRecords and queryUpdateRecords share
 * content-provider tables keyed by uid, class id and chapter id.
 */
package com.elrotro.mgarden.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.StatFs;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.baidu.aiupdatesdk.AIUpdateSDK;
import com.baidu.aiupdatesdk.CheckUpdateCallback;
import com.baidu.aiupdatesdk.UpdateInfo;
import com.elrotro.mgarden.AndroidLauncher;
import com.elrotro.mgarden.MGardenApplication;
import com.elrotro.mgarden.ui.CourseCenterActivity;
import com.elrotro.mgarden.ui.MessageCenterActivity;
import com.elrotro.mgarden.ui.ShareDialogActivity;
import com.elrotro.mgarden.utils.anim.ManagedActor;
import com.elrotro.mgarden.utils.platform.AppApi;
import com.elrotro.mgarden.utils.netutils.ShareResult;
import com.elrotro.mgarden.utils.netutils.UserInfo;
import com.orhanobut.logger.Logger;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MGardenBridge implements AppApi {
    /**
     * The AndroidApplication taken from Gdx.app at construction. It is used to start activities,
     * change the window, build dialogs and reach the connectivity service, including from methods
     * that ignore their own application argument.
     */
    private Activity activity;
    /**
     * Both paths end with File.separator so callers can append names directly, as startGame does
     * with classes plus another separator. They are captured once, so getFilesPath and
     * getCachePath never re-read storage state.
     */
    private String externalFilesPath;
    private String externalCachePath;

    /**
     * Read once in the constructor and reused by appendUserParams, getChannel and launchStoryApp.
     * Only getChannel turns null into an empty string; the other two pass it as it is.
     */
    private String channel;

    /**
     * Returns a new Uri with uid, token, client_version, package_name, channel and classTypeList
     * query parameters appended; the input Uri is left as it was because buildUpon works on a
     * builder. UserInfo.get() is read on each call, so the values match whoever is signed in when
     * the page is actually opened on the UI thread, not when the request was made.
     */
    Uri appendUserParams(Uri uri) {
        // Without a signed-in user, uid and token are sent blank. The client_version, package_name
        // and channel parameters are the same in both branches.
        if (UserInfo.get() == null) {
            return uri.buildUpon()
                    .appendQueryParameter("uid", "")
                    .appendQueryParameter("token", "")
                    .appendQueryParameter("client_version", getVersionCode() + "")
                    .appendQueryParameter("package_name", getPackageName())
                    .appendQueryParameter("channel", channel)
                    .appendQueryParameter("classTypeList", Gdx.app.getPreferences("pageInfo").getString("", ""))
                    .build();
        } else {
            return uri.buildUpon()
                    .appendQueryParameter("uid", UserInfo.get().getUid())
                    .appendQueryParameter("token", UserInfo.get().getToken())
                    .appendQueryParameter("client_version", getVersionCode() + "")
                    .appendQueryParameter("package_name", getPackageName())
                    .appendQueryParameter("channel", channel)
                    .appendQueryParameter("classTypeList", Gdx.app.getPreferences("pageInfo").getString(UserInfo.get().getUid(), ""))
                    .build();
        }
    }

    /**
     * Must run once Gdx.app is an AndroidApplication; the cast throws a ClassCastException
     * otherwise.
     */
    public MGardenBridge() {
        activity = (AndroidApplication) Gdx.app;
        externalFilesPath = activity.getExternalFilesDir("").getAbsolutePath() + File.separator;
        externalCachePath = activity.getExternalCacheDir().getAbsolutePath() + File.separator;
        channel = DeviceInfo.getUmengChannel(MGardenApplication.instance);
    }

    @Override
    public boolean isFeatureEnabled() { return true; }

    @Override
    public boolean isDebugBuild() {
        return false;
    }

    /**
     * Requests runtime permissions at most once while the stored isFirstPermission flag persists.
     * The flag is written before the UI work is queued, so every later call returns at once. The
     * method returns true on every path, so the result says nothing about whether permissions were
     * requested or granted.
     */
    @Override
    public boolean requestPermissions(final Application application) {
        // Anything that is not an Activity, including null, skips the request and the flag
        // entirely.
        if (!(application != null && application instanceof Activity)) {
            return true;
        }
        boolean isFirstPermission = SettingsUtils.getBoolean2(MGardenApplication.instance, "isFirstPermission", false);
        if(isFirstPermission){
            return true;
        }
        SettingsUtils.putBoolean(MGardenApplication.instance, "isFirstPermission", true);
        ((Activity)application).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Below API level 23, permissions are granted at install time, so nothing is
                // requested.
                if(Build.VERSION.SDK_INT >= 23)
                {
                    HashSet<String> permissionSet = new HashSet();
                    try {
                        // Starts from the permissions declared by the package named by
                        // getPackageName() and keeps only those also listed in
                        // PermissionConfig.permissions. A lookup failure is only logged and leaves
                        // the set empty, so nothing is requested.
                        PackageInfo packageInfo = MGardenApplication.instance.getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS);
                        String[] permissions = packageInfo.requestedPermissions;
                        for (String str : permissions) {
                            if(PermissionConfig.permissions.contains(str)){
                                permissionSet.add(str);
                            }
                        }

                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    // A second pass keeps only permissions whose check result is not
                    // PERMISSION_GRANTED, so permissions that are already held are not asked for
                    // again.
                    HashSet<String> mPermissionList = new HashSet();
                    for(String permissionStr : permissionSet) {
                        int check = android.support.v4.content.a_2.b(MGardenApplication.instance, permissionStr);
                        if(check != PackageManager.PERMISSION_GRANTED){
                            mPermissionList.add(permissionStr);
                        }
                    }
                    if (mPermissionList.size() > 0) {
                        // The HashSet yields an Object array, so each entry is copied into a
                        // String array. The order follows HashSet iteration and carries no
                        // meaning.
                        Object[] objects = mPermissionList.toArray();
                        String[] permissions = new String[objects.length];
                        for(int i = 0; i<objects.length; ++i){
                            permissions[i] = objects[i] + "";
                        }
                        // Passes the activity, the still-missing permissions and request code 1.
                        android.support.v4.a.a_2.a((Activity)application, permissions, 1);
                    }
                }
            }
        });
        return true;
    }

    @Override
    public boolean isPrivacyAccepted(Application application) {
        // The result is DeviceInfo.isHuawei for the application context, and the application
        // argument is ignored. clearSocialAuth reuses this result to decide whether to call
        // loginHuawei.
        return DeviceInfo.isHuawei(MGardenApplication.instance);
    }

    /**
     * Hands the login to AndroidLauncher.startHmsLogin on the UI thread, passing the callback
     * through. A true result only means the call was scheduled. Any other Application type gets
     * false, and no login is started.
     */
    @Override
    public boolean startHmsLogin(Application application, final LoginCallback callback) {
        if (application != null && application instanceof AndroidLauncher) {
            final Application launcherApp = application;
            ((AndroidLauncher) launcherApp).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((AndroidLauncher) launcherApp).startHmsLogin(callback);
                }
            });
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isStorageAvailable(Application application) {
        // Returns DeviceInfo.isFirstIssue for the application context and ignores the argument; no
        // storage is inspected here.
        return DeviceInfo.isFirstIssue(MGardenApplication.instance);
    }

    @Override
    public ManagedActor createBridge() {
        // Each call creates a new VideoActor, so every caller gets its own instance.
        return new VideoActor();
    }

    /**
     * Opens the message-center page, with user parameters added, in MessageCenterActivity. A null
     * or non-Activity application does nothing.
     */
    @Override
    public void showMessageCenter(final Application application) {
        if (application != null && application instanceof Activity) {
            ((Activity) application).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Uri uri = Uri.parse("http://www.course-portal.example/app_market/CourseCenter/MessageCenter.html");
                    uri = appendUserParams(uri);
                    if (uri != null) {
                        MessageCenterActivity.start((Activity) application, uri.toString(), MessageCenterActivity.class);
                    }
                }
            });
        }
    }

    /**
     * Scales a 0 to 255 value into the window's 0 to 1 brightness; for example, 128 becomes about
     * 0.502. The change affects only the Gdx.app window, and the application argument is unused.
     * Values outside 0 to 255 are not clamped here.
     */
    @Override
    public void setScreenBrightness(final Application application, final int brightness) {
        ((AndroidApplication) Gdx.app).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WindowManager.LayoutParams lp = ((AndroidApplication) Gdx.app).getWindow().getAttributes();
                lp.screenBrightness = brightness / 255f;
                ((AndroidApplication) Gdx.app).getWindow().setAttributes(lp);
            }
        });

    }

    @Override
    public int getScreenBrightness(final Application application) {
        int nowBrightnessValue = 0;
        ContentResolver resolver = MGardenApplication.instance.getContentResolver();
        try {
            // Reads the system-wide brightness setting, not the window override written by
            // setScreenBrightness, so the two need not match. If the setting is missing, the
            // result stays 0.
            nowBrightnessValue = android.provider.Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {

        }

        return nowBrightnessValue;
    }

    /**
     * Converts a ShareResult into the map that AndroidLauncher.share takes and calls it on the UI
     * thread. Only AndroidLauncher instances are handled; other callers get no share from here.
     */
    @Override
    public void shareContent(final Application application, final ShareResult shareResult) {
        if (application != null && application instanceof AndroidLauncher) {
            ((AndroidLauncher) application).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    HashMap<String, Object> data = new HashMap();
                    int type = 1;
                    // The ShareResult type is renumbered for the launcher. For example, 1 becomes
                    // 4, 2 stays 2, 4 becomes 7, 7 becomes 8 and 10 becomes 11. A value of 3 is
                    // caught by the first test and becomes 1, and unlisted values such as 0 or 5
                    // fall back to 4.
                    if (3 == shareResult.getShareType()) {
                        type = 1;
                    } else if (1 == shareResult.getShareType()) {
                        type = 4;
                    } else if (2 == shareResult.getShareType()) {
                        type = 2;
                    } else if (3 == shareResult.getShareType()) {
                        type = 3;
                    } else if (4 == shareResult.getShareType()) {
                        type = 7;
                    } else if (6 == shareResult.getShareType()) {
                        type = 6;
                    } else if (7 == shareResult.getShareType()) {
                        type = 8;
                    } else if (8 == shareResult.getShareType()) {
                        type = 9;
                    } else if (9 == shareResult.getShareType()) {
                        type = 10;
                    } else if (10 == shareResult.getShareType()) {
                        type = 11;
                    } else {
                        type = 4;
                    }
                    data.put("shareType", type);

                    // Blank url, title and text are left out of the map rather than sent as empty
                    // strings.
                    if (!TextUtils.isEmpty(shareResult.getShareUrl())) {
                        data.put("url", shareResult.getShareUrl());
                    }

                    if (!TextUtils.isEmpty(shareResult.getTitle())) {
                        data.put("title", shareResult.getTitle());
                    }

                    if (!TextUtils.isEmpty(shareResult.getContent())) {
                        data.put("text", shareResult.getContent());
                    }

                    // With a non-empty image list, the first image goes in imageUrl and the whole
                    // list goes in imageArray as an Object array.
                    if (shareResult.getImgs() != null && shareResult.getImgs().size() != 0) {
                        data.put("imageUrl", shareResult.getImgs().get(0));
                    }

                    if (shareResult.getImgs() != null && shareResult.getImgs().size() != 0) {
                        data.put("imageArray", shareResult.getImgs().toArray());
                    }

                    ((AndroidLauncher) application).share(data, shareResult);
                }
            });
        }
    }

    /**
     * The url argument acts as a selector: 1 opens the course home page and 2 the course-center
     * page, both in CourseCenterActivity with user parameters. Any other value does nothing. url
     * must be non-null.
     */
    @Override
    public void openCourseCenter(final Application application, String url) {
        if (application != null && application instanceof Activity) {
            if (url.equalsIgnoreCase("1")) {
                ((Activity) application).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Uri uri = Uri.parse("http://www.course-portal.example/app_market/CourseCenter/CourseHome.html");
                        uri = appendUserParams(uri);
                        if (uri != null) {
                            CourseCenterActivity.start((Activity) application, uri.toString(), CourseCenterActivity.class);
                        }
                    }
                });
            } else if (url.equalsIgnoreCase("2")) {
                ((Activity) application).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Uri uri = Uri.parse("http://www.course-portal.example/app_market/CourseCenter/CourseCenter.html");
                        uri = appendUserParams(uri);
                        if (uri != null) {
                            CourseCenterActivity.start((Activity) application, uri.toString(), CourseCenterActivity.class);
                        }
                    }
                });
            }
        }
    }

    /**
     * Sends an event through MobclickAgent only when given an Activity and a non-empty event name.
     * A null data map sends the event without attributes. Unlike most methods here, it runs on the
     * caller's thread.
     */
    @Override
    public void trackEvent(final Application application, String event, Map<String, String> data) {
        if (application != null && application instanceof Activity) {
            if (event != null && event.length() != 0) {
                if (data != null) {
                    MobclickAgent.onEvent((Activity) application, event, data);
                } else {
                    MobclickAgent.onEvent((Activity) application, event);
                }
            }
        }
    }

    /**
     * Asks AIUpdateSDK for an update on the UI thread. When one is returned, it shows a dialog
     * with the version, the size from SizeFormatter.formatMegabytes and the change log rendered
     * from HTML. showToast controls only the checking toast and the already-up-to-date toast, so a
     * silent check shows something only when an update exists.
     */
    @Override
    public void checkUpdate(final Application application, final boolean showToast) {
        if (application != null && application instanceof Activity) {
            ((Activity) application).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (showToast) {
                        ToastUtils.showToast("检查版本更新...");
                    }

                    // Any exception thrown while starting the check is swallowed, so a failure
                    // shows nothing even when showToast is true.
                    try {
                        AIUpdateSDK.updateCheck((Context) application, new CheckUpdateCallback() {
                            @Override
                            public void onCheckUpdateCallback(UpdateInfo updateInfo) {
                                if (updateInfo != null) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder((Context) application, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
                                    builder.setTitle("升级通知[" + updateInfo.getVersion() + ", "
                                            + SizeFormatter.formatMegabytes(updateInfo.getSize()) + "]")
                                            .setMessage(Html.fromHtml(updateInfo.getChangeLog()))
                                            .setPositiveButton("智能升级", null)
                                            .setCancelable(!updateInfo.isForceUpdate())
                                            .setOnKeyListener(new DialogInterface.OnKeyListener() {
                                                @Override
                                                public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                                                    // Consumes the back key in every case, so back never
                                                    // closes this dialog. For forced updates,
                                                    // setCancelable(false) and the missing negative
                                                    // button leave only the upgrade button.
                                                    return keyCode == KeyEvent.KEYCODE_BACK;
                                                }
                                            });
                                    // Only optional updates get the negative button, which closes
                                    // the dialog with no further action.
                                    if (!updateInfo.isForceUpdate()) {
                                        builder.setNegativeButton("暂不升级", null);
                                    }
                                    // The positive button's listener is replaced on the Button
                                    // itself after show(), because getButton only returns a button
                                    // once the dialog is shown. Tapping it then calls
                                    // AIUpdateSDK.updateDownload without the dialog's default
                                    // dismiss, so the dialog stays up.
                                    AlertDialog alertDialog = builder.show();
                                    Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                                    button.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            AIUpdateSDK.updateDownload((Context) application);
                                        }
                                    });
                                } else if (showToast) {
                                    ToastUtils.showToast("已是最新版本，无需更新");
                                }
                            }
                        });
                    } catch (Exception ignored) {
                    }
                }
            });
        }
    }

    /**
     * Stores uid and token under SP_UID_KEY and SP_TOKEN_KEY through SettingsUtils; userInfo must
     * be non-null. This method does not change what UserInfo.get() returns.
     */
    @Override
    public void saveUserInfo(UserInfo userInfo) {
        SettingsUtils.putString(MGardenApplication.instance, "SP_UID_KEY", userInfo.getUid());
        SettingsUtils.putString(MGardenApplication.instance, "SP_TOKEN_KEY", userInfo.getToken());
    }

    /**
     * Opens the system installer for an APK file. From API 24 up, a file Uri may not be handed to
     * another app, so a FileProvider content Uri is used with a temporary read grant. That
     * authority must match a provider declared in the manifest. Older levels use the plain file
     * Uri.
     */
    @Override
    public void installApk(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT > 23) {
            Uri contentUri = FileProvider.getUriForFile(MGardenApplication.instance,
                    "com.elrotro.appstore.ma.fileProvider",
                    file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(file),
                    "application/vnd.android.package-archive");
        }
        // Started on the calling thread through the captured activity, not through runOnUiThread.
        activity.startActivity(intent);
    }

    /**
     * Starts GameActivity for a class only when a signed-in user has a non-empty uid; otherwise it
     * returns silently. The extras are uid, classId and classPath, which is the files path plus
     * classes and a trailing separator.
     */
    @Override
    public void startGame(String classId) {
        if (UserInfo.get() != null) {
            final String uid = UserInfo.get().getUid();
            if (TextUtils.isEmpty(uid)) {
                return;
            }

            final Intent intent = new Intent(activity, GameActivity.class);
            intent.putExtra("uid", uid);
            intent.putExtra("classPath", getFilesPath() + "classes" + File.separator);
            intent.putExtra("classId", classId);
            // The intent is built on the caller's thread and only the start is posted to the UI
            // thread. The uid sent is therefore the one at call time.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.startActivity(intent);
                }
            });
        }
    }

    /**
     * Uses the same guard and extras as startGame, plus pyLevel carrying the int level passed in.
     */
    @Override
    public void startGameWithLevel(String classId, int level) {
        if (UserInfo.get() != null) {
            final String uid = UserInfo.get().getUid();
            if (TextUtils.isEmpty(uid)) {
                return;
            }

            final Intent intent = new Intent(activity, GameActivity.class);
            intent.putExtra("uid", uid);
            intent.putExtra("pyLevel", level);
            intent.putExtra("classPath", getFilesPath() + "classes" + File.separator);
            intent.putExtra("classId", classId);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.startActivity(intent);
                }
            });
        }
    }

    /**
     * Records one finished study session in local provider tables in five steps. It updates or
     * inserts the chapter summary for ch1, then the class summary. It then appends a chapter play
     * record, a class play record and a coin record. The chapter step must come first because it
     * yields i_1_ch_coin_can_get_real, which feeds both rec_ch and the ch_coin amount. Scores,
     * completion and wrong counts are written as fixed values.
     */
    @Override
    public void recordStudy(String uid, String classId, long startTime, long totalTime) {
        ContentResolver contentResolver = MGardenApplication.instance.getContentResolver();
        // endTime is taken once, so both summaries and rec_class use the same duration, endTime
        // minus startTime in milliseconds. The play records read the clock again for their end
        // times, which can be slightly later.
        long endTime = System.currentTimeMillis();
        /**
         * 模拟记录课程信息
         */
        Cursor cursor = null;
        int i_1_ch_coin_can_get_real = 0;
        try {
            // The chapter id is always ch1, so all sessions for a class accumulate on one chapter
            // row per uid and class.
            cursor = contentResolver.query(Uri.parse("content://com.elrotro.appstore.ma.provider/update_ch"),
                    null,
                    "uid=? AND u_cls_id = ? AND u_ch_id = ?",
                    new String[]{uid, classId, "ch1"},
                    null);

            ContentValues contentValues = new ContentValues();
            // For an existing row, the play count rises by 1, total time grows by this session's
            // milliseconds, and the coins still available decay by ten percent with a floor of 3.
            if(cursor.moveToNext()) {
                contentValues.put("u_ch_total_times", cursor.getInt(cursor.getColumnIndex("u_ch_total_times")) + 1);
                contentValues.put("u_ch_total_time", cursor.getInt(cursor.getColumnIndex("u_ch_total_time")) + (endTime - startTime));
                // Example: a stored 90 gives (int)(90 * 0.9f) = 81. A stored 3 gives (int)2.7 = 2,
                // which is raised back to 3, so the value stays at 3 from then on.
                contentValues.put("u_ch_coin_can_get", Math.max((int)(cursor.getInt(cursor.getColumnIndex("u_ch_coin_can_get")) * 0.9f), 3));

                contentResolver.update(Uri.parse("content://com.elrotro.appstore.ma.provider/update_ch"),
                        contentValues,
                        "uid=? AND u_cls_id = ? AND u_ch_id = ?",
                        new String[]{uid, classId, "ch1"});
            } else {
                // First session for this chapter: the row is written as complete, with top score
                // 100, one play, this session's time, and 90 coins still available, which is
                // (int)(100 * 0.9f).
                contentValues.put("uid", uid);
                contentValues.put("u_cls_id", classId);
                contentValues.put("u_ch_id", "ch1");
                contentValues.put("uid", uid);
                contentValues.put("u_ch_is_comp", 1);
                contentValues.put("u_ch_score_highest", 100);
                contentValues.put("u_ch_coin_can_get", Math.max((int)(100 * 0.9f), 3));
                contentValues.put("u_ch_total_times", 1);
                contentValues.put("u_ch_total_time", endTime - startTime);

                contentResolver.insert(Uri.parse("content://com.elrotro.appstore.ma.provider/update_ch"),
                        contentValues);
            }
            // Reads back the coin value from whichever branch ran; the cast unboxes the Integer
            // that put stored.
            i_1_ch_coin_can_get_real = (int) contentValues.get("u_ch_coin_can_get");
        } finally {
            // The cursor is closed even if the query or a write throws.
            CursorUtils.close(cursor);
        }

        // Uses the same read-then-update-or-insert pattern for the class summary, keyed by uid and
        // classId, and adds experience values.
        try {
            cursor = contentResolver.query(Uri.parse("content://com.elrotro.appstore.ma.provider/update_class"),
                    null,
                    "uid=? AND u_cls_id = ?",
                    new String[]{uid, classId},
                    null);
            ContentValues contentValues = new ContentValues();
            if(cursor.moveToNext()) {
                contentValues.put("u_cls_total_times", cursor.getInt(cursor.getColumnIndex("u_cls_total_times")) + 1);
                contentValues.put("u_cls_total_time", endTime - startTime + cursor.getInt(cursor.getColumnIndex("u_cls_total_time")));
                // Class coins decay the same way as chapter coins: 90 becomes 81, with a floor of
                // 3.
                contentValues.put("u_cls_coin_can_get", Math.max((int)(cursor.getInt(cursor.getColumnIndex("u_cls_coin_can_get")) * 0.9f), 3));

                // 经验 = 50 * 次数 + 1000 + 10 * 分钟数，上限 2500
                int exp_current_cls = (int) (50 *
                        (int) contentValues.get("u_cls_total_times") +
                        1000 +
                        10 * (totalTime / 60f / 1000f));

                // Experience in the update branch uses the new play count and the totalTime
                // argument in minutes. For example, 5 plays and 600000 ms give 50 * 5 + 1000 + 10
                // * 10 = 1350. The cap of 2500 is passed after 31 plays even with no time. It is
                // applied to the variable itself, so both unlock and current total experience are
                // capped.
                if (exp_current_cls > 2500) {
                    exp_current_cls = 2500;
                }
                contentValues.put("u_cls_unlock_exp", exp_current_cls);
                // Every session writes u_cls_max_exp as 3200 and completion as 1.
                contentValues.put("u_cls_max_exp", 3200);// 计算升级时的经验值默认值
                contentValues.put("u_cls_is_comp", 1);
                contentValues.put("u_cls_current_total_exp", exp_current_cls);// 当前冒险累积的总经验值(数据库存储)
                contentValues.put("u_cls_id", classId);

                contentResolver.update(Uri.parse("content://com.elrotro.appstore.ma.provider/update_class"),
                        contentValues,
                        "uid = ? AND u_cls_id = ?",
                        new String[]{uid, classId});
            } else {
                // First session for the class: the row is written as complete, with average score
                // 100, one play, this session's time and 90 coins available.
                contentValues.put("uid", uid);
                contentValues.put("u_cls_id", classId);
                contentValues.put("u_cls_is_comp", 1);
                contentValues.put("u_cls_score_avg", 100);
                contentValues.put("u_cls_total_times", 1);
                contentValues.put("u_cls_total_time", endTime - startTime);
                contentValues.put("u_cls_coin_can_get", Math.max((int)(100 * 0.9f), 3));

                // 经验 = 50 * 次数 + 1000 + 10 * 总毫秒 / 1000 / 60，解锁经验上限 2500
                int exp_current_cls = (int) (50 *
                        ((int) contentValues.get("u_cls_total_times")) +
                        1000 +
                        10 * (long) contentValues.get("u_cls_total_time") / 1000 / 60);

                // Experience in the insert branch uses the stored session time, in whole minutes,
                // by long division. For example, one play of 180000 ms gives 50 + 1000 + 10 *
                // 180000 / 1000 / 60 = 1080. Here only u_cls_unlock_exp is capped at 2500, while
                // u_cls_current_total_exp keeps the raw value.
                if (exp_current_cls > 2500) {
                    contentValues.put("u_cls_unlock_exp", 2500);
                } else {
                    contentValues.put("u_cls_unlock_exp", exp_current_cls);
                }
                contentValues.put("u_cls_max_exp", 3200);// 计算升级时的经验值默认值
                contentValues.put("u_cls_current_total_exp", exp_current_cls);// 当前冒险累积的总经验值(数据库存储)

                contentResolver.insert(Uri.parse("content://com.elrotro.appstore.ma.provider/update_class"),
                        contentValues);
            }
        } finally {
            CursorUtils.close(cursor);
        }

        /**
         * 模拟记录游玩副本
         */
        ContentValues contentValues = new ContentValues();
        // Play record for the chapter: a fixed score of 100, zero wrong answers, u_be_ch_is_exist
        // set to 0, and the coins still available after the chapter step's decay.
        contentValues.put("uid", uid);
        contentValues.put("u_cls_id", classId);
        contentValues.put("u_ch_id", "ch1");
        contentValues.put("u_be_start_time", startTime);
        contentValues.put("u_be_end_time", System.currentTimeMillis());
        contentValues.put("u_be_ch_is_exist", 0);// 此冒险的副本是否存在
        contentValues.put("u_ch_score", 100);
        contentValues.put("u_ch_wrong_times", 0);
        contentValues.put("u_ch_coin", i_1_ch_coin_can_get_real);
        contentResolver.insert(Uri.parse("content://com.elrotro.appstore.ma.provider/rec_ch"),
                contentValues);

        /**
         * 模拟记录游玩课程
         */
        contentValues.clear();
        // clear() before reuse keeps the chapter fields out of the class play record, which stores
        // the session's study time in milliseconds.
        contentValues.put("uid", uid);
        contentValues.put("u_cls_id", classId);
        contentValues.put("u_be_start_time", startTime);
        contentValues.put("u_be_end_time", System.currentTimeMillis());
        contentValues.put("u_cls_study_time", endTime - startTime);
        contentResolver.insert(Uri.parse("content://com.elrotro.appstore.ma.provider/rec_class"),
                contentValues);

        /**
         * 模拟记录获得的金币
         */
        contentValues.clear();

        // Coin record for chapter ch1. The clear() above drops the class fields first.
        contentValues.put("uid", uid);
        contentValues.put("u_cls_id", classId);
        contentValues.put("u_ch_id", "ch1");
        contentValues.put("u_time", System.currentTimeMillis());

        // 本次金币 = 衰减前的数目减去当前可得数目，至少 3
        int i_1_ch_coin_can_get = (int) Math.max(i_1_ch_coin_can_get_real / 0.9f - i_1_ch_coin_can_get_real, 3);
        // Coins earned are recovered from the decayed value. For example, 81 gives 81 / 0.9f - 81
        // = 9, and 90 gives 100 - 90 = 10. At the floor of 3, the difference of about 0.33 is
        // raised to 3. Math.max returns a float here, which the int cast truncates.
        contentValues.put("u_ch_coin", i_1_ch_coin_can_get);

        contentResolver.insert(Uri.parse("content://com.elrotro.appstore.ma.provider/ch_coin"),
                contentValues);
    }

    /**
     * Shows a native DatePicker dialog seeded from currentDate and reports back through listener
     * on the libGDX thread. input receives the chosen date in the same year, month and day pattern
     * with its unit characters. canceled fires for the cancel button or for a dialog cancel.
     */
    @Override
    public void showDatePicker(final String title, final String currentDate, final Input.TextInputListener listener) {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(title);
                final DatePicker picker = new DatePicker(activity);
                // currentDate must match the year, month and day pattern with those unit
                // characters. If parsing fails, the fixed fallback values above are kept and the
                // error is only logged.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
                int initYear = 2016;
                int initMonth = 1;
                int initDay = 1;
                try {
                    Date date = simpleDateFormat.parse(currentDate);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    initYear = calendar.get(Calendar.YEAR);
                    // Calendar.MONTH is 0-based, like DatePicker.init, so it is passed on
                    // unchanged. The fallback month value is likewise a 0-based index.
                    initMonth = calendar.get(Calendar.MONTH);
                    initDay = calendar.get(Calendar.DAY_OF_MONTH);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // No date-changed listener is set; the chosen values are read from picker only
                // when OK is pressed.
                picker.init(initYear, initMonth, initDay, null);
                builder.setView(picker);

                builder.setPositiveButton(activity.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // DatePicker months are 0-based, so 1 is added back: a picker month of 2
                        // is reported as 3. The call is posted with Gdx.app.postRunnable so that
                        // listener runs on the game thread rather than the UI thread.
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                listener.input(picker.getYear() + "年" + (picker.getMonth() + 1) + "月" + picker.getDayOfMonth() + "日");
                            }
                        });
                    }
                });

                builder.setNegativeButton(activity.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                listener.canceled();
                            }
                        });

                    }
                });

                // A back press or other dialog cancel also calls canceled. The cancel button
                // dismisses rather than cancels, so it does not trigger this listener as well, and
                // canceled is reported once per dialog.
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface arg0) {
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                listener.canceled();
                            }
                        });
                    }
                });

                builder.show();
            }
        });
    }

    /**
     * Merges incoming records into the local chapter and class summaries. c_1_recods hold chapter
     * rows matched on uid, u_cls_id and u_ch_id; l_1_recods hold class rows matched on uid and
     * u_cls_id. An existing local row is overwritten only when its is_need_sync is 0, a row with
     * any other value is left as it is, and a missing row is inserted. Writes go to the init
     * variants of the table URIs, and null or empty lists are skipped.
     */
    @Override
    public void syncRecords(List<Map<String, String>> c_1_recods, List<Map<String, String>> l_1_recods) {
        ContentResolver contentResolver = MGardenApplication.instance.getContentResolver();
        Cursor cursor = null;
        try {
            if (c_1_recods != null && c_1_recods.size() > 0) {
                for (Map<String, String> data : c_1_recods) {
                    cursor = contentResolver.query(Uri.parse("content://com.elrotro.appstore.ma.provider/update_ch"),
                            null,
                            "uid = ? AND u_cls_id = ? AND u_ch_id = ?",
                            new String[]{data.get("uid"), data.get("u_cls_id"), data.get("u_ch_id")},
                            null);
                    if (cursor != null) {
                        if (cursor.moveToNext()) {
                            // Only map keys that are also columns of the queried table are copied,
                            // so extra entries are ignored, and the values are written as strings.
                            String columnNames[] = cursor.getColumnNames();

                            if (cursor.getInt(cursor.getColumnIndex("is_need_sync")) == 0) {
                                ContentValues contentValues = new ContentValues();
                                for (String key : columnNames) {
                                    if (data.containsKey(key)) {
                                        contentValues.put(key, data.get(key));
                                    }
                                }
                                contentResolver.update(
                                        Uri.parse("content://com.elrotro.appstore.ma.provider/update_ch/init"),
                                        contentValues,
                                        "uid = ? AND u_cls_id = ? AND u_ch_id = ?",
                                        new String[]{data.get("uid"), data.get("u_cls_id"), data.get("u_ch_id")});
                            }
                        } else {
                            // getColumnNames works on an empty result, so the column set is known
                            // even when no row matched. is_need_sync is set to 0 first, but a
                            // value for it in the map is copied afterwards and wins.
                            String columnNames[] = cursor.getColumnNames();
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("is_need_sync", 0);
                            for (String key : columnNames) {
                                if (data.containsKey(key)) {
                                    contentValues.put(key, data.get(key));
                                }
                            }
                            contentResolver.insert(
                                    Uri.parse("content://com.elrotro.appstore.ma.provider/update_ch/init"),
                                    contentValues);
                        }

                        // Each per-record cursor is closed here before the next query reuses the
                        // variable. The finally block closes whichever cursor is current if an
                        // exception escapes the loops.
                        CursorUtils.close(cursor);
                    }
                }
            }

            if (l_1_recods != null && l_1_recods.size() > 0) {
                for (Map<String, String> data : l_1_recods) {
                    cursor = contentResolver.query(Uri.parse("content://com.elrotro.appstore.ma.provider/update_class"),
                            null,
                            "uid = ? AND u_cls_id = ?",
                            new String[]{data.get("uid"), data.get("u_cls_id")},
                            null);
                    if (cursor != null) {
                        if (cursor.moveToNext()) {

                            // Same rule as for chapters: only a stored is_need_sync of 0 lets the
                            // incoming values overwrite this class row.
                            int isNeedUpdate = cursor.getInt(cursor.getColumnIndex("is_need_sync"));

                            String[] columnNames = cursor.getColumnNames();

                            if (isNeedUpdate == 0) {
                                ContentValues contentValues = new ContentValues();
                                for (String colum : columnNames) {
                                    if (data.containsKey(colum)) {
                                        contentValues.put(colum, data.get(colum));
                                    }
                                }
                                contentResolver.update(
                                        Uri.parse("content://com.elrotro.appstore.ma.provider/update_class/init"),
                                        contentValues,
                                        "uid = ? AND u_cls_id = ?",
                                        new String[]{data.get("uid"), data.get("u_cls_id")});
                            }
                        } else {
                            String[] columnNames = cursor.getColumnNames();
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("is_need_sync", 0);
                            for (String colum : columnNames) {
                                if (data.containsKey(colum)) {
                                    contentValues.put(colum, data.get(colum));
                                }
                            }
                            contentResolver.insert(
                                    Uri.parse("content://com.elrotro.appstore.ma.provider/update_class/init"),
                                    contentValues);
                        }

                        CursorUtils.close(cursor);
                    }
                }
            }
        } finally {
            CursorUtils.close(cursor);
        }
    }

    /**
     * Adds or clears FLAG_KEEP_SCREEN_ON on the captured activity's window, on the UI thread where
     * window changes are made.
     */
    @Override
    public void keepScreenOn(final boolean on) {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (on) {
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        });
    }

    /**
     * Returns true only when all of these hold. The running package name contains neither .rz nor
     * .en; this name comes from the application context, not the constant returned by
     * getPackageName(). The SP_IS_H5_PRELOAD_OK flag is set, and H5PreloadUtils.isReady also
     * returns true. The checks stop at the first one that fails.
     */
    @Override
    public boolean isPreloadReady(final Application application) {
        return !MGardenApplication.instance.getPackageName().contains(".rz")
                && !MGardenApplication.instance.getPackageName().contains(".en")
                && SettingsUtils.getBoolean2(MGardenApplication.instance, "SP_IS_H5_PRELOAD_OK", false)
                && H5PreloadUtils.isReady(MGardenApplication.instance);
    }

    /**
     * The value is a constant rather than one read from PackageManager. appendUserParams sends it
     * as client_version, and launchStoryApp sends it as versionCode.
     */
    @Override
    public int getVersionCode() {
        return 57;
    }

    /**
     * Returns every local class and chapter summary row for uid as string maps, under the keys cls
     * and chs. Both lists are placed in the result before they are filled, so each key is present
     * even when a query returns null or no rows. Null or empty column values are left out of a
     * row's map.
     */
    @Override
    public Map<String, List<Map<String, String>>> queryUpdateRecords(String uid) {
        ContentResolver contentResolver = MGardenApplication.instance.getContentResolver();
        Map<String, List<Map<String, String>>> data = new HashMap(2);
        Cursor cursor = null;
        try {
            List<Map<String, String>> cls_records = new LinkedList();
            data.put("cls", cls_records);
            cursor = contentResolver.query(Uri.parse("content://com.elrotro.appstore.ma.provider/update_class"),
                    null,
                    "uid = ?",
                    new String[]{uid},
                    null);
            if (cursor != null) {
                String[] colums = cursor.getColumnNames();
                while (cursor.moveToNext()) {
                    Map<String, String> cls = new HashMap(colums.length);
                    cls_records.add(cls);
                    for (String colum : colums) {
                        int colum_index = cursor.getColumnIndex(colum);
                        // Each column is read as text with getString, so numeric columns come back
                        // as decimal strings.
                        String value = cursor.getString(colum_index);
                        if (!TextUtils.isEmpty(value)) {
                            cls.put(colum, value);
                        }
                    }
                }

                CursorUtils.close(cursor);
            }

            List<Map<String, String>> chs_records = new LinkedList();
            data.put("chs", chs_records);
            cursor = contentResolver.query(Uri.parse("content://com.elrotro.appstore.ma.provider/update_ch"),
                    null,
                    "uid = ?",
                    new String[]{uid},
                    null);
            if (cursor != null) {
                String[] colums = cursor.getColumnNames();
                while (cursor.moveToNext()) {
                    Map<String, String> ch = new HashMap(colums.length);
                    chs_records.add(ch);
                    for (String colum : colums) {
                        int colum_index = cursor.getColumnIndex(colum);
                        String value = cursor.getString(colum_index);
                        if (!TextUtils.isEmpty(value)) {
                            ch.put(colum, value);
                        }
                    }
                }

                CursorUtils.close(cursor);
            }
        } finally {
            // Closes the chapter cursor if an exception interrupts the second loop; the inner
            // close calls cover the normal path.
            CursorUtils.close(cursor);
        }

        return data;
    }

    @Override
    public String getDeviceId() {
        // Reads device_id from the device_id.xml shared preferences. An unset value gives an empty
        // string, and no id is created here.
        return MGardenApplication.instance.getSharedPreferences("device_id.xml", Context.MODE_PRIVATE).getString("device_id", "");
    }

    @Override
    public void dispose() {
    }

    /**
     * Opens the favorable page, with user parameters, in CourseCenterActivity on the UI thread. A
     * null or non-Activity application does nothing.
     */
    @Override
    public void openFavorable(final Application application) {
        if (application != null && application instanceof Activity) {
            ((Activity) application).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Uri uri = Uri.parse("http://www.course-portal.example/app_market/CourseCenter/html/favorable.html");
                    uri = appendUserParams(uri);
                    if (uri != null) {
                        CourseCenterActivity.start((Activity) application, uri.toString(), CourseCenterActivity.class);
                    }
                }
            });
        }
    }

    /**
     * Adds user parameters to a caller-supplied url and opens it in MessageCenterActivity. Parse
     * or start failures are caught and logged, so a bad url produces nothing visible.
     */
    @Override
    public void openUrlInMessageCenter(final Application application, final String url) {
        if (application != null && application instanceof Activity) {
            ((Activity) application).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        MessageCenterActivity.start((Activity) application, appendUserParams(Uri.parse(url)).toString(), MessageCenterActivity.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Opens ShareDialogActivity with the url, plus user parameters, in its url extra. Only
     * AndroidLauncher callers are handled, and errors are only logged.
     */
    @Override
    public void shareUrlDialog(final Application application, final String url) {
        if (application != null && application instanceof AndroidLauncher) {
            ((AndroidLauncher) application).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Uri uri = appendUserParams(Uri.parse(url));

                        Intent intent = new Intent((Context) application, ShareDialogActivity.class);;
                        intent.putExtra("url", uri.toString());
                        ((AndroidLauncher) application).startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Starts a Wechat sign-in through ShareSDK on the UI thread after two checks on wxApi, each of
     * which ends with a toast on failure. The method always returns true, whatever the outcome.
     * onComplete only logs the returned map, while errors and cancellation show toasts.
     */
    @Override
    public boolean loginWithWechat(final Application application) {
        if (application != null && application instanceof Activity) {
            ((Activity) application).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Built with the captured activity field rather than the application argument,
                    // using the app id from DeviceInfo.getWxAppId.
                    com.f.a.b.h.a_2 wxApi = com.f.a.b.h.d_2.a(activity, DeviceInfo.getWxAppId(MGardenApplication.instance));
                    if (!wxApi.a()) {
                        ToastUtils.showToast("登录失败：未安装微信");
                        return;
                    }
                    // Login stops with a toast when wxApi.b() returns less than 570425345.
                    if (wxApi.b() < 570425345) {
                        ToastUtils.showToast("登录失败：当前微信版本不支持第三方登录");
                        return;
                    }

                    Platform platform = ShareSDK.getPlatform(Wechat.NAME);
                    platform.setPlatformActionListener(new PlatformActionListener() {
                        @Override
                        public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
                            Logger.i("微信登录--->" + hashMap);
                        }

                        @Override
                        public void onError(Platform platform, int action, Throwable throwable) {
                            ToastUtils.showToast("登录失败：" + throwable.getMessage());
                        }

                        @Override
                        public void onCancel(Platform platform, int action) {
                            ToastUtils.showToast("取消登录");
                        }
                    });
                    // Starts the platform request; the listener set above receives its outcome on
                    // ShareSDK's callbacks.
                    platform.showUser(null);
                }
            });
        }
        return true;
    }

    @Override
    public String getVersionName() {
        return "2.6.7";
    }

    @Override
    public String getModelName() {
        return LocationHelper.getModel();
    }

    @Override
    public void openCoupon(Application application) {
        if (application != null && application instanceof Activity) {
            ((Activity) application).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Uri uri = Uri.parse("http://www.course-portal.example/app_market/CourseCenter/html/coupon.html");
                    uri = appendUserParams(uri);
                    if (uri != null) {
                        MessageCenterActivity.start((Activity) application, uri.toString(), MessageCenterActivity.class);
                    }
                }
            });
        }
    }

    @Override
    public void openJournal(final Application application) {
        if (application != null && application instanceof Activity) {
            ((Activity) application).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Uri uri = Uri.parse("http://www.course-portal.example/app_das/journal/journal.html");
                    if (UserInfo.get() == null || TextUtils.isEmpty(UserInfo.get().getToken()) || TextUtils.isEmpty(UserInfo.get().getUid())) {
                        return;
                    }
                    uri = uri.buildUpon().appendQueryParameter("uid", UserInfo.get().getUid()).build();
                    if (uri != null) {
                        MessageCenterActivity.startWithRefresh((Activity) application, uri.toString(), MessageCenterActivity.class, false);
                    }
                }
            });
        }
    }

    @Override
    public void openWeixinHelp(final Application application) {
        if (application != null && application instanceof Activity) {
            ((Activity) application).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Uri uri = Uri.parse("http://www.course-portal.example/app_market/CourseCenter/html/weixin.html");
                    uri = appendUserParams(uri);
                    if (uri != null) {
                        MessageCenterActivity.start((Activity) application, uri.toString(), MessageCenterActivity.class);
                    }
                }
            });
        }
    }

    /**
     * Removes stored ShareSDK authorization for QQ and Wechat wherever it is still valid. Then,
     * for an AndroidLauncher caller for which isPrivacyAccepted is true, it calls loginHuawei. It
     * always returns true.
     */
    @Override
    public boolean clearSocialAuth(Application application) {
        Platform qq_platform = ShareSDK.getPlatform(QQ.NAME);
        if (qq_platform != null && qq_platform.isAuthValid()) {
            qq_platform.removeAccount(true);
        }

        Platform wc_platform = ShareSDK.getPlatform(Wechat.NAME);
        if (wc_platform != null && wc_platform.isAuthValid()) {
            wc_platform.removeAccount(true);
        }

        if(application != null && application instanceof AndroidLauncher && isPrivacyAccepted(application)){
            ((AndroidLauncher) application).loginHuawei();
        }
        return true;
    }

    @Override
    public String getPlatformName() {
        return "android";
    }

    @Override
    public String getChannel() {
        return channel == null ? "" : channel;
    }

    @Override
    public int getAvailableStorageMb() {
        // Reports free space on the primary external storage in whole megabytes, dropping any
        // remainder. API level 18 and above use getAvailableBytes; older levels multiply the block
        // count by the block size.
        StatFs statFs = new StatFs(android.os.Environment.getExternalStorageDirectory().getAbsolutePath());
        int blockSize;
        int availableCount;
        if (Build.VERSION.SDK_INT >= 18) {
            return (int)(statFs.getAvailableBytes() / (1024L * 1024L));
        } else {
            blockSize = statFs.getBlockSize();
            availableCount = statFs.getAvailableBlocks();
            // The count is widened to long before multiplying. For example, 1048576 blocks of 4096
            // bytes are 2^32 bytes, which would overflow an int; as a long the result is 4096 MB.
            return (int)(((long) availableCount * blockSize) / (1024L * 1024L));
        }
    }

    @Override
    public String getCachePath() {
        return externalCachePath;
    }

    @Override
    public String getFilesPath() {
        return externalFilesPath;
    }

    @Override
    public String getPackageName() {
        return "com.elrotro.appstore.ma";
    }

    @Override
    public String getBaseUrl() {
        return "http://www.course-portal.example:80/";
    }

    @Override
    public boolean isWifiConnected() {
        // Returns true only for an active network of TYPE_WIFI in the CONNECTED state. A missing
        // service or no active network gives false.
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI
                    && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                return true;
            }
        }

        return false;
    }

    /**
     * Sends a VIEW intent for url from the calling thread. Exceptions, such as an
     * ActivityNotFoundException when no app handles the address, are logged and ignored.
     */
    @Override
    public void openBrowser(final String url) {
        try {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            ((AndroidLauncher)Gdx.app).startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts another app through the implicit action com.elrotro.story.launcher. The extras are
     * uid and token (empty when signed out), the base URL, the channel and the version code. A
     * true result only means an Activity was given and the start was scheduled; a failure on the
     * UI thread is only logged.
     */
    @Override
    public boolean launchStoryApp(final Application application) {
        if (application != null && application instanceof Activity) {
            ((Activity) application).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent mainAppIntent = new Intent();
                    mainAppIntent.setAction("com.elrotro.story.launcher");
                    UserInfo userInfo = UserInfo.get();
                    mainAppIntent.putExtra("uid", userInfo == null ? "" : userInfo.getUid());
                    mainAppIntent.putExtra("token", userInfo == null ? "" : userInfo.getToken());
                    mainAppIntent.putExtra("host", getBaseUrl());
                    mainAppIntent.putExtra("channel", channel);
                    mainAppIntent.putExtra("versionCode", getVersionCode());
                    try {
                        ((Activity) application).startActivity(mainAppIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            return true;
        }
        return false;
    }
}
