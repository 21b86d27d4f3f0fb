/*
 * Entry screen that shows a white, full-screen window, records the data URI it was launched with,
 * and hands off to AndroidLauncher with a fade. For channels starting with "xiaomi" it first waits
 * until external storage reports "mounted", polling through a main-thread handler. Other channels
 * launch at once. The activity finishes itself after starting the next screen and ignores the back
 * key.
 */
package com.elrotro.mgarden;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import com.gyf.immersionbar.ImmersionBar;
import com.elrotro.mgarden.utils.SystemUtils2;

import java.util.HashMap;

public class Launcher extends Activity {

    /**启动时携带的数据*/
    public static Uri launchUri;
    /**
     * Delay in milliseconds before the next storage check; it shrinks as the retries go on.
     */
    public int retryDelayMs = 50;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set once the hand-off has started, so that a later onResume finishes this activity again.
     */
    private boolean finishScheduled;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        if ("8.0.0".equals(Build.VERSION.RELEASE)) {
            /**
             * Android 8.0.0上将targetSdkVersion设为26
             */
            ApplicationInfo applicationInfo = getApplicationInfo();
            applicationInfo.targetSdkVersion = 26;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            ImmersionBar.with(this).init();
        } catch (Exception e) {
        }
        setImmersiveFlags(getWindow());
        // Static, so the launch URI can still be read after this activity finishes; it is null
        // when the intent carries no data.
        launchUri = getIntent().getData();

        FrameLayout mLayout = new FrameLayout(this);
        mLayout.setBackground(new ColorDrawable(Color.WHITE));/**白色背景*/
        setContentView(mLayout);

        // 小米渠道等外部存储挂载后再启动
        String channel = SystemUtils2.getChannel(getApplicationContext());
        if (channel.startsWith("xiaomi")) {
            if ("mounted".equalsIgnoreCase(Environment.getExternalStorageState())) {
                launchAndFinish();
            } else {
                handler.postDelayed(storageCheckRunnable, retryDelayMs);
            }
        } else {
            launchAndFinish();
        }

        new HashMap<>();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (finishScheduled) {
            finish();
        }
    }

    /**启动主页面，然后淡入淡出*/
    private void launchAndFinish() {
        Intent intent = new Intent(this, AndroidLauncher.class);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finishScheduled = true;
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending storage check, so launchAndFinish cannot run after this activity is
        // destroyed.
        handler.removeCallbacks(storageCheckRunnable);
    }

    private Runnable storageCheckRunnable = new Runnable() {
        @Override
        public void run() {
            if ("mounted".equalsIgnoreCase(Environment.getExternalStorageState())) {
                launchAndFinish();
            } else {
                // Each failed check cuts the delay by 10 while it is above 10, giving 50, 40, 30,
                // 20, 10, then 10 for every later retry. Polling goes on until storage is mounted
                // or the activity is destroyed.
                if (retryDelayMs > 10) {
                    retryDelayMs -= 10;
                }
                handler.postDelayed(storageCheckRunnable, retryDelayMs);
            }
        }
    };

    /**
     * Lays content out behind the status and navigation bars and hides both. The sticky immersive
     * flag lets a swipe show the bars briefly without clearing the other flags.
     */
    public static void setImmersiveFlags(Window mWindow) {
        View decorView = mWindow.getDecorView();
        decorView.setSystemUiVisibility(
                decorView.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | decorView.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | decorView.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | decorView.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | decorView.SYSTEM_UI_FLAG_FULLSCREEN
                        | decorView.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        );
    }

    @Override
    public void onBackPressed() {
        //屏蔽
    }

}
