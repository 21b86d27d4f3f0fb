/*
 * Runs the launch screen. onCreate makes the window full screen and stores any credentials passed
 * by an mgarden-scheme link. onResume then posts launchRunnable on mainHandler after a short
 * delay. When the runnable fires, it shows SplashFragment if a splash ad is cached, and otherwise
 * calls goNext, which either shows GuideFragment or opens MainActivity or AccountMainActivity.
 * onCreate, onResume and the runnable all check the static SplashFragment.resumed flag; when it is
 * set, the delay and the splash are skipped and goNext runs at once. onPause and onResume both
 * cancel pending posts, so at most one launch is ever queued.
 */
package com.elrotro.appstore.pb.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.elrotro.appstore.app.AppContext;
import com.elrotro.appstore.app.BaseActivity;
import com.elrotro.appstore.pb.util.SharedPrefs;
import com.elrotro.appstore.pb.util.SplashAdCache;

public class LauncherActivity extends BaseActivity
{
    private Runnable launchRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // Removing itself clears any second copy of the same runnable that might still be
            // queued.
            mainHandler.removeCallbacks(launchRunnable);
            if (!SplashFragment.resumed) { //launch ad splash.
                if (SplashAdCache.getInstance(AppContext.instance).getCachedSplashAd() != null) {
                    getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new SplashFragment(), SplashFragment.class.getName()).commit();
                } else {
                    goNext();
                }
            } else {
                goNext();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Window features must be requested before content is added, so this call and the
        // fullscreen flag are set ahead of super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The translucent status and navigation flags exist only from API 19 (KitKat).
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        super.onCreate(savedInstanceState);
        // Store the credentials handed over by an mgarden launch
        if (getIntent().getData() != null && getIntent().getData().getScheme().equalsIgnoreCase("mgarden")) {
            SharedPrefs.putString(AppContext.instance, "SP_KEY_USER_ID", getIntent().getStringExtra("uid"));
            SharedPrefs.putString(AppContext.instance, "SP_KEY_USER_TOKEN", getIntent().getStringExtra("token"));
            SharedPrefs.putString(AppContext.instance, "OAID", getIntent().getStringExtra("OAID"));
        }
        // If the splash screen has already run, routing happens immediately here, and onResume
        // schedules nothing.
        if (SplashFragment.resumed) {
            goNext();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Cancelling first means that coming back to the activity never leaves two launches
        // queued.
        mainHandler.removeCallbacks(launchRunnable);
        if (!SplashFragment.resumed) {
            long delayMillis = 1500;
            // Links with the mgarden scheme wait 150 ms instead of the usual 1500 ms.
            if (getIntent().getData() != null && getIntent().getData().getScheme().equalsIgnoreCase("mgarden")) {
                delayMillis = 150;
            }
            mainHandler.postDelayed(launchRunnable, delayMillis);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Drops the pending launch while paused; onResume posts it again with a fresh delay.
        mainHandler.removeCallbacks(launchRunnable);
    }

    public void goNext()
    {
        // When shouldShowUserGuide() returns false, the activity stays open and shows
        // GuideFragment. Otherwise it opens MainActivity if logged in, or AccountMainActivity if
        // not, and finishes itself.
        if (!shouldShowUserGuide()) {
            showLaunchFragment();
            return;
        }
        Intent intent = new Intent(this, isLoggedIn() ? MainActivity.class : AccountMainActivity.class);
        startActivity(intent);
        finish();
        // Replaces the default activity transition with a fade.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void showLaunchFragment()
    {
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new GuideFragment(), GuideFragment.class.getName()).commit();
    }
}
