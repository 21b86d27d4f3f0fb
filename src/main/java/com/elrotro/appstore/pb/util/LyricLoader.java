/*
 * Fetches a lyric file for a URL, reusing a copy cached under the app's external "Lyric" directory
 * when one exists and otherwise downloading it through a one-thread OkHttp client. getLyric checks
 * the directory, registers the caller as a weakly held listener, and either reports the cached
 * file at once or hands off to downloadLyric, which runs on the client's dispatcher thread. The
 * download is decoded as GB2312, written as UTF-8 into a "_temp" file, and renamed to the final
 * cache name, so the cached name appears only after a full write. Outcomes go to every registered
 * listener that is still alive.
 */
package com.elrotro.appstore.pb.util;

import android.content.Context;
import android.text.TextUtils;

import com.elrotro.appstore.app.AppContext;
import com.elrotro.media.utils.MD5Utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.Util;

public class LyricLoader {

    private static LyricLoader instance;
    /**
     * The dispatcher's pool has one core and one maximum thread over an unbounded queue, so
     * downloads run one at a time in submission order; the idle thread is kept for 60 seconds and
     * is created as non-daemon.
     */
    private static OkHttpClient client =
            new OkHttpClient.Builder()
                    .dispatcher(new Dispatcher(new ThreadPoolExecutor(1, 1, 60L, TimeUnit.SECONDS,
                            new LinkedBlockingQueue<Runnable>(), Util.threadFactory("OkHttp Dispatcher", false))))
                    .build();

    /**
     * Only getLyric uses this context; downloadLyric resolves the directory through
     * AppContext.context instead.
     */
    private Context context;

    /**
     * Listeners are held weakly, so one no longer referenced elsewhere is skipped rather than kept
     * alive. WeakReference compares by identity, so a listener added twice gets two entries and
     * each callback twice.
     */
    private final Set<WeakReference<LyricListener>> listeners =
            Collections.synchronizedSet(new HashSet<WeakReference<LyricListener>>());

    private LyricLoader(Context context) {
        this.context = context;
    }

    /**
     * 标准单例
     */
    public static synchronized LyricLoader getInstance(Context context) {
        // Only the first call's context is kept; later calls return the same instance whatever
        // context they pass.
        if (instance == null) {
            synchronized (LyricLoader.class) {
                instance = new LyricLoader(context);
            }
        }

        return instance;
    }

