/*
 * Static file and stream helpers: quiet closing, copying a stream to a file, zip extraction kept
 * inside a target directory, recursive delete, directory creation with a status code, and
 * asynchronous loading of a JSON cache file. loadCacheAsync reads and parses on EXECUTOR, a
 * listening wrapper over BackgroundTask.EXECUTOR, then posts the outcome to the main thread
 * through MAIN_HANDLER. unzip checks every entry's path with ensureInsideDir before writing, and
 * releases its streams with closeQuietly.
 */
package com.elrotro.mgarden.utils;

import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.common.io.ByteSource;
import com.google.common.io.Closeables;
import com.google.common.io.Files;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.gson.Gson;
import com.elrotro.mgarden.MGardenApplication;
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
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class IOUtils2 {
    private static final String TAG = "IOUtils";
    /**
     * The listening decorator makes submit return a ListenableFuture, which loadCacheAsync needs
     * so it can attach a callback.
     */
    static ListeningExecutorService EXECUTOR = MoreExecutors
            .listeningDecorator(BackgroundTask.EXECUTOR);
    /**
     * Bound to the main looper, so every Runnable posted here runs on the UI thread whichever
     * thread posts it.
     */
    static Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private IOUtils2() {
    }

    /**
     * Catches Throwable, not just IOException, so even errors thrown by close are discarded.
     */
    public static void closeQuietly(final Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (final Throwable t) {

            }
        }
    }

    public static void closeQuietly(final Cursor cursor) {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Throwable e) {
                // ignore
            }
        }
    }

    /**
     * Not final: copyToFile reads the current value each time it allocates its buffer.
     */
    static int BUFFER_SIZE = 2048;

    /**
     * Creates or truncates the file and copies until end of stream; the input stream is left open
     * for the caller to close.
     */
    public static void copyToFile(final InputStream in, final File file) throws IOException {
        FileOutputStream os = null;
        try {
            final byte[] buffer = new byte[BUFFER_SIZE];

            os = new FileOutputStream(file);

            int len;
            while (true) {
                len = in.read(buffer);
                if (-1 == len) {
                    break;
                }
                os.write(buffer, 0, len);
            }
            os.flush();
        } finally {
            // With swallow set to true an IOException from closing is logged, not thrown, so it
            // cannot replace an exception from the copy loop.
            Closeables.close(os, true);
        }
    }

    /**
     * 对zip文件进行解压缩
     *
     * @param zipFile 解压缩文件
     * @param destDir 压缩的目标地址，如：D:\\测试 或 /mnt/d/测试
     * @return 解压是否成功
     */
    @SuppressWarnings("rawtypes")
    public static final boolean unzip(File zipFile, File destDir) {
        // Returns false instead of throwing when any IOException occurs, including an entry whose
        // path leaves destDir. Files extracted before the failure stay on disk. Exceptions that
        // are not IOExceptions still propagate.
        ZipFile zip = null;
        try {
            zip = new ZipFile(zipFile);
            for (Enumeration<?> entries = zip.entries(); entries.hasMoreElements();) {
                ZipEntry entry = (ZipEntry) entries.nextElement();

                if (entry.isDirectory()) {
                    try {
                        File f = new File(destDir, entry.getName());
                        // The check comes before mkdirs, so a directory entry such as "../x" fails
                        // without creating anything outside destDir.
                        ensureInsideDir(destDir, f);
                        if (!(f.exists() && f.isDirectory())) {
                            if (!f.mkdirs()) {
                                throw new IOException("创建目录失败！");
                            }
                        }
                    } catch (IOException e) {
                        throw e;
                    }
                } else {
                    BufferedInputStream bis = null;
                    BufferedOutputStream bos = null;
                    try {
                        bis = new BufferedInputStream(zip.getInputStream(entry));
                        File file = new File(destDir.getPath() + File.separator + entry.getName());
                        // Example: destDir /data/out and entry "../evil/a" resolve to
                        // /data/evil/a, which is outside, so the entry throws before any file is
                        // opened.
                        ensureInsideDir(destDir, file);
                        // 确保文件所在的目录存在
                        File parent = file.getParentFile();
                        // A file entry may come before any entry for its directory, so missing
                        // parents are created here.
                        if (parent != null && (!parent.exists())) {
                            if (!parent.mkdirs()) {
                                throw new IOException("创建目录失败！");
                            }
                        }

                        try {
                            bos = new BufferedOutputStream(new FileOutputStream(file), 1024);
                            byte[] readContent = new byte[1024];
                            int readCount = 0;
                            while ((readCount = bis.read(readContent, 0, 1024)) != -1) {
                                bos.write(readContent, 0, readCount);
                            }
                            bos.flush();
                        } catch (IOException e) {
                            throw e;
                        }
                    } catch (IOException e) {
                        throw e;
                    } finally {
                        IOUtils2.closeQuietly(bos);
                        IOUtils2.closeQuietly(bis);
                    }
                }
            }
            // Reached only after every entry has been written.
            return true;
        } catch (final IOException e) {
            Logger.i("解压%s失败：%s", zipFile.getAbsolutePath(), e.getMessage());
            return false;
        } finally {
            if (zip != null) {
                try {
                    zip.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static void ensureInsideDir(File destDir, File target) throws IOException {
        // Canonical paths resolve "." and ".." segments and symbolic links, so the comparison uses
        // the real locations.
        String base = destDir.getCanonicalPath();
        String path = target.getCanonicalPath();
        // Appending the separator stops a sibling with the same prefix from passing: /data/out2/f
        // starts with /data/out but not with /data/out/.
        if (!path.equals(base) && !path.startsWith(base + File.separator)) {
            throw new IOException("Zip entry is outside the target directory: " + target.getPath());
        }
    }

    /**
     * Returns false for null or a missing file, otherwise the result of deleting the top file
     * only. A child that fails to delete is ignored here, but leaves its directory non-empty, so
     * that directory's delete returns false.
     */
    public static boolean deleteRecursively(final File file) {
        if (null == file || !file.exists()) {
            return false;
        }

        if (file.isDirectory()) {
            // listFiles returns null on an I/O error or when the path is not a directory, so the
            // null check skips the loop.
            final File[] list = file.listFiles();
            if (null != list) {
                for (final File f : list) {
                    deleteRecursively(f);
                }
            }
        }
        return file.delete();
    }

    /**
     * Reads the file called name in the app's cache directory as UTF-8 JSON and parses it into c
     * on a background thread. The callback runs on the main thread: onFailure with the exception
     * for a missing file or bad JSON, onSuccess with the parsed object. For a file holding only
     * whitespace Gson returns null, so onSuccess gets null.
     */
    @SuppressWarnings("unchecked")
    public static <E> ListenableFuture<E> loadCacheAsync(final String name, final Class<E> c, final FutureCallback<E> callback) {
        final ListenableFuture<E> listenableFuture = EXECUTOR
                .submit(new Callable<E>() {
                    @Override
                    public E call() throws Exception {
                        final ByteSource byteSource = Files.asByteSource(new File(MGardenApplication.instance
                                .getCacheDir().getAbsolutePath() +
                                File.separator + name));

                        return new Gson().fromJson(byteSource.asCharSource(Charset.forName("UTF-8"))
                                .read(), c);

                    }
                });

        // directExecutor runs this listener on whichever thread completes the future; it only
        // posts, so the caller's callback never runs off the main thread.
        Futures.addCallback(listenableFuture, new FutureCallback<E>() {
            @Override
            public void onSuccess(final E o) {
                MAIN_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(o);
                    }
                });

            }

            @Override
            public void onFailure(final Throwable t) {
                MAIN_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(t);
                    }
                });

            }
        }, MoreExecutors.directExecutor());

        // Cancelling the returned future makes the listener call onFailure with a
        // CancellationException.
        return listenableFuture;
    }

    /**
     * 创建目录
     *
     * @param destDirName 目标目录名
     * @return 目录创建成功返回0，目录已存在返回1，目录创建失败返回-1
     */

    static public int createDirectory(String destDirName) {
        // Returns 0 when mkdirs creates the directory and its missing parents, 1 when the path
        // already exists, and -1 when creation fails.
        String dirName = destDirName;
        File dir = new File(dirName);
        if (dir.exists()) {
            Log.w(TAG, "The directory [ " + destDirName + " ] has already exists");
            return 1;
        }
        // The appended separator only changes the logged text; dir was already built from the
        // original name.
        if (!dirName.endsWith(File.separator)) {
            dirName = dirName + File.separator;
        }
        // 创建目录
        if (dir.mkdirs()) {
            Log.d(TAG, "create directory [ " + dirName + " ] success");
            return 0;
        } else {
            Log.e(TAG, "create directory [ " + dirName + " ] failed");
        }
        return -1;
    }
}
