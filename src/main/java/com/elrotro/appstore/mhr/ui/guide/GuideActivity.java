/*
 * Shows the guide screen full-screen through ImmersionBar, asks HomeViewModel to refresh home data
 * from cache, and stores the agreement-confirmed flag. It then copies the user fields passed in
 * the launching intent into SecurePrefs, and does the same for every intent delivered later
 * through onNewIntent. The back key does nothing here, and finishing plays a fade animation.
 */
package com.elrotro.appstore.mhr.ui.guide;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.gyf.immersionbar.ImmersionBar;
import com.elrotro.appstore.mhr.AppConfig;
import com.elrotro.appstore.mhr.R;
import com.elrotro.appstore.mhr.ui.BaseActivity;
import com.elrotro.appstore.mhr.ui.home.HomeViewModel;
import com.elrotro.appstore.mhr.util.SecurePrefs;

public class GuideActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ImmersionBar.with(this).init();

        setContentView(R.layout.activity_guide);
        getViewModelProvider()
                .get(HomeViewModel.class)
                .refreshHomeWithCache();

        // This runs on every creation, including recreation, so the agreement flag is true
        // whenever this screen has been opened.
        SecurePrefs.putBoolean(AppConfig.application, "SP_KEY_USER_IS_CONFIRM_AGREEMENT", true);

        // A non-null savedInstanceState means recreation, for example after rotation, and the
        // extras were already stored on the first pass.
        if (null == savedInstanceState) {
            Intent intent = this.getIntent();
            saveIntentExtras(this.getApplication(), intent);
        }
    }

    /**
     * Missing int and long extras are stored as 0. A missing string extra comes back from
     * getStringExtra as null and is passed to putString unchanged.
     */
    private static void saveIntentExtras(Application application, Intent intent) {
        SecurePrefs.putInt(application, "SP_KEY_SEX", intent.getIntExtra("SP_KEY_SEX", 0));
        SecurePrefs.putLong(application, "SP_KEY_BIRTHDAY", intent.getLongExtra("SP_KEY_BIRTHDAY", 0L));
        SecurePrefs.putString(application, "SP_KEY_UID", intent.getStringExtra("SP_KEY_UID"));
        SecurePrefs.putString(application, "SP_KEY_TOKEN", intent.getStringExtra("SP_KEY_TOKEN"));
        SecurePrefs.putString(application, "SP_KEY_HEAD_THUMB", intent.getStringExtra("SP_KEY_HEAD_THUMB"));
        SecurePrefs.putString(application, "SP_KEY_PHONE", intent.getStringExtra("SP_KEY_PHONE"));
        SecurePrefs.putString(application, "SP_KEY_ALIAS", intent.getStringExtra("SP_KEY_ALIAS"));
        SecurePrefs.putString(application, "SP_KEY_AVATAR", intent.getStringExtra("SP_KEY_AVATAR"));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Every new intent overwrites all eight stored values, so an extra it lacks replaces the
        // old value with 0 or null.
        saveIntentExtras(this.getApplication(), intent);
    }

    @Override
    public void onBackPressed() {
        // 拦截后退键
    }

    @Override
    public void finish() {
        super.finish();

        // Called after super.finish so the closing transition uses the platform fade-in and
        // fade-out animations.
        this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
