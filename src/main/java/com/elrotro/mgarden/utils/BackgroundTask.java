/*
 * Runs AsyncTask work on one cached thread pool that the whole app shares. The same pool also
 * takes plain Runnables through runInBackground.
 */
package com.elrotro.mgarden.utils;

import android.os.AsyncTask;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/** AsyncTask on the app's shared background pool ({@link #executor}). */
public abstract class BackgroundTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    /**
     * The cached pool starts threads as work arrives and reuses idle ones. Threads are named
     * "background-1", "background-2" and so on. They are daemons, so they never keep the process
     * alive.
     */
    public static final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "background-" + count.incrementAndGet());
            t.setDaemon(true);
            return t;
        }
    });

    /**
     * This is the same pool object under a second name.
     */
    public static final ExecutorService EXECUTOR = executor;

    public static void runInBackground(Runnable runnable) {
        executor.execute(runnable);
    }

    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> execute(Executor exec, Params... params) {
        // Runs the task on the given executor instead of AsyncTask's default one. As with any
        // AsyncTask, each instance can be executed only once.
        return executeOnExecutor(exec, params);
    }
}
