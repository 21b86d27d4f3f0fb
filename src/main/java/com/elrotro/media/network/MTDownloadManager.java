/*
 * Runs file downloads through one shared OkHttp client and tracks each in-flight download by tag
 * in three synchronized maps: the call, the IDownload and its FileCallback. putDownload fills all
 * three and enqueues the request, while cancelByTag, removeByTag, cancelAll and onFinish clear
 * them. A partial wake lock is taken when a download is added and released once no calls remain.
 */
package com.elrotro.media.network;

import android.content.Context;
import android.os.PowerManager;
import android.text.TextUtils;

import com.elrotro.media.utils.MD5Utils;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.ConnectionPool;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class MTDownloadManager implements OnDownloadFinish{

    /**
     * Keyed by the download's tag; presence here is what isDownloading, find and putDownload's
     * duplicate check test.
     */
    static final Map<Object, Call> calls = Collections.synchronizedMap(new HashMap<Object, Call>());
    public static final Map<Object, IDownload> D = Collections.synchronizedMap(new HashMap<Object, IDownload>());
    static final Map<Object, FileCallback> callbacks = Collections.synchronizedMap(new HashMap<Object, FileCallback>());
    /**
     * Ends with a file separator, so a file name can be appended directly.
     */
    static String saveFileParentPath;
    private static Context context;
    /**
     * The single-thread executor makes enqueued calls run one after another, and the pool keeps at
     * most one idle connection for one minute.
     */
    static final OkHttpClient downloadHttpClient = new OkHttpClient.Builder()
    .dispatcher(new Dispatcher(Executors.newSingleThreadExecutor()))
    .connectionPool(new ConnectionPool(1,1, TimeUnit.MINUTES))
    .build();



    private MTDownloadManager(Context context) {
        MTDownloadManager.context = context;
        if(TextUtils.isEmpty(saveFileParentPath)){
            saveFileParentPath = context.getExternalFilesDir("storyDownload")
                            .getAbsolutePath()+ File.separator;
            new File(saveFileParentPath).mkdirs();
        }
    }

    public static Context context() {
        return MTDownloadManager.context;
    }

    static MTDownloadManager instance;

    public static MTDownloadManager getInstance(Context context) {
        // The context from the first call is kept; later calls return the same instance and ignore
        // their argument.
        if (instance == null) {
            synchronized (MTDownloadManager.class) {
                instance = new MTDownloadManager(context);
            }
        }
        return instance;
    }

    public IDownload putDownload(IDownload download) {
        if (downloadHttpClient == null) {
            return null;
        } else if (calls.containsKey(download.getTag())) {
            return D.get(download.getTag());
        }
        try {
            // The file name is the MD5 of the URL, so the same URL always maps to the same path.
            String fileName = MD5Utils.MD5(download.getUrl());
            String saveFilePath = saveFileParentPath+ fileName;
            FileCallback callback = new FileCallback(saveFilePath, download);
            callback.setOnDownloadFinish(this);
            Request request = new Request.Builder().tag(download.getTag()).get().url(download.getUrl()).build();
            Call call = downloadHttpClient.newCall(request);
            callback.updateStatus(IDownload.STATUS_PREPARE);
            calls.put(request.tag(), call);
            call.enqueue(callback);
            D.put(request.tag(), download);
            callbacks.put(request.tag(), callback);
            beginWakeLock(context);
            return download;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    PowerManager.WakeLock mWakeLock;

    /**
     * Does nothing until beginWakeLock has created the lock, so calls before the first download
     * only skip.
     */
    private void stayAwake(boolean awake) {
        if (mWakeLock == null) {
            return;
        }
        if (awake && !mWakeLock.isHeld()) {
            mWakeLock.acquire();
        } else if (!awake && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
    }

    private void beginWakeLock(Context context) {
        if (mWakeLock == null) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, MTDownloadManager.class.getName());
            // Not reference counted, so a single release frees the lock however many times acquire
            // ran.
            mWakeLock.setReferenceCounted(false);
            mWakeLock.acquire();
        } else if(!mWakeLock.isHeld()) {
            mWakeLock.acquire();
        }
    }

    public void cancelByTag(Object tag) {
        if (calls.containsKey(tag)) {
            Call c = calls.remove(tag);
            c.cancel();
            D.remove(tag);
            FileCallback callback = callbacks.remove(tag);
            // Unlike removeByTag, this path pushes STATUS_FINISH through the callback.
            callback.updateStatus(IDownload.STATUS_FINISH);
        }
        // Releases the wake lock once the last tracked call is gone.
        stayAwake(!calls.isEmpty());
    }

    public void removeByTag(Object tag) {
        if (calls.containsKey(tag)) {
            Call c = calls.remove(tag);
            c.cancel();
            D.remove(tag);
            callbacks.remove(tag);
        }
        stayAwake(!calls.isEmpty());
    }
    
    public void cancelAll() {
        // iterate over a copy, the loop removes entries from the map
        Set<Object> keys = new HashSet<>(calls.keySet());
        for (Object k : keys) {
            Call c = calls.remove(k);
            c.cancel();
            D.remove(k);
            FileCallback callback = callbacks.remove(k);
            callback.updateStatus(IDownload.STATUS_FINISH);
        }
        stayAwake(!calls.isEmpty());
    }

    public boolean isDownloading(Object tag) {
        if (tag == null) {
            return false;
        }
        return calls.containsKey(tag);
    }

    public IDownload find(Object tag) {
        if (calls.containsKey(tag)) {
            return D.get(tag);
        }
        return null;
    }

    @Override
    public void onFinish(IDownload download) {
        // Registered on each FileCallback in putDownload; removes the finished download's entries
        // without a further status update.
        if(download!=null){
            this.removeByTag(download.getTag());
        }
    }
}
