/*
 * Full-screen activity that can appear over the lock screen and closes as soon as the user touches
 * it. onResume hides the status and navigation bars each time it returns to the foreground.
 */
package com.elrotro.media.ui;

import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

public class LockScreenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // SHOW_WHEN_LOCKED lets the window draw above the keyguard, and DISMISS_KEYGUARD asks the
        // system to dismiss it.
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A press anywhere the views do not consume finishes the activity at once.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            finish();
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume so the bars are hidden again after the activity comes back to the
        // foreground.
        setHideVirtualKey(getWindow());
    }

    // 全面屏隐藏虚拟按键
    private void setHideVirtualKey(Window window) {
        int uiOptions = 0;
        // From API 19, IMMERSIVE_STICKY lets a swipe show the bars briefly before they hide again;
        // older versions fall back to LOW_PROFILE, which only dims them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(uiOptions);
    }
}
