/*
 * Drives the whole download-complete path in Robolectric. A request is queued in the shadow
 * DownloadManager and marked successful, then the completion broadcast is sent with its id. The
 * test checks that DownloadCompleteActivity is started with the uri DownloadManager gives for that
 * id. It then builds that activity from the same intent and checks that it starts an ACTION_VIEW
 * intent with the apk MIME type on that same uri.
 */
package com.elrotro.mtupdatesdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A finished download of the update opens DownloadCompleteActivity, which hands the apk to the installer. */
@RunWith(RobolectricTestRunner.class)
public class DownloadBroadcastReceiverTest {

    @Test
    public void finishedDownloadIsHandedToTheInstaller() {
        Application app = RuntimeEnvironment.getApplication();
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse("http://127.0.0.1/update.apk"));
        long id = downloads.enqueue(request);
        // The status is set through the request's shadow after enqueue, so the download reads as
        // finished when its id is looked up.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);

        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // Broadcasts are delivered on the main looper, so it is idled to run the receiver before
        // the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent complete = shadowOf(app).getNextStartedActivity();
        assertEquals(DownloadCompleteActivity.class.getName(), complete.getComponent().getClassName());
        assertEquals(downloads.getUriForDownloadedFile(id), complete.getData());

        // Only create() is run, so the installer intent must already be started during onCreate.
        DownloadCompleteActivity activity = Robolectric.buildActivity(DownloadCompleteActivity.class, complete)
                .create().get();
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(DownloadCompleteActivity.APK_MIME_TYPE, install.getType());
        assertEquals(complete.getData(), install.getData());
    }
}
