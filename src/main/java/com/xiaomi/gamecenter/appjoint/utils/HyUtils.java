package com.xiaomi.gamecenter.appjoint.utils;

import android.os.SystemClock;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The SDK's background executor and a double-click guard. */
public class HyUtils {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static long sLastClick;

    public static ExecutorService getExecutor() {
        return EXECUTOR;
    }

    /** True when called again within 800 ms. */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = now - sLastClick < 800;
        sLastClick = now;
        return fast;
    }
}