    /**
     * A network failure is reported only to the listener passed in. Every other outcome (rename
     * result, exception, non-success status) goes to all registered listeners, which include this
     * one when getLyric added it.
     */
    void downloadLyric(final String url, final LyricListener listener) {
        final Request request = new Request.Builder().url(url).get().build();
        Call call = client.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (listener != null) {
                    listener.onLyricError(e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    BufferedReader reader = null;
                    BufferedWriter writer = null;
                    try {
                        // The cache name is MD5Utils.MD5(url) inside the Lyric directory, the same
                        // name getLyric checks, so each URL maps to one file.
                        File file = new File(AppContext.context.getExternalFilesDir("Lyric").getAbsolutePath()
                                + File.separator + MD5Utils.MD5(url));
                        File fileGB2312 = new File(AppContext.context.getExternalFilesDir("Lyric").getAbsolutePath()
                                + File.separator + MD5Utils.MD5(url) + "_temp");
                        // readLine strips "\n", "\r" or "\r\n" terminators and each line is
                        // written back with "\n", so "a\r\nb" becomes "a\nb\n"; text decoded as
                        // GB2312 is re-encoded as UTF-8.
                        reader = new BufferedReader(new InputStreamReader(response.body().byteStream(), "gb2312"));
                        String s;
                        writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileGB2312), "UTF-8"));

                        while ((s = reader.readLine()) != null) {
                            writer.write(s + "\n");
                        }
                        writer.flush();
                        // Writing under the temp name first means the final name exists only once
                        // the content is complete; if renameTo returns false, listeners get
                        // "rename fail!" and the temp file remains.
                        if (fileGB2312.renameTo(file)) {
                            for (WeakReference<LyricListener> reference : listeners) {
                                if (reference.get() != null) {
                                    reference.get().onLyricLoaded(file);
                                }
                            }
                        } else {
                            for (WeakReference<LyricListener> reference : listeners) {
                                if (reference.get() != null) {
                                    reference.get().onLyricError(new Exception("rename fail!"));
                                }
                            }

                        }
                    } catch (Exception e) {
                        for (WeakReference<LyricListener> reference : listeners) {
                            if (reference.get() != null) {
                                reference.get().onLyricError(e);
                            }
                        }
                    } finally {
                        // Closing the reader also closes the response body's byte stream that it
                        // wraps.
                        FileUtils.closeQuietly(reader);
                        FileUtils.closeQuietly(writer);
                    }
                } else {
                    // The error message carries the status code, e.g. "response code 404".
                    response.close();
                    for (WeakReference<LyricListener> reference : listeners) {
                        if (reference.get() != null) {
                            reference.get().onLyricError(new Exception("response code " + response.code()));
                        }
                    }
                }
            }
        });
    }

    /**
     * Removes only the first entry whose referent equals the listener; a listener that getLyric
     * added twice keeps its second entry.
     */
    public void removeListener(LyricListener listener) {
        if (listener != null) {
            WeakReference<LyricListener> weakReference = null;
            for (WeakReference<LyricListener> reference : listeners) {
                LyricListener lyricListener = reference.get();
                if (lyricListener != null && listener.equals(lyricListener)) {
                    weakReference = reference;
                    break;
                }
            }
            if (weakReference != null) {
                listeners.remove(weakReference);
            }
        }
    }

    /**
     * Synchronized on this loader, so concurrent calls check the cache and register one at a time;
     * a download continues asynchronously after the method returns.
     */
    public synchronized void getLyric(String url, LyricListener listener) {
        if (context.getExternalFilesDir("Lyric") != null) {
            File saveDir = new File(context.getExternalFilesDir("Lyric").getAbsolutePath() + File.separator);
            if (!saveDir.exists()) {
                // The caller's listener has not been added yet at this point, so only previously
                // registered listeners hear this error.
                if (!saveDir.mkdirs()) {
                    // 创建文件夹失败
                    for (WeakReference<LyricListener> reference : listeners) {
                        if (reference.get() != null) {
                            reference.get().onLyricError(new Exception("create save dir error"));
                        }
                    }
                    return;
                }
            }
            File file = new File(context.getExternalFilesDir("Lyric").getAbsolutePath() + File.separator
                    + MD5Utils.MD5(url));
            // Registration comes before the cache check, so the caller also receives the immediate
            // result below.
            if (listener != null) {
                listeners.add(new WeakReference<>(listener));
            }
            // A cache hit notifies every registered listener, not just the caller, and makes no
            // network request.
            if (file.exists()) {
                for (WeakReference<LyricListener> reference : listeners) {
                    if (reference.get() != null) {
                        reference.get().onLyricLoaded(file);
                    }
                }
            } else if (!TextUtils.isEmpty(url)) {
                downloadLyric(url, listener);
            } else {
                // 链接为空
                for (WeakReference<LyricListener> reference : listeners) {
                    if (reference.get() != null) {
                        reference.get().onLyricError(new Exception("url is null"));
                    }
                }
            }
        } else {
            // getExternalFilesDir returns null when external storage is unavailable; the caller's
            // listener is not registered on this path, so only earlier listeners are told.
            for (WeakReference<LyricListener> reference : listeners) {
                if (reference.get() != null) {
                    reference.get().onLyricError(new Exception("create save dir error"));
                }
            }
        }
    }

    /**
     * For a download, callbacks arrive on the OkHttp dispatcher thread; cache hits and setup
     * errors arrive on the thread that called getLyric.
     */
    public interface LyricListener {
        void onLyricLoaded(File file);
        void onLyricError(Exception e);
    }
}
