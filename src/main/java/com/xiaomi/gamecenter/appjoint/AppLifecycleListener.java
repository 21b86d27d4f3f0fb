/*
 * Singleton lifecycle callback that keeps a static volatile flag telling whether the activity
 * named by MiCommplatform.mMainActivityName is between resume and pause.
 * registerApplicationLifecycle attaches it to one application at a time; only the resume and pause
 * callbacks do any work.
 */
package com.xiaomi.gamecenter.appjoint;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/** Follows the host's activities: whether the game's main activity is in front. */
public enum AppLifecycleListener implements Application.ActivityLifecycleCallbacks {
    INSTANCE;

    public static volatile boolean mainActivityForeground;
    private Application application;

    /** Registers once; true when registered. */
    public synchronized boolean registerApplicationLifecycle(Application app) {
        if (app == null) {
            return false;
        }
        // Passing the same application again registers nothing new. A different application first
        // unregisters the old one, so the callbacks stay attached to one application.
        if (application != app) {
            if (application != null) {
                application.unregisterActivityLifecycleCallbacks(this);
            }
            application = app;
            app.registerActivityLifecycleCallbacks(this);
        }
        // True both for a fresh registration and when app is already registered; false only for
        // null.
        return true;
    }

    private static boolean isMain(Activity activity) {
        // Compares full class names, so a subclass does not match, and a null main-activity name
        // never matches because equals(null) is false.
        return activity.getClass().getName().equals(MiCommplatform.mMainActivityName);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (isMain(activity)) {
            mainActivityForeground = true;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // The flag drops on pause, not on stop, so any activity that pauses the main one clears
        // it.
        if (isMain(activity)) {
            mainActivityForeground = false;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
