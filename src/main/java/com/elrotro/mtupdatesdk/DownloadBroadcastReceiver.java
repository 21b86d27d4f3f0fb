/*
 * Reacts to DownloadManager's download-complete broadcast. It resolves the finished download's
 * content URI and opens DownloadCompleteActivity with that URI as its data. Broadcasts with
 * another action, a missing download ID or no download service are ignored.
 */
package com.elrotro.mtupdatesdk;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class DownloadBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
            // -1 is the default when the extra is absent, and the next check tests for it.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L);
            if (-1 != downloadId) {
                DownloadManager manager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
                if (null != manager) {
                    // DownloadManager returns null here when the download did not succeed.
                    Uri uri = manager.getUriForDownloadedFile(downloadId);
                    Intent installIntent = new Intent(context, DownloadCompleteActivity.class);
                    installIntent.setData(uri);
                    // NEW_TASK is required because a receiver's context is not an activity.
                    installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(installIntent);
                }
            }
        }
    }
}
