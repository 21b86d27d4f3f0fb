/*
 * The constructor keeps the current thread's handler as the one to chain to, unwrapping one level
 * when that handler is already of this type. uncaughtException writes the crash log, swallowing
 * any error from doing so, then passes the crash to the kept handler or, if there is none, to the
 * default handler.
 */
package com.xiaomi.gamecenter.appjoint.utils;

import com.xiaomi.gamecenter.appjoint.log.RuntimeLogManager;

/** Writes a crash log (see CrashWriter) then hands the crash to the handler that was there before. */
public class MiSDKUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler previous;

    public MiSDKUncaughtExceptionHandler() {
        Thread.UncaughtExceptionHandler current = Thread.currentThread().getUncaughtExceptionHandler();
        if (current instanceof MiSDKUncaughtExceptionHandler) {
            current = ((MiSDKUncaughtExceptionHandler) current).previous;
        }
        this.previous = current;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            RuntimeLogManager.getInstance().logCrash(thread, throwable);
        } catch (Throwable ignored) {
        }
        // Comparing against this stops the handler from calling itself.
        if (previous != null && previous != this) {
            previous.uncaughtException(thread, throwable);
        } else {
            Thread.UncaughtExceptionHandler fallback = Thread.getDefaultUncaughtExceptionHandler();
            if (fallback != null) {
                fallback.uncaughtException(thread, throwable);
            }
        }
    }
}
