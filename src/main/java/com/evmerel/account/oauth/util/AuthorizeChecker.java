package com.evmerel.account.oauth.util;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

/** Checks that the authorization page was opened with an authorization address. */
public class AuthorizeChecker {
    public boolean check(Activity activity) {
        Intent intent = activity.getIntent();
        if (intent == null) {
            return false;
        }
        String url;
        // A RuntimeException while reading the extra counts as a failed check instead of
        // propagating.
        try {
            url = intent.getStringExtra("url");
        } catch (RuntimeException e) {
            return false;
        }
        return !TextUtils.isEmpty(url) && (url.startsWith("https://") || url.startsWith("http://"));
    }
}
