/*
 * Downloads one URL to a local file and reports its state and byte progress to weakly held
 * observers. The OkHttp callback methods drive everything: onFailure and onResponse call
 * refreshState and refreshProgress, and setCall stores the call that cancel stops. Bytes are
 * written to a sibling file ending in _download, which is renamed to the final path only after the
 * whole body has been read. Each terminal state (OK, CANCEL or ERROR) unregisters the tag from
 * DownloadManager and drops all observers. A successful download also announces the finished Track
 * or ClassInfoBean through MediaDownloadOkObservable.
 */
package com.elrotro.mgarden.utils.netutils;

import com.elrotro.mgarden.data.ClassInfoBean;
import com.elrotro.mgarden.utils.Md5Utils;
import com.elrotro.mgarden.utils.ad.ZipUtils;
import com.elrotro.mgarden.utils.platform.Track;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.LinkedList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

public class DownloadObservable implements Callback {
    /**
     * The constructor overwrites this default. The tag picks which observers get callbacks and
     * tells DownloadManager which download finished.
     */
    private String tag = "NIX";
    private String uri;
    private Object data;
    private Call call;
    private String fileSavePath;
    private String fileSavePathDownload;
    /**
     * Entries are weak, so an observer that is never removed can still be collected. Cleared
     * entries are skipped and stay in the list until a terminal state clears it.
     */
    private LinkedList<WeakReference<DownloadObserver>> observers = new LinkedList<>();
    private int state = DownloadObserver.DOWNLOAD_STATE_PREPARE;
    /**
     * The last reported values, kept so that addObserver can replay them to an observer that joins
     * mid-download.
     */
    private long progress;
    private long total;

    public DownloadObservable(String tag, Object data, String uri, String fileSavePath) {
        this.tag = tag;
        this.data = data;
        this.uri = uri;
        this.fileSavePath = fileSavePath;
        // Until the rename succeeds, a partial download never sits at fileSavePath.
        this.fileSavePathDownload = fileSavePath + "_download";
    }

    public void setCall(Call call) {
        this.call = call;
    }

    public String getTag() {
        return tag;
    }

    /**
     * The new observer immediately gets the current state and progress. Unlike refreshState and
     * refreshProgress, this replay does not check the observer's tag.
     */
    public synchronized void addObserver(DownloadObserver observer) {
        if (observer != null) {
            observers.add(new WeakReference<DownloadObserver>(observer));
            observer.onState(state);
            observer.onProgress(progress, total);
        }
    }

    /**
     * Matching uses equals on the live referent. Entries whose referent has been collected never
     * match.
     */
    public synchronized void removeObserver(DownloadObserver observer) {
        if (observer != null) {
            WeakReference<DownloadObserver> target = null;
            for (WeakReference<DownloadObserver> item : observers) {
                DownloadObserver temp = item.get();
                if (temp != null && temp.equals(observer)) {
                    target = item;
                    break;
                }
            }
            if (target != null) {
                observers.remove(target);
            }
        }
    }

    public Request buildRequest() {
        Request.Builder builder = new Request.Builder()
                .tag(Md5Utils.md5Hex(uri)).get()
                .url(uri);
        File downloadFile = new File(fileSavePathDownload);
        if (downloadFile.exists()) {
            builder.addHeader("Range", "bytes=" + downloadFile.length() + "-");
        }
        return new Request.Builder().get().url(uri).build();
    }

    @Override
    public void onFailure(Call call, IOException e) {
        refreshState(DownloadObserver.DOWNLOAD_STATE_ERROR);
    }

    /**
     * Synchronized with addObserver and removeObserver, so the observer list is not changed while
     * it is being iterated.
     */
    private synchronized void refreshState(int state) {
        this.state = state;
        if (DownloadObserver.DOWNLOAD_STATE_CANCEL == state || DownloadObserver.DOWNLOAD_STATE_ERROR == state) {
            // CANCEL and ERROR delete the partial _download file, so a later attempt starts from
            // zero bytes.
            ZipUtils.deleteRecursively(new File(fileSavePathDownload));
        }
        for (WeakReference<DownloadObserver> item : observers) {
            DownloadObserver observer = item.get();
            if (observer != null && tag.equals(observer.getTag())) {
                observer.onState(state);
            }
        }
        // After a terminal state no observer hears of this object again, because the list is
        // emptied here.
        if (state == DownloadObserver.DOWNLOAD_STATE_OK || state == DownloadObserver.DOWNLOAD_STATE_CANCEL || state == DownloadObserver.DOWNLOAD_STATE_ERROR) {
            DownloadManager.getInstance().finish(tag);
            observers.clear();
        }
        // On success the data object gets fileSavePath as its local path before it is broadcast.
        // Data of any other type is not broadcast.
        if (state == DownloadObserver.DOWNLOAD_STATE_OK) {
            if (data != null && data instanceof Track) {
                ((Track) data).setLocalFilePath(fileSavePath);
                MediaDownloadOkObservable.getInstance().notifyObservers(data);
            }
            if (data != null && data instanceof ClassInfoBean) {
                ((ClassInfoBean) data).setLocalSavePath(fileSavePath);
                MediaDownloadOkObservable.getInstance().notifyObservers(data);
            }
        }
    }

