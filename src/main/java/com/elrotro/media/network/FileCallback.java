/*
 * OkHttp callback that streams a response body to a file on the calling thread and reports
 * progress and status to an IDownload by posting messages to a handler on the main looper.
 * onResponse posts DOWNLOADING, writes the body (appending when the response carries
 * Content-Range), calls download.onAsyncSucceed with the file, then posts STATUS_SUCCEED. Any
 * exception there, an unsuccessful response or a network failure instead restores the download's
 * begin status, and onDownloadFinish is called on each of these endings.
 */
package com.elrotro.media.network;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 异步回调处理
 */

public class FileCallback implements Callback {
    /**
     * Message codes shared by the update methods and the handler.
     */
    static final int H_MSG_WHAT_PROGRESS = 1;
    static final int H_MSG_WHAT_NOTIFY_STATUS = 2;
    static final int BUFFER_SIZE = 2048;
    OnDownloadFinish onDownloadFinish;

    public void setOnDownloadFinish(OnDownloadFinish onDownloadFinish) {
        this.onDownloadFinish = onDownloadFinish;
    }

    /**
     * One handler for all callbacks, so every notify call on an IDownload runs on the main thread;
     * msg.obj carries the target.
     */
    static final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (H_MSG_WHAT_PROGRESS == msg.what) {
                IDownload view = (IDownload) msg.obj;
                view.notifyProgress(msg.arg1, msg.arg2);
            } else if (H_MSG_WHAT_NOTIFY_STATUS == msg.what) {
                IDownload view = (IDownload) msg.obj;
                view.notifyStatus(msg.arg1);
            }
        }
    };
    private String saveFilePath;
    private IDownload download;

    public FileCallback(String saveFilePath, IDownload download) {
        this.saveFilePath = saveFilePath;
        this.download = download;
    }

    /**
     * Time of the last posted progress update, kept per callback.
     */
    private long lastTime;

    @Override
    public void onFailure(Call call, IOException e) {
        if (onDownloadFinish != null) {
            onDownloadFinish.onFinish(download);
        }
        updateStatus(download.getBeginStatus());
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // Posted before checking the response, so an unsuccessful response briefly shows
        // DOWNLOADING before the begin status.
        updateStatus(IDownload.STATUS_DOWNLOADING);
        if (response.isSuccessful()) {
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                File file = new File(saveFilePath);
                int currentLength = 0;
                // With Content-Range the body holds only the rest of the file: a 1000-byte
                // existing file and a contentLength of 4000 give totalLength 5000, progress
                // starting at 1000, and the file opened for append.
                boolean range = !TextUtils.isEmpty(response.header("Content-Range"));
                if (range) {
                    //断点续传
                    if (file.exists()) {
                        currentLength = (int) file.length();
                    }
                }
                // OkHttp reports -1 when the length is unknown, which leaves totalLength one below
                // the resumed length.
                long totalLength = response.body().contentLength();
                totalLength = totalLength + currentLength;
                // Without a range the existing file is truncated and rewritten from the start.
                fos = new FileOutputStream(file, range);
                is = response.body().byteStream();
                byte[] buffer = new byte[BUFFER_SIZE];
                int len;
                while (-1 != (len = is.read(buffer))) {
                    fos.write(buffer, 0, len);
                    currentLength += len;
                    // throttle progress updates to about one per 16 ms
                    if (System.currentTimeMillis() - lastTime < 16) {
                        // Skipped chunks are still counted in currentLength.
                        continue;
                    }
                    updateProgress((int) totalLength, currentLength);
                    lastTime = System.currentTimeMillis();
                }
                fos.flush();
                // Unthrottled final update so views always receive the full byte count.
                updateProgress((int) totalLength, currentLength);
                if (download != null) {
                    // Runs before SUCCEED is posted, so views refreshed on success see the updated
                    // track.
                    download.onAsyncSucceed(handler, file);
                }
                updateStatus(IDownload.STATUS_SUCCEED);
            } catch (Exception e) {
                // Failures in writing or in onAsyncSucceed take the same path as a network
                // failure.
                onFailure(call, new IOException(e.getCause()));
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                    }
                }
            }
        } else {
            if (onDownloadFinish != null) {
                onDownloadFinish.onFinish(download);
            }
            updateStatus(download.getBeginStatus());
        }
    }

    public void updateProgress(int max, int progress) {
        if (download != null) {
            Message msg = Message.obtain();
            msg.what = FileCallback.H_MSG_WHAT_PROGRESS;
            msg.arg1 = max;
            msg.arg2 = progress;
            msg.obj = download;
            handler.sendMessageDelayed(msg, 0);
        }
    }

    public void updateStatus(int status) {
        if (download != null) {
            // Only success or finish triggers onFinish here; failure paths call it directly.
            if (status == IDownload.STATUS_SUCCEED || status == IDownload.STATUS_FINISH) {
                if (onDownloadFinish != null) {
                    onDownloadFinish.onFinish(download);
                }
            }
            Message msg = Message.obtain();
            msg.what = FileCallback.H_MSG_WHAT_NOTIFY_STATUS;
            msg.arg1 = status;
            msg.obj = download;
            handler.sendMessageDelayed(msg, 0);
        }
    }
}
