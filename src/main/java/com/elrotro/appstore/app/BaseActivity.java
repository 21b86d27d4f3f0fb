/*
 * Base screen for the app's activities, adding toolbar and title helpers, a loading dialog with an
 * auto-dismiss timer, permission requests with a one-shot callback, and a share flow. Sharing runs
 * in order: requestShare asks the server for a share order and stores the returned URL in
 * shareUrl, showShareDialog hands the chosen platform the share parameters, and the
 * PlatformActionListener callbacks close the dialog, show a toast, and on success queue a job with
 * the stored URL. Several lifecycle hooks branch on the concrete subclass type for the main,
 * account, launcher, pay and player screens. All delayed tasks go through one static main-thread
 * handler shared by every instance.
 */
package com.elrotro.appstore.app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.elrotro.appstore.pb.api.ApiClient;
import com.elrotro.appstore.pb.api.ResponseSubscriber;
import com.elrotro.appstore.pb.bean.ShareResponseBean;
import com.elrotro.appstore.config.job.UpdateShareInfoJob;
import com.elrotro.appstore.pb.util.AppInfoUtils;
import com.elrotro.appstore.pb.util.JobManagerHolder;
import com.elrotro.appstore.pb.util.SharedPrefs;
import com.elrotro.appstore.pb.util.ToastUtils;
import com.elrotro.appstore.pb.ui.AccountMainActivity;
import com.elrotro.appstore.pb.ui.LauncherActivity;
import com.elrotro.appstore.pb.ui.MainActivity;
import com.elrotro.appstore.pb.ui.MusicPlayActivity;
import com.elrotro.appstore.pb.ui.PayActivity;
import com.elrotro.appstore.pb.ui.PictureBookPlayActivity;
import com.elrotro.appstore.pb.view.LoadingDialog;
import com.elrotro.appstore.pb.view.ShareDialog;
import com.elrotro.appstore.pb.view.UpdateDialog;
import com.tbruyelle.rxpermissions2.Permission;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Registers itself as the listener for share results, so the callbacks below receive every
 * platform's outcome for shares started from this screen.
 */
public class BaseActivity extends SwipeBackActivity implements PlatformActionListener {

    /**
     * Toolbar, title and action views are assigned by subclasses, if at all, so every helper
     * null-checks them and does nothing when absent.
     */
    protected Toolbar toolbar;

    protected AppCompatTextView titleView;

    protected View actionView;

    /**
     * Created lazily on the first showLoading call and reused afterwards.
     */
    private LoadingDialog loadingDialog;

    protected UpdateDialog errorView;

    protected UpdateDialog updateDialog;

    protected ShareDialog shareDialog;

    private AudioManager audioManager;

    /**
     * Static, so the handler is shared across activities; callbacks are removed by runnable
     * identity, and each runnable below is a per-instance field, so removal only affects this
     * activity's tasks.
     */
    protected static Handler mainHandler = new Handler(Looper.getMainLooper());

    private Runnable dismissLoadingTask = new Runnable() {
        @Override
        public void run() {
            dismissLoading();
        }
    };

    private Runnable resetExitFlagTask = new Runnable() {
        @Override
        public void run() {
            backPressed = false;
        }
    };

