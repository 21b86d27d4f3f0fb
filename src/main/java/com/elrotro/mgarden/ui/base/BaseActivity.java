/*
 * Base activity that keeps the window full screen with the navigation bar hidden, and reapplies
 * this in onCreate, in onResume and whenever the system UI visibility changes. It also offers a
 * loading dialog, created on first use, with an optional timer that hides it automatically. An
 * AvatarPicker made in onCreate receives every activity result and permission result. A single
 * permission callback is matched by request code 0x555, and network calls started through doPost
 * are recorded so that onDestroy can cancel them.
 */
package com.elrotro.mgarden.ui.base;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.gyf.immersionbar.ImmersionBar;
import com.elrotro.mgarden.net.ApiClient;
import com.elrotro.mgarden.utils.AvatarPicker;
import com.tbruyelle.rxpermissions2.Permission;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;

public class BaseActivity extends AppCompatActivity {
    /**
     * Static, so every instance shares this main-thread handler; each instance posts its own
     * maxDurationRunnable, so removeCallbacks only clears that activity's timer.
     */
    static Handler mainHandler = new Handler(Looper.getMainLooper());
    LoadingDialog mLoading;
    AvatarPicker mTakePhoto;
    /**
     * Holds one callback only, so a second requestPermissions before a result arrives replaces the
     * first.
     */
    private PermissionCallback permissionsCallback;

    public interface PermissionCallback {
        void onPermissionsResult(List<Permission> permissions);
    }

    public void requestPermissions(String[] permissions, PermissionCallback callback) {
        permissionsCallback = callback;
        // The answer comes back in onRequestPermissionsResult, which checks for this same request
        // code.
        ActivityCompat.requestPermissions(this, permissions, 0x555);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);

        // Only when the release string is exactly 8.0.0 is the target SDK in the application info
        // lowered to 26; on every other release the manifest value is kept.
        if ("8.0.0".equals(Build.VERSION.RELEASE)) {
            ApplicationInfo applicationInfo = getApplicationInfo();
            applicationInfo.targetSdkVersion = 26;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception from the status bar library is swallowed, so onCreate still goes on to set
        // the window flags.
        try {
            ImmersionBar.with(this)
                    .init();
        }
        catch (Exception e) {

        }

        setHideVirtualKey(getWindow());
        // Reapplies the hiding flags each time the system changes UI visibility, for example when
        // the bars reappear after a swipe.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(paramInt -> setHideVirtualKey(getWindow()));
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Created after super.onCreate; onActivityResult and onRequestPermissionsResult use it
        // without a null check.
        mTakePhoto = new AvatarPicker(this);
    }

    public AvatarPicker getTakePhoto() {
        return mTakePhoto;
    }

    public void showLoading(CharSequence msg) {
        try {
            // The dialog is made once and reused by later calls, which only change its message.
            if (mLoading == null) {
                mLoading = new LoadingDialog(BaseActivity.this);
            }
            mLoading.showMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
            mLoading.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mainHandler.removeCallbacks(maxDurationRunnable);
                }
            });
        }
    }

    /**
     * Posted by the timed showLoading and removed by hideLoading, so it fires only if nothing
     * hides the dialog first.
     */
    Runnable maxDurationRunnable = new Runnable() {
        @Override
        public void run() {
            hideLoading();
        }
    };

    public void showLoading(CharSequence msg,int durationMillisecond) {
        // Removing the earlier timer first means only the latest deadline applies.
        mainHandler.removeCallbacks(maxDurationRunnable);
        // Durations below 3000 ms are raised to it: 1000 becomes 3000, while 5000 stays 5000.
        mainHandler.postDelayed(maxDurationRunnable, durationMillisecond<3000?3000:durationMillisecond);
        showLoading(msg);
    }


    public void hideLoading() {
        try {
            if (mLoading!=null && mLoading.isShowing()) {
                mLoading.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even when no dialog is showing, so a pending timer is always cancelled.
        mainHandler.removeCallbacks(maxDurationRunnable);
    }

    public void dismissLoading() {
        hideLoading();
    }

    public void showLoadingWithTimeout(CharSequence msg, int timeoutMillisecond) {
        showLoading(msg, timeoutMillisecond);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mTakePhoto.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Filled by doPost; entries stay until onDestroy cancels them all and clears the list.
     */
    LinkedList<Call> callList = new LinkedList<>();
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mTakePhoto!=null)
            mTakePhoto.detach();
        // An exception from one cancel is ignored, so the remaining calls are still cancelled.
        for (Call call : callList) {
            try {
                call.cancel();
            }
            catch (Exception e) {
            }
        }
        callList.clear();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setHideVirtualKey(getWindow());
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    void doPost(String method, Map<String, String> paramMap, Callback callback) {
        // The returned call is kept so that onDestroy can cancel it.
        Call call = ApiClient.postWithCallback(method, paramMap, callback);
        callList.add(call);
    }

    /**
     * 使虚拟按键隐藏
     */
    private static void setHideVirtualKey(Window window) {
        if (window != null) {
            //for new api versions.
            int uiOption;
            // From KitKat on, IMMERSIVE_STICKY keeps the bars hidden after a swipe; older versions
            // use LOW_PROFILE instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                uiOption = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            } else {
                uiOption = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE;
            }
            try {
                window.getDecorView().setSystemUiVisibility(uiOption);
            }
            catch (Exception e) {

            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The picker sees every permission result, whatever the request code, before the 0x555
        // check.
        mTakePhoto.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (0x555 == requestCode) {
            if (permissionsCallback != null) {
                ArrayList<Permission> result = new ArrayList<>(permissions.length);
                // Pairs each permission name with the grant result at the same index.
                for (int i=0; i<permissions.length; i++) {
                    result.add(new Permission(permissions[i], grantResults[i]==PackageManager.PERMISSION_GRANTED));
                }
                permissionsCallback.onPermissionsResult(result);
                // Cleared so the callback fires only once per request.
                permissionsCallback = null;
            }
        }
    }
}
