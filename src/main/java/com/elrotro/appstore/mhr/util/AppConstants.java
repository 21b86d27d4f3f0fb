/*
 * Process-wide constants and shared mutable state for the course screens. Each broadcast action is
 * the package prefix plus its own name, which keeps the actions distinct. URI_MATCHER and
 * CMD_ACTIONS are static mutable objects used across screens; CMD_ACTIONS is the queue
 * CourseFragment reads to choose a level page. The static block fixes the web view folder paths
 * once, when the class first loads.
 */
package com.elrotro.appstore.mhr.util;

import android.content.UriMatcher;

import com.elrotro.appstore.mhr.AppConfig;
import com.elrotro.appstore.mhr.net.bean.CmdAction;

import java.io.File;
import java.util.LinkedList;

/**
 * Broadcast actions, deep-link routes and cache folders of the course part.
 */
public class AppConstants {
    /**
     * Each action is PREFIX plus its name, e.g. "com.elrotro.appstore.mhr.ACTION_LOGIN_OK".
     */
    private static final String PREFIX = "com.elrotro.appstore.mhr.";

    public static final String ACTION_LOGIN_OK = PREFIX + "ACTION_LOGIN_OK";
    public static final String ACTION_LOGOUT = PREFIX + "ACTION_LOGOUT";
    public static final String ACTION_OPEN_LOGIN = PREFIX + "ACTION_OPEN_LOGIN";
    public static final String ACTION_SAVE_USER_INFO_OK = PREFIX + "ACTION_SAVE_USER_INFO_OK";
    public static final String ACTION_REFRESH_HOME = PREFIX + "ACTION_REFRESH_HOME";
    public static final String ACTION_LAUNCH_TODAY = PREFIX + "ACTION_LAUNCH_TODAY";
    public static final String ACTION_SYNC_LEARNING_RECORD_OK = PREFIX + "ACTION_SYNC_LEARNING_RECORD_OK";
    public static final String ACTION_RESET_STUDY_STATS = PREFIX + "ACTION_RESET_STUDY_STATS";
    public static final String ACTION_FINISH_H5 = PREFIX + "ACTION_FINISH_H5";
    public static final String ACTION_ENABLE_REFRESH = PREFIX + "ACTION_ENABLE_REFRESH";
    public static final String ACTION_DISABLE_REFRESH = PREFIX + "ACTION_DISABLE_REFRESH";
    public static final String ACTION_SHOW_AGREEMENT = PREFIX + "ACTION_SHOW_AGREEMENT";
    public static final String ACTION_HIDE_AGREEMENT = PREFIX + "ACTION_HIDE_AGREEMENT";
    public static final String ACTION_CANCEL_AGREEMENT = PREFIX + "ACTION_CANCEL_AGREEMENT";

    /** Routes of the elrotro://&lt;package&gt;.mhr/main/... deep links (registered by AppConfig). */
    public static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    /** Pending "open this course" commands (level, classId) from deep links. */
    public static final LinkedList<CmdAction> CMD_ACTIONS = new LinkedList<>();

    /** Web view data and cache folders that the settings page measures and clears. */
    public static final String X5_CACHE_DIR;
    public static final String WEBVIEW_DIR;
    public static final String WEBVIEW_CACHE_DIR;

    static {
        // If the class loads before AppConfig.application is set, the paths fall back to the JVM
        // temp folder. They stay there, because the fields are final and set only here.
        String dataDir = AppConfig.application != null
                ? AppConfig.application.getApplicationInfo().dataDir
                : System.getProperty("java.io.tmpdir");
        // For example, the data folder plus "/app_x5webview".
        X5_CACHE_DIR = new File(dataDir, "app_x5webview").getPath();
        WEBVIEW_DIR = new File(dataDir, "app_webview").getPath();
        // File.separator builds "cache" then "WebView" under the data folder.
        WEBVIEW_CACHE_DIR = new File(dataDir, "cache" + File.separator + "WebView").getPath();
    }

    /**
     * A private constructor, because the class only holds static members.
     */
    private AppConstants() {
    }
}
