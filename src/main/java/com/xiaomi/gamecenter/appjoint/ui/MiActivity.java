/*
 * Shows one MiLayout picked by the intent's class key and passes it resume and key events.
 * finish() and onDestroy() both hand the layout's action back through ActionTransfor. The second
 * call finds no callback left and does nothing.
 */
package com.xiaomi.gamecenter.appjoint.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.xiaomi.gamecenter.appjoint.ui.actlayout.ViewLoginLayout;

/** Host of the SDK's {@link MiLayout} screens, chosen by the intent's class key. */
public class MiActivity extends Activity {
    private MiLayout layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String key = getIntent().getStringExtra(MiClassKey.classKey);
        // Only the login key maps to a layout, and any other key closes the activity at once.
        if (MiClassKey.loginAccount.equals(key)) {
            layout = new ViewLoginLayout(this, getIntent());
        }
        if (layout == null) {
            finish();
            return;
        }
        setContentView(layout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (layout != null) {
            // Lets the layout recheck login each time the screen returns to the front.
            layout.checkLoginOnResume();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The layout sees keys first, and returning true skips the Activity's default handling.
        if (layout != null && layout.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /** Hands the screen's action back as soon as the screen ends. */
    @Override
    public void finish() {
        super.finish();
        if (layout != null) {
            ActionTransfor.finishAction(layout.getDataAction());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (layout != null) {
            // Released before the hand-back; this path also covers a destroy that did not go
            // through finish().
            layout.release();
            ActionTransfor.finishAction(layout.getDataAction());
        }
    }
}
