/*
 * Base for the app's activities. It owns a delayed loading spinner and closes itself on local
 * logout or login broadcasts. It also maps the toolbar home button to back, passes permission
 * results to a class loaded by name, and lazily creates one ViewModelProvider. The spinner runs
 * through two Runnables on a main-thread Handler: showLoading schedules the show 100 ms later plus
 * an optional timeout that dismisses it, and onPause and dismissLoading cancel both. The receiver
 * is registered in onCreate and unregistered in onDestroy, so subclasses must call super in both.
 */
package com.elrotro.appstore.mhr.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elrotro.appstore.mhr.ui.dialog.SpinnerDialog;
import com.elrotro.appstore.mhr.ui.login.LoginActivity;
import com.elrotro.appstore.mhr.ui.login.VerificationCodeLoginActivity;
import com.elrotro.appstore.mhr.util.AppConstants;

import java.lang.reflect.Method;

public class BaseActivity extends AppCompatActivity {
    /**
     * Bound to the main looper so the show and timeout Runnables run on the UI thread, whatever
     * thread calls showLoading.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private SpinnerDialog loadingDialog;
    /**
     * True only between onResume and onPause. showLoadingIfResumed checks it so the dialog is
     * shown only on an activity in the foreground.
     */
    private boolean resumed;
    private Runnable timeoutRunnable = () -> onLoadingTimeout();

    private void onLoadingTimeout() {
        dismissLoading();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingDialog = new SpinnerDialog(this);

        IntentFilter loginIntentFilter = new IntentFilter(AppConstants.ACTION_LOGOUT);
        loginIntentFilter.addAction(AppConstants.ACTION_LOGIN_OK);
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(finishReceiver, loginIntentFilter);
    }

    /**
     * On logout, every activity extending this class finishes. On login success, only the two
     * login screens finish, so the rest of the back stack stays.
     */
    private final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AppConstants.ACTION_LOGOUT.equals(intent.getAction())) {
                finish();
            } else if (AppConstants.ACTION_LOGIN_OK.equals(intent.getAction())) {
                if (BaseActivity.this instanceof LoginActivity) {
                    finish();
                } else if (BaseActivity.this instanceof VerificationCodeLoginActivity) {
                    finish();
                }
            }
        }
    };

    public void showLoading(String message) {
        // Uses a 20000 ms timeout: if dismissLoading is not called within 20 seconds,
        // timeoutRunnable dismisses the spinner.
        showLoading(message, 20000);
    }

    private Runnable showRunnable = () -> showLoadingIfResumed();

    private void showLoadingIfResumed() {
        // If showLoading is called while the activity is paused, the runnable still fires after
        // 100 ms, but this check keeps the dialog hidden.
        if (loadingDialog != null && resumed) {
            loadingDialog.show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        // Pending show and timeout callbacks are dropped on pause. A spinner that is already
        // visible stays up with no timeout until dismissLoading is called.
        handler.removeCallbacks(timeoutRunnable);
        handler.removeCallbacks(showRunnable);
    }

    public void showLoading(String message, long milliseconds) {
        // Pending callbacks are cancelled first, so repeated calls restart the timers instead of
        // stacking them. A milliseconds value of 0 or less leaves the spinner with no timeout.
        handler.removeCallbacks(timeoutRunnable);
        handler.removeCallbacks(showRunnable);
        if (milliseconds > 0) {
            handler.postDelayed(timeoutRunnable, milliseconds);
        }
        // Because of the 100 ms delay, a load that finishes and calls dismissLoading within 100 ms
        // never shows the spinner.
        handler.postDelayed(showRunnable, 100);
    }

    public void dismissLoading() {
        handler.removeCallbacks(timeoutRunnable);
        handler.removeCallbacks(showRunnable);
        // loadingDialog is created in onCreate, so this call depends on onCreate having run.
        loadingDialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the timeout is removed here; showRunnable was already removed in onPause, which
        // comes before onDestroy in the normal lifecycle.
        handler.removeCallbacks(timeoutRunnable);
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(finishReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Any failure to find the class or methods, and any exception thrown inside them, is
        // caught and printed, so the super call below always runs.
        try {
            // 用反射调用
            Class<?> SensorsDataManagerClz = Class.forName("com.elrotro.mgarden.utils.SensorsDataManager");
            Method method = SensorsDataManagerClz.getDeclaredMethod("getInstance", Context.class);
            method.setAccessible(true); // 对于private的方法，需要强制访问
            // The receiver is null because getInstance is invoked as a static method. Its result
            // is the instance passed to appAuthorizationResult.
            Object obj = method.invoke(null, this.getApplicationContext());
            method = SensorsDataManagerClz.getDeclaredMethod("appAuthorizationResult", new Class[]{String[].class, int[].class});
            method.setAccessible(true); // 对于private的方法，需要强制访问
            //获取实例，然后调用
            method.invoke(obj, permissions, grantResults);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    protected static void setTransparentStatusBar(Activity mContext) {
        // On Lollipop and later, the window draws its own system bar background, made transparent,
        // with translucent navigation. Older versions fall back to the translucent-status flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            mContext.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            mContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            mContext.getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else {
            mContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // Only when the device reports release 8.0.0 is the application's targetSdkVersion field
        // set to O after the base context is attached.
        if ("8.0.0".equals(Build.VERSION.RELEASE)) {
            getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.O;
        }
    }

    // 每一个Activity里面分配一个ViewModelProvider类，所有的ViewModel
    // 都在这个ViewModelProvider的fragment/activity有效期内分配
    private ViewModelProvider viewModelProvider;

    /**
     * Synchronized so that concurrent first calls create a single provider. The provider is scoped
     * to this activity, so ViewModels taken from it live as long as the activity's ViewModelStore.
     */
    public synchronized ViewModelProvider getViewModelProvider() {
        if (null == viewModelProvider) {
            viewModelProvider = new ViewModelProvider(this);
        }
        return viewModelProvider;
    }
}
