/*
 * Forwards an elrotro-scheme link to another app and then closes. handleIntent is called from both
 * onCreate and onNewIntent. It reads the url and marketPackageName query parameters and starts a
 * VIEW intent for the decoded url, limited to marketPackageName when one is given. onResume then
 * finishes the activity, so it never stays visible.
 */
package com.elrotro.appstore.pb.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.elrotro.appstore.app.BaseActivity;

public class LauncherMarketActivity extends BaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    void handleIntent(Intent intent)
    {
        if (intent == null) return;
        try {
            Uri data = intent.getData();
            // A link with any other scheme, or with an empty url parameter, starts nothing. Any
            // exception thrown while parsing or starting is caught and ignored.
            if ("elrotro".equalsIgnoreCase(data.getScheme())) {
                String url = data.getQueryParameter("url");
                String marketPackageName = data.getQueryParameter("marketPackageName");
                if (!TextUtils.isEmpty(url)) {
                    Intent it = new Intent("android.intent.action.VIEW");
                    it.addCategory("android.intent.category.DEFAULT");
                    // The value is decoded a second time after getQueryParameter, so an encoded
                    // %253A in the link becomes %3A and then a plain colon.
                    it.setData(Uri.parse(Uri.decode(url)));
                    if (!TextUtils.isEmpty(marketPackageName)) {
                        it.setPackage(marketPackageName);
                    }
                    startActivity(it);
                }
            }
        } catch (Exception e) {
        }

    }

    @Override
    protected void onResume()
    {
        super.onResume();
        finish();
    }
}
