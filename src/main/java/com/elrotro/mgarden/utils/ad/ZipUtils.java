/*
 * Extracts a zip archive into a directory and reports progress, completion or an error through a
 * ProgressCallback. It works either one entry at a time on the calling thread or by handing each
 * file entry to a shared thread pool. unzip is the entry point: it takes the parallel path only
 * when there are more than four processors and parallelEnabled is still set. Any parallel failure
 * clears that flag, so later calls in the process use the sequential path. Both paths can clear
 * the target first, reject entry names containing "..", and on failure delete the target, notify
 * PaidClassRegistry for short or empty archives and report the exception through the AppManager.
 */
package com.elrotro.mgarden.utils.ad;

import com.badlogic.gdx.Gdx;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.elrotro.mgarden.book.view.PaidClassRegistry;
import com.elrotro.mgarden.utils.platform.AppManager;
import com.elrotro.mgarden.utils.platform.Platform;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

public class ZipUtils {

    /**
     * Process-wide switch shared by all calls; it starts true and is only ever set false, by a
     * failed parallel unzip, after which unzip no longer chooses the parallel path.
     */
    private static AtomicBoolean parallelEnabled = new AtomicBoolean(true);
    /**
     * Shared pool for FileCopyTask jobs: two core threads, a maximum of processors minus two but
     * at least two, a 15 second keep-alive and an unbounded queue, wrapped so each submit returns
     * a future that callbacks can attach to.
     */
    private static ListeningExecutorService executor = MoreExecutors.listeningDecorator(new ThreadPoolExecutor(2, Math.max(Runtime.getRuntime().availableProcessors() - 2, 2),
            15L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>()));

    /**
     * Directory entries are created on the calling thread and file entries are copied on the pool,
     * while the caller blocks on a latch. onProgress runs on whichever pool thread finishes an
     * entry, but onComplete and onError run on the calling thread.
     */
    public static void unzipParallel(final File file, final File dir, boolean clearTarget, final ProgressCallback callback) {
        if (clearTarget) {
            deleteTarget(dir);
            // Paths with a unity segment and no common segment also clear the sibling path without
            // it, e.g. /data/game/unity/pack also deletes /data/game/pack; replace removes every
            // "unity/" occurrence, not just the first.
            if (!dir.getAbsolutePath().contains(File.separator + "common") && dir.getAbsolutePath().contains(File.separator + "unity" + File.separator)) {
                // 同时清除去掉unity层级后的目录
                String replaceDir = dir.getAbsolutePath().replace("unity" + File.separator, "");
                deleteTarget(new File(replaceDir));
            }
        }
        // Stops with an error when the target is missing and cannot be created; no archive is
        // opened in this case.
        if (!dir.exists() && !dir.mkdirs()) {
            if (callback != null) callback.onError("创建目录失败");
            return;
        }
        ZipFile zipFile = null;
        final String dirPrefix = dir.getAbsolutePath() + File.separator;

        try {
            zipFile = new ZipFile(file);
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            final int size = zipFile.size();
            final AtomicInteger count = new AtomicInteger(0);
            // This flag marks failure: a failed copy, a throwing loop step or a timeout sets it,
            // which stops further submits and makes the method throw below.
            final AtomicBoolean success = new AtomicBoolean(false);
            // size counts every entry, directories included, and is both the progress denominator
            // and the latch count, so each entry must count down exactly once for the wait to end
            // normally.
            final CountDownLatch counter = new CountDownLatch(size);

            try {
                while (!success.get() && entries.hasMoreElements()) {
                    ZipEntry nextEntry = entries.nextElement();
                    // Any entry name containing ".." aborts the whole extraction; the inner catch
                    // then drains the latch.
                    if (nextEntry.getName().contains("..")) throw new IOException("Unzip Exception");
                    final String fileName = dirPrefix + nextEntry.getName();
                    final File f = new File(fileName);
                    if (nextEntry.isDirectory()) {
                        if (!f.exists()) f.mkdirs();

                        count.incrementAndGet();
                        if (callback != null)
                            callback.onProgress(count.get() * 1.0f / size);
                        counter.countDown();
                        continue;
                    }
                    // Parent directories are created on the calling thread so pool tasks only open
                    // and write files.
                    if (!f.exists() && !f.getParentFile().exists())
                        f.getParentFile().mkdirs();
                    // The entry stream is opened here but read on a pool thread, and
                    // directExecutor runs the callback on that same pool thread.
                    Futures.addCallback(executor.submit(new FileCopyTask(zipFile.getInputStream(nextEntry), f)), new FutureCallback() {

                        @Override
                        public void onSuccess(Object result) {
                            onCopied((Boolean) result);
                        }

                        // Example: with size 4, the third finished entry reports 3 / 4 = 0.75;
                        // finish order across threads varies, but the atomic count gives each
                        // value once.
                        public void onCopied(Boolean success) {
                            count.incrementAndGet();
                            if (callback != null)
                                callback.onProgress(count.get() * 1.0f / size);
                            counter.countDown();
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            // A failed copy disables parallel unzips for the rest of the process
                            // and counts the latch down to zero so the caller wakes at once
                            // instead of waiting for the remaining entries.
                            success.set(true);
                            parallelEnabled.set(false);
                            while (counter.getCount() > 0) {
                                counter.countDown();
                            }
                        }
                    }, MoreExecutors.directExecutor());
                }
            } catch (Exception e) {
                // A failure while iterating or submitting is handled like a failed copy, so the
                // wait below returns immediately and the method throws.
                success.set(true);
                parallelEnabled.set(false);
                while (counter.getCount() > 0) {
                    counter.countDown();
                }
            }
            // Waits at most five minutes for all entries; a timeout counts as a failure.
            if (!counter.await(5, TimeUnit.MINUTES))
                success.set(true);
            if (success.get())
                throw new Exception("Unzip Exception");

            // 完成后直接强制进度为100%
            if (callback != null) {
                callback.onProgress(1.0f);
                callback.onComplete();
            }
        } catch (Exception e) {
            try {
                // 压缩包损坏或为空时通知观察者
                if ((e instanceof ZipException) && (e.getMessage().contains("File too short to") || 0L == file.length())) {
                    PaidClassRegistry.getInstance().notifyObservers();
                }
            }catch (Exception ignore){ }
            // 解压失败时删除目标目录
            deleteTarget(dir);
            // The error text carries only the exception's simple class name; the full message goes
            // into the report below.
            if (callback != null) callback.onError("解压失败:" + e.getClass().getSimpleName());
            try {
                // Reports the target directory and message joined by "#", keeping the original
                // exception as the cause; failures while reporting are ignored.
                Platform.get().getAppManager().putUmAgent(Gdx.app, new Exception(dir + "#" + e.getMessage(), e));
            } catch (Exception ignore) {
            }
        } finally {
            if (zipFile != null && zipFile instanceof Closeable)
                closeQuietly(zipFile);
        }
    }

