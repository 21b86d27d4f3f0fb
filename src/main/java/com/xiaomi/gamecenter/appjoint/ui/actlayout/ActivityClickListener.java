/*
 * Click listener that quits the CustomizedAuthorizedActivity it was built with whenever the view
 * is clicked.
 */
package com.xiaomi.gamecenter.appjoint.ui.actlayout;

import android.view.View;

import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;

public final class ActivityClickListener implements View.OnClickListener {

    public static ChangeQuickRedirect changeQuickRedirect;

    @Override
    public final void onClick(View view) {
        // When PatchProxy reports the call as supported, the patched handler has already run and
        // quit is skipped.
        if (PatchProxy.proxy(new Object[]{view}, this, changeQuickRedirect, false, 1109, new Class[]{View.class}, Void.TYPE).isSupported) {
            return;
        }
        activity.quit();
    }
    
    final CustomizedAuthorizedActivity activity;

    ActivityClickListener(CustomizedAuthorizedActivity activity) {
        this.activity = activity;
    }
}
