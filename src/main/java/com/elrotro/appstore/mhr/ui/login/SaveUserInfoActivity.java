/*
 * Hosts the baby profile editor in one of two modes taken from the "mode" extra. Mode 0 adds
 * SaveUserInfoFragment straight into the window content without a layout of its own. Mode 1
 * inflates an edit layout whose toolbar holds a custom gray back button and title. The mode is
 * kept across recreation in the saved-state bundle, and the fragment reads it through
 * showLoadingIfResumed to adjust its headings.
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

public class SaveUserInfoActivity extends BaseActivity {

    /**
     * Launches in mode 0 and otherwise matches the two-argument form, which skips a null context
     * and adds NEW_TASK for callers that are not an Activity.
     */
    public static void start(Context context) {
        if (context != null) {
            Intent intent = new Intent(context, SaveUserInfoActivity.class);
            intent.putExtra("mode", 0);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    public static void start(Context context, int mode) {
        if (context != null) {
            Intent intent = new Intent(context, SaveUserInfoActivity.class);
            intent.putExtra("mode", mode);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    private AppCompatTextView titleView;
    private int mode = 0;

    /**
     * Returns the mode set in onCreate: 0, or whatever value the intent or saved state supplied.
     */
    public int showLoadingIfResumed() {
        return mode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ORs the light-status-bar flag into the current flags instead of replacing them, so the
        // status bar draws dark icons.
        getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // A restored bundle takes precedence over the intent so the mode written in
        // onSaveInstanceState is reused. Both sources fall back to 0 when the key is absent.
        if (savedInstanceState != null) {
            mode = savedInstanceState.getInt("mode", 0);
        } else {
            mode = getIntent().getIntExtra("mode", 0);
        }
        // In mode 0 the fragment is added only on first creation, because the fragment manager
        // restores it afterwards. A mode other than 0 or 1 sets up nothing here.
        if (mode == 0 && savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new SaveUserInfoFragment(), SaveUserInfoFragment.class.getSimpleName())
                    .commit();
        } else if (1 == mode) {
            setContentView(R.layout.activity_edit_user_info);
            Toolbar toolBar = (Toolbar) findViewById(R.id.ToolBar);
            setSupportActionBar(toolBar);
            // 16: show the custom view
            getSupportActionBar().setDisplayOptions(16);
            getSupportActionBar().setCustomView(R.layout.layout_custom_actionbar);
            AppCompatImageView imageView = (AppCompatImageView) findViewById(R.id.CustomBackButton);
            imageView.setOnClickListener(this::onBackClick);
            imageView.setImageResource(R.drawable.ic_back_gray);
            titleView = (AppCompatTextView) findViewById(R.id.CustomTitleView);
            titleView.setTextAppearance(this, R.style.CustomSettingsActionBarTextAppearance);
        }
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // titleView stays null in mode 0, so title changes are then handled only by the
        // superclass.
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("mode", mode);
    }
}