    /**
     * Runs entirely on the calling thread when there are four or fewer processors or a parallel
     * unzip has already failed, clearing and preparing the target the same way as unzipParallel.
     */
    public static void unzip(final File file, File dir, boolean clearTarget, final ProgressCallback callback) {
        if (Runtime.getRuntime().availableProcessors() > 4 && parallelEnabled.get()) {
            unzipParallel(file, dir, clearTarget, callback);
            return;
        }
        if (clearTarget) {
            deleteTarget(dir);
            if (!dir.getAbsolutePath().contains(File.separator + "common") && dir.getAbsolutePath().contains(File.separator + "unity" + File.separator)) {
                // 同时清除去掉unity层级后的目录
                String replaceDir = dir.getAbsolutePath().replace("unity" + File.separator, "");
                deleteTarget(new File(replaceDir));
            }
        }
        if (!dir.exists() && !dir.mkdirs()) {
            if (callback != null) callback.onError("创建目录失败");
            return;
        }
        Closeable closeable = null;
        final String fp = dir.getAbsolutePath() + File.separator;

        BufferedSink sink = null;
        BufferedSource source = null;
        try {
            closeable = new ZipFile(file);
            Enumeration<? extends ZipEntry> entries = ((ZipFile) closeable).entries();
            final int size = ((ZipFile) closeable).size();
            // count rises before each entry is handled, so progress reflects entries started, e.g.
            // the first of ten reports 0.1.
            int count = 0;
            long lastTime = 0;
            while (entries.hasMoreElements()) {
                count++;
                ZipEntry nextEntry = entries.nextElement();
                if (nextEntry.getName().contains("..")) throw new IOException("Unzip Exception");
                String fileName = fp + nextEntry.getName();
                File f = new File(fileName);
                if (nextEntry.isDirectory()) {
                    if (!f.exists()) f.mkdirs();

                    if (callback != null) {
                        // Progress is sent at most once per 18 ms window so many small entries do
                        // not flood the callback; the final 1.0 covers skipped values.
                        if ((System.currentTimeMillis() - lastTime) > 18) {
                            callback.onProgress(count * 1.0f / size);
                            lastTime = System.currentTimeMillis();
                        }
                    }
                    continue;
                }
                if (!f.exists()) {
                    if (!f.getParentFile().exists())
                        f.getParentFile().mkdirs();
                    f.createNewFile();
                }
                // sink and source are reused for each entry and closed in finally, so a failed
                // copy still releases its handles before the outer catch runs.
                try {
                    sink = Okio.buffer(Okio.sink(f));
                    source = Okio.buffer(Okio.source(((ZipFile) closeable).getInputStream(nextEntry)));
                    source.readAll(sink);
                    sink.flush();
                } finally {
                    closeQuietly(source);
                    closeQuietly(sink);

                    // UI更新降低频率，提高解压效率
                    if (callback != null) {
                        if ((System.currentTimeMillis() - lastTime) > 18) {
                            callback.onProgress(count * 1.0f / size);
                            lastTime = System.currentTimeMillis();
                        }
                    }
                }
            }

            // The archive is closed before onComplete runs; the close in finally repeats it, which
            // the Closeable contract makes a no-op.
            if (closeable instanceof Closeable)
                closeQuietly(closeable);

            // 完成后直接强制进度为100%
            if (callback != null) {
                callback.onProgress(1.0f);
                callback.onComplete();
            }
        } catch (Exception e) {
            try {
                // 压缩包损坏或为空时通知观察者
                if ((e instanceof ZipException) && (e.getMessage().contains("File too short to") || 0L == file.length())) {
                    PaidClassRegistry.getInstance().notifyObservers();
                }
            }catch (Exception ignore){ }
            // 解压失败时删除目标目录
            deleteTarget(dir);
            if (callback != null) callback.onError("解压失败:" + e.getClass().getSimpleName());
            try {
                // 上传目录加文件错误信息到umeng
                Platform.get().getAppManager().putUmAgent(Gdx.app, new Exception(dir + "#" + e.getMessage(), e));
            } catch (Exception ignore) {
            }
        } finally {
            if (closeable != null && closeable instanceof Closeable)
                closeQuietly(closeable);
        }
    }