    /**
     * Stores the values first so that late observers get the latest numbers, then notifies only
     * the observers whose tag matches.
     */
    private synchronized void refreshProgress(long progress, long total) {
        this.progress = progress;
        this.total = total;
        for (WeakReference<DownloadObserver> item : observers) {
            DownloadObserver observer = item.get();
            if (observer != null && tag.equals(observer.getTag())) {
                observer.onProgress(progress, total);
            }
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        try {
            if (response.isSuccessful()) {
                refreshState(DownloadObserver.DOWNLOAD_STATE_DOWNLOAD);
                File downloadFile = new File(fileSavePathDownload);
                long startsPoint = 0;
                // A resume is assumed only when the server advertises byte ranges and sends
                // Content-Range. Counting then starts at the partial file's length. Example: with
                // 1000 bytes already on disk and a Content-Length of 4000, total becomes 5000 and
                // the first progress report is (1000, 5000).
                if ("bytes".equalsIgnoreCase(response.header("Accept-Ranges")) && response.header("Content-Range") != null) {
                    startsPoint = downloadFile.length();
                }
                BufferedSource source = Okio.buffer(Okio.source(response.body().byteStream()));
                long total;
                try {
                    total = Long.parseLong(response.header("Content-Length"));
                } catch (Exception e) {
                    // Without a usable Content-Length, available() gives only what is readable
                    // without blocking, so total may be small or 0. At 0, no progress is reported
                    // at all.
                    total = source.inputStream().available();
                }
                total += startsPoint;
                BufferedSink sink = null;
                try {
                    if (!downloadFile.exists()) {
                        downloadFile.getParentFile().mkdirs();
                    }
                    // A nonzero start point opens the file in append mode. Otherwise any old
                    // partial file is truncated.
                    sink = Okio.buffer(Okio.sink(new FileOutputStream(downloadFile, startsPoint != 0)));
                    if (total > 0) {
                        refreshProgress(startsPoint, total);
                    }
                    long time = System.currentTimeMillis();
                    // Reads up to 8 KiB at a time into the sink's buffer. emitCompleteSegments
                    // writes the full segments to the file, so memory use stays bounded.
                    for (long readBytes; (readBytes = source.read(sink.buffer(), 8 * 1024)) != -1; ) {
                        sink.emitCompleteSegments();
                        startsPoint += readBytes;
                        // Progress is reported at most once every 25 ms, so observers are not
                        // flooded.
                        if (total > 0 && (System.currentTimeMillis() - time >= 25)) {
                            time = System.currentTimeMillis();
                            refreshProgress(startsPoint, total);
                        }
                    }
                    sink.flush();
                    // Both streams are closed and nulled before the rename, so the file is
                    // complete and the finally block does not close them again.
                    try {
                        if (source != null) {
                            source.close();
                            source = null;
                        }
                    } catch (Exception ignored) {
                    }
                    try {
                        if (sink != null) {
                            sink.close();
                            sink = null;
                        }
                    } catch (Exception ignored) {
                    }
                    // The rename result alone decides OK or ERROR. ERROR also deletes the
                    // _download file.
                    if (new File(fileSavePathDownload).renameTo(new File(fileSavePath))) {
                        refreshState(DownloadObserver.DOWNLOAD_STATE_OK);
                    } else {
                        refreshState(DownloadObserver.DOWNLOAD_STATE_ERROR);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    refreshState(DownloadObserver.DOWNLOAD_STATE_ERROR);
                } finally {
                    try {
                        if (source != null) {
                            source.close();
                        }
                    } catch (Exception ignored) {
                    }
                    try {
                        if (sink != null) {
                            sink.close();
                        }
                    } catch (Exception ignored) {
                    }
                }
            } else {
                refreshState(DownloadObserver.DOWNLOAD_STATE_ERROR);
            }
        } finally {
            // The response is closed on every path, including unsuccessful status codes.
            try {
                response.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * This only cancels the stored call and does not change state itself. It does nothing before
     * setCall has been called.
     */
    public void cancel() {
        try {
            if (call != null) {
                call.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
