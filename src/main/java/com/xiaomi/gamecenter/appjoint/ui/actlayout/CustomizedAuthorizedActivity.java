package com.xiaomi.gamecenter.appjoint.ui.actlayout;

import android.app.Activity;

/** Host page of the Xiaomi authorization (the OAuth stand-in answers without a page): closing it ends the page. */
public class CustomizedAuthorizedActivity extends Activity {
    final void quit() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