    /**
     * Prints and swallows close errors so cleanup in finally blocks never replaces an exception
     * already in flight; null is ignored.
     */
    static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes a file or tree without recursion and returns true for null or when the path is gone
     * afterwards, false on any exception.
     */
    public static boolean deleteRecursively(File parent) {
        if (parent != null) {
            try {
                LinkedList<File> dirs = new LinkedList<>();
                if (parent.exists()) {
                    if (parent.isFile()) {
                        parent.delete();
                    } else if (parent.isDirectory()) {
                        dirs.add(parent);
                        // dirs grows while it is walked, so this index loop also visits
                        // directories added during the walk, breadth first, deleting their files
                        // as it goes.
                        for (int i = 0; i < dirs.size(); i++) {
                            File firstDir = dirs.get(i);
                            File[] files = firstDir.listFiles();
                            if (files != null) {
                                for (File file : files) {
                                    if (file.isFile()) {
                                        file.delete();
                                    } else if (file.isDirectory()) {
                                        dirs.add(file);
                                    }
                                }
                            }
                        }
                    }
                }
                // Example: for a/, a/b/ and a/b/c/ the list is [a, b, c], and removeLast deletes
                // c, b, then a, each already emptied of files, so children go before parents.
                while (!dirs.isEmpty()) {
                    dirs.removeLast().delete();
                }
                return !parent.exists();
            } catch (Exception e) {
                return false;
            }
        }
        return true;
    }

    public static void deleteTarget(final File dir) {
        // Paths containing "l00rm001" first delete the l00rm001.dll file inside them, then delete
        // the tree on a separate thread; join still makes the caller wait, and an interrupt during
        // the wait is restored.
        if (dir.getAbsolutePath().contains("l00rm001")) {
            deleteRecursively(new File(dir, "l00rm001.dll"));
            Thread deleteThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    ZipUtils.deleteRecursively(dir);
                }
            });
            deleteThread.start();
            try {
                deleteThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } else {
            deleteRecursively(dir);
        }
    }

    /**
     * Subclasses must implement onComplete; onProgress gets a fraction from 0 to 1 and onError a
     * short message, and both do nothing unless overridden.
     */
    public abstract static class ProgressCallback {
        public abstract void onComplete();

        public void onProgress(float per) {
        }

        public void onError(String msg) {
        }
    }

    /**
     * Copies one entry stream to its file on a pool thread; copy either returns true or throws, so
     * success reaches onCopied and an exception fails the future and reaches onFailure.
     */
    static class FileCopyTask implements Callable {

        private InputStream input;
        private File target;
        private BufferedSink sink;
        private BufferedSource source;

        @Override
        public Object call() throws Exception {
            return copy();
        }

        public FileCopyTask(InputStream input, File target) {
            this.input = input;
            this.target = target;
        }

        /**
         * Closing source also closes the entry stream passed in, and closing sink releases the
         * target file, even when readAll throws.
         */
        public Boolean copy() throws Exception {
            try {
                sink = Okio.buffer(Okio.sink(target));
                source = Okio.buffer(Okio.source(input));
                source.readAll(sink);
                sink.flush();
                return true;
            } finally {
                closeQuietly(source);
                closeQuietly(sink);
            }
        }
    }
}
