/*
 * Hosts the settings pages in a navigation host fragment and swaps the action bar for a custom
 * layout with its own title and back button. start opens the screen from any context. onCreate
 * builds the host only on first creation and wires up the custom bar. onTitleChanged then copies
 * each activity title into the custom title view.
 */
package com.elrotro.appstore.mhr.ui.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.navigation.fragment.NavHostFragment;

import com.elrotro.appstore.mhr.R;
import com.elrotro.appstore.mhr.ui.BaseActivity;

public class SettingsActivity extends BaseActivity {

    private AppCompatTextView titleView;

    public static void start(Context context) {
        if (null != context) {
            Intent intent = new Intent(context, SettingsActivity.class);
            // A context that is not an activity has no task to join, so the activity must start in
            // a new task.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);
        // After recreation the fragment manager restores the existing host, so adding another
        // would stack a second one.
        if (savedInstanceState == null) {
            // the settings pages: SettingsFragment, then AboutUsFragment
            NavHostFragment navHost = NavHostFragment.create(R.xml.navigation_settings_mhr);
            getSupportFragmentManager().beginTransaction().replace(R.id.SettingsNavHost, navHost)
                    .setPrimaryNavigationFragment(navHost).commit();
        }
        getWindow().setNavigationBarColor(Color.WHITE);
        View view = getWindow().getDecorView();
        // The light-status-bar flag is ORed in so other visibility flags already set are kept.
        view.setSystemUiVisibility(view.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // show the custom action bar layout
        getSupportActionBar().setDisplayOptions(16);
        getSupportActionBar().setCustomView(R.layout.layout_custom_actionbar);
        // The title view belongs to the custom action bar layout set just above, so this lookup
        // must follow setCustomView.
        titleView = findViewById(R.id.CustomTitleView);
        findViewById(R.id.CustomBackButton).setOnClickListener(this::onBackClicked);
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // Title changes arriving before onCreate assigns titleView are skipped rather than
        // dereferencing null.
        if (null != titleView) {
            titleView.setText(title);
        }
    }
}
