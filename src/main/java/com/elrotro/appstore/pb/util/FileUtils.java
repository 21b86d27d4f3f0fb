/*
 * Provides stream copying, zip extraction, recursive deletion and a JSON response cache kept in
 * the app cache directory. unzip sends every entry path through entryFile, which rejects paths
 * that resolve outside the target directory before anything is written. saveCache writes a
 * response bean as UTF-8 JSON to a file named by the cache key, loadCache reads that same path
 * back, and loadCacheAsync runs loadCache on a pool thread and hands the result to the main
 * thread. The executor, main-thread handler, Gson instance and buffer size are shared static
 * state.
 */
package com.elrotro.appstore.pb.util;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.google.common.io.ByteSource;
import com.google.common.io.Closeables;
import com.google.common.io.Files;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.gson.Gson;
import com.elrotro.appstore.app.AppContext;
import com.elrotro.appstore.pb.bean.BaseResponseBean;
import com.orhanobut.logger.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 文件操作工具类
 */
public class FileUtils {
    /**
     * Wraps the AsyncTask thread pool so that submit returns a ListenableFuture; the cast relies
     * on THREAD_POOL_EXECUTOR being an ExecutorService.
     */
    static ListeningExecutorService executor = MoreExecutors.listeningDecorator(
            (ExecutorService) AsyncTask.THREAD_POOL_EXECUTOR);
    /**
     * Bound to the main looper, so anything posted here runs on the UI thread.
     */
    static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Chunk size used by copyStream only; unzip uses its own 1024-byte buffers.
     */
    static int bufferSize = 2048;
    private static Gson gson = new Gson();

    /**
     * Only static members, so no instances.
     */
    private FileUtils() {

    }

    /**
     * 不抛异常的close
     */
    public static void closeQuietly(Closeable closeable) {
        // A null argument is ignored, and any Throwable from close is swallowed, errors included.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable ignore) {
            }
        }
    }

    public static void closeQuietly(Cursor cursor) {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Throwable ignore) {
            }
        }
    }

    /**
     * Truncates or creates dst and copies src into it chunk by chunk; src stays open and belongs
     * to the caller.
     */
    public static void copyStream(InputStream src, File dst) throws IOException {
        byte[] bytes = new byte[bufferSize];
        int length;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(dst);

            while (!(-1 == (length = src.read(bytes)))) {
                fos.write(bytes, 0, length);
            }
            fos.flush();
        } finally {
            // With true, an IOException from close is logged and swallowed, so a read or write
            // failure is the one that propagates.
            Closeables.close(fos, true);
        }
    }

    /**
     * 解压
     */
    public static final boolean unzip(File zipFile, File targetDir) {
        // Returns true only if every entry was extracted; any IOException, including an entry that
        // points outside targetDir, is logged and gives false, and files already written stay on
        // disk.
        InputStream in = null;
        ZipFile zip = null;
        try {
            zip = new ZipFile(zipFile);
            Enumeration entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                if (entry.isDirectory()) {
                    //create directory entry
                    File entryDir = entryFile(targetDir, new File(targetDir, entry.getName()));
                    // An existing directory is accepted; otherwise mkdirs must succeed, e.g. entry
                    // "res/" becomes targetDir/res.
                    if (!(entryDir.exists() && entryDir.isDirectory()) &&
                            !(entryDir.mkdirs())) {
                        throw new IOException("创建目录失败！");
                    }
                    continue;
                }
                File dstFile = entryFile(targetDir, new File(targetDir.getPath() + File.separator + entry.getName()));
                in = new BufferedInputStream(zip.getInputStream(entry));
                File dstDir = dstFile.getParentFile();
                //建立文件夹目录
                if (dstDir != null && !dstDir.exists() && !dstDir.mkdirs()) {
                    throw new IOException("创建目录失败！");
                }
                BufferedOutputStream out = null;
                try {
                    out = new BufferedOutputStream(new FileOutputStream(dstFile), 1024);
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = in.read(buffer, 0, 1024)) != -1) {
                        out.write(buffer, 0, len);
                    }
                    out.flush();
                } finally {
                    // Both streams are closed after each entry, so open handles do not pile up
                    // across a large archive.
                    FileUtils.closeQuietly(out);
                    FileUtils.closeQuietly(in);
                }
            }
            return true;
        } catch (IOException e) {
            Logger.i("解压%s失败：%s", zipFile.getAbsolutePath(), e.getMessage());
            return false;
        } finally {
            // Runs on success and on failure; a close error is only printed and does not change
            // the result.
            if (zip != null) {
                try {
                    zip.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 确认解压出的文件位于目标目录之内
     */
    private static File entryFile(File targetDir, File file) throws IOException {
        // Canonical paths resolve ".." and symlinks. With targetDir /data/x, the entry "../y"
        // resolves to /data/y, which fails the prefix test and throws.
        String base = targetDir.getCanonicalPath();
        String path = file.getCanonicalPath();
        // The trailing separator stops a sibling such as /data/xy from passing as inside /data/x.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        if (!path.equals(base) && !path.startsWith(prefix)) {
            throw new IOException("解压路径超出目标目录：" + file.getPath());
        }
        return file;
    }

    /**
     * 递归删除文件以及目录
     *
     * @param fileOrDirectory 文件或者目录
     * @return 删除是否成功
     */
    public static boolean deleteRecursively(File fileOrDirectory) {
        // A null or missing path gives false.
        if (null == fileOrDirectory || !fileOrDirectory.exists()) {
            return false;
        }
        if (fileOrDirectory.isDirectory()) {
            // Children go first because deleting a non-empty directory fails; their results are
            // ignored, so only the final delete decides the return value.
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursively(child);
            }
        }
        return fileOrDirectory.delete();
    }

    public static <E> E loadCache(String cacheKey, Class<E> clazz) throws IOException {
        // The path must match the one built in saveCache; a missing file makes read throw an
        // IOException.
        ByteSource byteSource = Files.asByteSource(new File(AppContext.instance.getCacheDir().getAbsolutePath()+File.separator+cacheKey));
        String json = byteSource.asCharSource(Charset.forName("utf-8")).read();
        return gson.fromJson(json, clazz);
    }

    /**
     * Writes only when getResult() is 1 and overwrites any earlier file under the key; every
     * exception, including one from a null bean, is printed and swallowed.
     */
    public static void saveCache(String cacheKey, BaseResponseBean e) {
        try {
            if (1 == e.getResult()) {
                Files.write(gson.toJson(e).getBytes(Charset.forName("utf-8")), new File(AppContext.instance.getCacheDir().getAbsolutePath()+File.separator+cacheKey));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static <E> ListenableFuture<E> loadCacheAsync(final String cacheKey, final Class<E> clazz, final FutureCallback<E> callback) {
        ListenableFuture<E> loadFromCacheFuture = executor.submit(new Callable<E>() {
            @Override
            public E call() throws Exception {
                return FileUtils.loadCache(cacheKey, clazz);
            }
        });

        // The direct executor runs this listener on whichever thread completes the future, and the
        // listener then posts both outcomes to the main thread.
        Futures.addCallback(loadFromCacheFuture, new FutureCallback<E>() {
            @Override
            public void onSuccess(final E o) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(o);
                    }
                });
            }

            @Override
            public void onFailure(final Throwable e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(e);
                    }
                });
            }
        }, MoreExecutors.directExecutor());
        // The caller gets the future back so it can cancel it; cancellation reaches onFailure as a
        // CancellationException.
        return loadFromCacheFuture;
    }


}
