/*
 * Shows the verification-code login screen using the activity_login layout. On first creation it
 * adds a VerificationCodeLoginFragment to the content area. The action bar is replaced by a custom
 * white back button and a title view that copies the activity title.
 */
package com.elrotro.appstore.mhr.ui.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.elrotro.appstore.mhr.R;
import com.elrotro.appstore.mhr.ui.BaseActivity;

public class VerificationCodeLoginActivity extends BaseActivity {

    /**
     * setFlags replaces any flags already on the new intent. NEW_TASK is needed when the caller is
     * not an Activity.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, VerificationCodeLoginActivity.class);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private Toolbar toolbar;

    private AppCompatTextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTransparentStatusBar(this);
        setContentView(R.layout.activity_login);
        // The fragment is skipped on recreation because the fragment manager restores it under the
        // same tag.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.ContentLayout, new VerificationCodeLoginFragment(), VerificationCodeLoginFragment.class.getSimpleName())
                    .commit();
        }
        toolbar = (Toolbar) findViewById(R.id.ToolBar);
        setSupportActionBar(toolbar);
        // 16: show the custom view
        getSupportActionBar().setDisplayOptions(16);
        getSupportActionBar().setCustomView(R.layout.layout_custom_actionbar);
        // Keeps the built-in title hidden so only the custom title view shows the activity title.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        AppCompatImageView imageView = (AppCompatImageView) findViewById(R.id.CustomBackButton);
        imageView.setOnClickListener(this::onBackClick);
        imageView.setImageResource(R.drawable.ic_back_white);
        titleView = (AppCompatTextView) findViewById(R.id.CustomTitleView);
        titleView.setTextAppearance(this, R.style.CustomLoginActionBarTextAppearance);
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // A title change that arrives before onCreate assigns titleView reaches only the
        // superclass.
        if (titleView != null) {
            titleView.setText(title);
        }
    }
}
