package com.elrotro.appstore.app;

import android.app.Application;
import android.content.Context;

/**
 * The application context shared by the bundled apps (picture books, stories, courses).
 * The host application sets {@link #application} in its onCreate; every alias below
 * answers the same Application object.
 */
public class AppContext {

    /** the running Application (set by the host application) */
    public static Application application = currentApplication();

    public static Application instance = application;

    public static Context context = application;

    public static Context appContext = application;

    public static Context globalContext = application;

    private AppContext() {
    }

    /** Sets every alias to the given application. */
    public static void init(Application app) {
        application = app;
        instance = app;
        context = app;
        appContext = app;
        globalContext = app;
    }

    private static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Throwable e) {
            return null;
        }
    }
}
