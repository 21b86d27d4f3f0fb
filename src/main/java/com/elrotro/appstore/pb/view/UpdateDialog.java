/*
 * Shows an app update notice whose update button either opens the installer for an APK already
 * downloaded from the update URL or starts a new download through DownloadManager. The "download"
 * SharedPreferences file maps each download URL to its DownloadManager id. startDownload writes
 * entries, queryDownloadedUri reads them and clears finished-but-unusable ones, and the click
 * handler removes old tasks before a new download. showUpdate must run before the update button is
 * pressed, because it sets the update info that the handler reads.
 */
package com.elrotro.appstore.pb.view;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatTextView;

import com.elrotro.appstore.config.R;
import com.elrotro.appstore.app.AppContext;
import com.elrotro.appstore.pb.bean.CheckUpdateResponseBean;

import java.io.File;
import java.net.URI;
import java.util.Iterator;
import java.util.Map;

public class UpdateDialog extends Dialog {

    /**
     * Set only by showUpdate; read by the download click handler and the key listener.
     */
    private CheckUpdateResponseBean updateInfo;
    private View.OnClickListener downloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A forced update (forceUpdate == 1) leaves the dialog open after the tap, so the user
            // cannot move past it.
            if (1 != updateInfo.getInfo().getForceUpdate()) {
                dismiss();
            }
            String downloadUrl = updateInfo.getInfo().getFullUrl();
            // This is non-null only when an earlier download of this URL succeeded and its file
            // still exists; the APK is then handed to the package installer.
            Uri uri = queryDownloadedUri(getContext(), downloadUrl);
            if (uri != null) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                i.setDataAndType(uri,
                        "application/vnd.android.package-archive");
                getContext().startActivity(i);
            } else {
                SharedPreferences preferences = getContext().getApplicationContext().getSharedPreferences("download", Context.MODE_PRIVATE);
                DownloadManager downloadManager = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);
                // A URL still in the preferences here means its download is pending, running or
                // paused, so nothing new is queued.
                if (!preferences.contains(downloadUrl)) {
                    //remove old download task.
                    Map<String, ?> allTasks = preferences.getAll();
                    // Every stored numeric id other than -1 is removed from DownloadManager before
                    // the new download is queued.
                    for (String key : allTasks.keySet()) {
                        Object cache = allTasks.get(key);
                        if (cache instanceof Long || cache instanceof Integer) {
                            Long taskId = (Long) cache;
                            if (-1 != taskId) {
                                downloadManager.remove(taskId);
                            }
                            preferences.contains(key);
                        }
                    }
                    startDownload(AppContext.context, downloadUrl, null);
                }
            }
        }
    };
    private AppCompatTextView titleText;
    private AppCompatTextView messageText;

    public UpdateDialog(Context context) {
        super(context, R.style.myLoadingDialog);
        setContentView(R.layout.dialog_update);
        setCanceledOnTouchOutside(true);
        titleText = findViewById(R.id.titleText);
        messageText = findViewById(R.id.updateMessageText);

        findViewById(R.id.updateQuit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.updateButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadClickListener.onClick(v);
            }
        });
    }

    /**
     * Queues the APK download into the public "download" directory, named after the app label. The
     * returned id is stored under the URL so that queryDownloadedUri can find it later. Headers
     * may be null or empty, and in that case none are added.
     */
    private static void startDownload(Context context, String downloadUrl, Map<String, String> headers) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        ApplicationInfo app = context.getApplicationInfo();
        Uri uri = Uri.parse(downloadUrl);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        CharSequence appName = app.loadLabel(context.getPackageManager());
        request.setDescription(appName + "，新版本下载");
        request.setTitle(appName);
        request.setDestinationInExternalPublicDir("download", appName + ".apk");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setMimeType("application/vnd.android.package-archive");
        request.allowScanningByMediaScanner();
        request.setVisibleInDownloadsUi(true);
        // Wi-Fi only: on mobile data the download stays queued.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
        if (headers != null && !headers.isEmpty()) {
            Iterator<String> iter = headers.keySet().iterator();
            String name;
            while (iter.hasNext()) {
                name = iter.next();
                request.addRequestHeader(name, headers.get(name));
            }
        }
        long downloadId = downloadManager.enqueue(request);
        SharedPreferences preferences = context.getSharedPreferences("download", Context.MODE_PRIVATE);
        // commit() writes synchronously, so a lookup right after this already sees the new id.
        preferences.edit().putLong(downloadUrl, downloadId).commit();
    }

    /**
     * Binds the update text and applies the forced-update rules before showing: for a forced
     * update the quit button is hidden and outside taps do not cancel. The width is set only after
     * super.show().
     */
    public void showUpdate(final CheckUpdateResponseBean updateInfo) {
        this.updateInfo = updateInfo;

        messageText.setText(updateInfo.getInfo().getContent());
        findViewById(R.id.updateQuit).setVisibility(1 == updateInfo.getInfo().getForceUpdate() ? View.GONE : View.VISIBLE);
        setCanceledOnTouchOutside(1 != updateInfo.getInfo().getForceUpdate());
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consuming every key, including Back, while the update is forced means the dialog
                // cannot be closed from the keyboard.
                if (1 == updateInfo.getInfo().getForceUpdate()) {
                    return true;
                }
                return false;
            }
        });
        super.show();
        applyDialogWidth();
    }

    private void applyDialogWidth() {
        Point point = new Point();
        getWindow().getWindowManager().getDefaultDisplay().getSize(point);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The width is 90% of the shorter screen side, e.g. 1080 gives 972.
        lp.width = (int) (Math.min(point.x, point.y) * 0.9f);
        getWindow().setAttributes(lp);
    }

    /**
     * Returns a content Uri only when the stored download finished successfully and its local file
     * exists. A success with a missing file, or a failure, removes both the task and the
     * preference entry, so the next tap queues a fresh download. Any other status, a missing entry
     * or an exception returns null and leaves the entry in place.
     */
    private static Uri queryDownloadedUri(Context context, String url) {
        String downloadedUri = null;
        SharedPreferences preferences = context.getSharedPreferences("download", Context.MODE_PRIVATE);
        if (preferences.contains(url)) {
            long downloadId = preferences.getLong(url, -1);
            if (-1 != downloadId) {
                DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                Cursor cursor = null;
                try {
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(downloadId);
                    cursor = downloadManager.query(query);
                    if (cursor != null && cursor.moveToNext()) {
                        // COLUMN_LOCAL_URI holds a file URI string, which is turned into a File to
                        // check that the file still exists.
                        downloadedUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                        int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        if (DownloadManager.STATUS_SUCCESSFUL == status) {
                            if (downloadedUri != null) {
                                File downloadFile = new File(URI.create(downloadedUri));
                                if (downloadFile.exists()) {
                                    return downloadManager.getUriForDownloadedFile(downloadId);
                                } else {
                                    downloadManager.remove(downloadId);
                                    preferences.edit().remove(url).commit();
                                }
                            }
                        } else if (status == DownloadManager.STATUS_FAILED) {
                            downloadManager.remove(downloadId);
                            preferences.edit().remove(url).commit();
                        }
                    }
                } catch (Exception e) {
                    // The error is only logged, so any query failure falls through to return null.
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        // The cursor is closed on every path, including the early return of the
                        // installer Uri.
                        cursor.close();
                    }
                }
            }
        }
        return null;
    }
}