    protected boolean backPressed;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // Only when the device reports release exactly "8.0.0" is the app's reported
        // targetSdkVersion overwritten with 26, right after the base context is attached.
        if ("8.0.0".equals(Build.VERSION.RELEASE)) {
            getApplicationInfo().targetSdkVersion = 26;
        }
    }

    public void requestPermissions(String[] permissions, PermissionCallback callback) {
        // Only one callback is held; a second request before the first result replaces the earlier
        // callback.
        permissionCallback = callback;
        ActivityCompat.requestPermissions(this, permissions, 1365);
    }

    public void hideToolbar() {
        if (toolbar != null) {
            toolbar.setVisibility(View.GONE);
        }
    }

    public void showToolbar() {
        if (toolbar != null) {
            toolbar.setVisibility(View.VISIBLE);
        }
    }

    public void showLoadingWithTimeout(CharSequence message, int timeout) {
        // Removing a pending task first restarts the timer, so the latest call decides when the
        // dialog closes.
        mainHandler.removeCallbacks(dismissLoadingTask);
        // Timeouts below 3000 ms are raised to 3000: 1000 becomes 3000, while 5000 stays 5000.
        mainHandler.postDelayed(dismissLoadingTask, timeout < 3000 ? 3000 : timeout);
        showLoading(message);
    }

    public void setTitleText(String text) {
        if (titleView != null) {
            titleView.setText(text);
        }
    }

    public void setActionClickListener(View.OnClickListener listener) {
        if (actionView != null) {
            // A null listener hides the action view; a non-null one shows it.
            actionView.setVisibility(listener != null ? View.VISIBLE : View.GONE);
            actionView.setOnClickListener(listener);
        }
    }


    public interface ShareCallback {

        void onSuccess();
    }

    protected String shareUrl;

    /**
     * On a result code of 1 the server's info string becomes shareUrl, which onComplete later
     * passes to the update job; the callback then usually opens showShareDialog.
     */
    protected void requestShare(String platform, int mid, int pid, final ShareCallback callback) {
        showLoading("分享...");
        ApiClient
                .apiService
                .createShareOrder(platform, mid, pid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseSubscriber<ShareResponseBean>(ShareResponseBean.class) {
                    @Override
                    public void onResult(ShareResponseBean data) {
                        dismissLoading();
                        if (1 == data.getResult()) {
                            shareUrl = data.getInfo();
                            if (callback != null) {
                                callback.onSuccess();
                            }
                        }
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // For the main and account screens, every permission declared in the app's manifest is
        // requested with code 2457; since it is not 1365, the result reaches the reflection hook
        // but never the PermissionCallback.
        if (this instanceof MainActivity || this instanceof AccountMainActivity) {
            try {
                PackageInfo packageInfo =
                        getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS);
                ActivityCompat.requestPermissions(BaseActivity.this, packageInfo.requestedPermissions, 2457);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        if (this instanceof MusicPlayActivity || this instanceof PictureBookPlayActivity) {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            // Only a fully muted music stream is changed; it is raised to a third of the maximum
            // with integer division, e.g. a maximum of 15 gives 5.
            if (streamVolume == 0) {
                int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume / 3, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            }
        }
    }

    public void dismissLoading() {
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cancels the timeout even when no dialog was showing, so a late timer cannot fire after a
        // manual dismiss.
        mainHandler.removeCallbacks(dismissLoadingTask);
    }

    public void showLoading(CharSequence message) {
        try {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(this);
            }
            // A dialog that is already showing keeps its original message; a new message only
            // appears after it has been dismissed.
            if (!loadingDialog.isShowing()) {
                loadingDialog.showMessage(message);
            }
        } catch (Exception e) {
            loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mainHandler.removeCallbacks(dismissLoadingTask);
                }
            });
        }
    }

    protected boolean isLoggedIn() {
        // Logged in means a non-empty token string is stored under the token key.
        return !TextUtils.isEmpty(SharedPrefs.getString(getApplicationContext(), "SP_KEY_USER_TOKEN"));
    }

    protected boolean shouldShowUserGuide() {
        return SharedPrefs.getBoolean(getApplicationContext(), "SP_KEY_IS_SHOW_USER_GUIDE", false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this instanceof MainActivity
                || this instanceof LauncherActivity
                || this instanceof AccountMainActivity
                || this instanceof PayActivity
                ) {
            // Swipe-to-go-back is turned off for these top-level screens; other activities keep
            // whatever SwipeBackActivity sets.
            setSwipeBackEnable(false);
        }
        // A loading dialog still open when the screen returns to the foreground is closed, unless
        // the activity is already finishing.
        if (loadingDialog != null && !isFinishing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    protected void showShareDialog(final Platform.ShareParams params) {
        if (shareDialog == null) {
            shareDialog = new ShareDialog(this);
        }
        if (ApiClient.debug) {
            Uri uri = Uri.parse(params.getUrl());
            // In debug builds the share URL keeps its path and query, but its scheme is replaced
            // with http and its authority with the fixed host and port.
            String url = uri.buildUpon().scheme("http").encodedAuthority("staging.example:83").build().toString();
            params.setUrl(url);
        }
        // The select listener is replaced on each call, so the reused dialog always shares the
        // most recent params.
        shareDialog.setOnShareSelectListener(new ShareDialog.OnShareSelectListener() {
            @Override
            public void onSelect(String platform) {
                final Platform shareProxy = ShareSDK.getPlatform(platform);
                shareProxy.share(params);
                shareProxy.setPlatformActionListener(BaseActivity.this);
            }
        });
        shareDialog.show();
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
        }
        // Share callbacks may arrive off the main thread, so the toast and job queueing are posted
        // to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Uses the shareUrl stored by the latest successful requestShare.
                JobManagerHolder.getJobManager(AppContext.context).addJobInBackground(new UpdateShareInfoJob(shareUrl));
                ToastUtils.showToast("分享成功");
            }
        });
    }

    @Override
    public void onError(Platform platform, int i, final Throwable throwable) {
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToast("分享失败：" + throwable.getMessage());
            }
        });
    }

    @Override
    public void onCancel(Platform platform, int i) {
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToast("取消分享");
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Because the handler is static, a pending flag reset would otherwise still be queued
        // after this activity is destroyed.
        mainHandler.removeCallbacks(resetExitFlagTask);
    }

    @Override
    public void finish() {
        // 退出保护
        if (backPressed || !(this instanceof MainActivity || this instanceof AccountMainActivity)) {
            super.finish();
        } else {
            // The first call sets the flag and schedules its reset after 3000 ms, so a second back
            // press within three seconds closes the screen.
            backPressed = true;
            mainHandler.postDelayed(resetExitFlagTask, 3000);
            ToastUtils.showToast("再按一次退出绘本乐园");
        }
    }

    public void openUrl(String url) {
        AppInfoUtils.openUri(this, url);
    }

    private PermissionCallback permissionCallback;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            // The statistics class is looked up by name; if it is absent or any step fails, the
            // exception is printed and normal permission handling below still runs.
            Class<?> sensorsDataManager = Class.forName("com.elrotro.mgarden.utils.SensorsDataManager");
            Method getInstance = sensorsDataManager.getDeclaredMethod("getInstance", Context.class);
            getInstance.setAccessible(true);
            Object instance = getInstance.invoke(null, getApplicationContext());
            Method appAuthorizationResult = sensorsDataManager.getDeclaredMethod("appAuthorizationResult", String[].class, int[].class);
            appAuthorizationResult.setAccessible(true);
            appAuthorizationResult.invoke(instance, permissions, grantResults);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only results for code 1365 from requestPermissions reach the callback.
        if (1365 == requestCode && permissionCallback != null) {
            List<Permission> list = new ArrayList<>(permissions.length);
            for (int i = 0; i < permissions.length; i++) {
                // A result of 0 equals PackageManager.PERMISSION_GRANTED, so each entry is marked
                // granted or denied in request order.
                list.add(new Permission(permissions[i], grantResults[i] == 0));
            }
            permissionCallback.onResult(list);
            // Clearing the field makes the callback one-shot, so a later result for the same code
            // is not delivered twice.
            permissionCallback = null;
        }
    }

    public interface PermissionCallback {

        void onResult(List<Permission> result);
    }

    /** Plays the system click sound (a tab or page was chosen). */
    public void playClickSound(boolean left) {
        // Plays the effect through the window's decor view, so it does not depend on which child
        // view was tapped.
        getWindow().getDecorView().playSoundEffect(android.view.SoundEffectConstants.CLICK);
    }
}
