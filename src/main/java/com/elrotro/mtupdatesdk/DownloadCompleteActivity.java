package com.elrotro.mtupdatesdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Opened by {@link DownloadBroadcastReceiver} when the update apk has been downloaded: hands the
 * downloaded file (the intent's data) to the package installer, then closes.
 */
public class DownloadCompleteActivity extends Activity {

    public static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri apk = getIntent() != null ? getIntent().getData() : null;
        if (apk != null) {
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setDataAndType(apk, APK_MIME_TYPE);
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                startActivity(install);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        finish();
    }
}
