/*
 * Starts a view intent for the link from the given activity. An empty link or a null activity does
 * nothing, and a device with no app to handle the link only logs an error.
 */
package com.xiaomi.gamecenter.appjoint.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.xiaomi.gamecenter.appjoint.log.Logger;

/** Opens an activity window's link in the browser. */
final class ActivityWindowHelper {
    private ActivityWindowHelper() {
    }

    static void openActivityUrl(String url, Activity activity) {
        if (TextUtils.isEmpty(url) || activity == null) {
            return;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Logger.error("no browser for " + url);
        }
    }
}
