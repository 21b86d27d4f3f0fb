/*
 * Sends SDK messages to logcat and also hands each one to RuntimeLogManager. Every public entry
 * point funnels into infoWithTag, debugWithTag or errorWithTag. Those three gate the logcat call
 * on debugEnabled (set by DebugUtils.initDebugConfig) or on logLevel, but they always call
 * writeLog, so the runtime log does not depend on the debug switch. Each method first asks
 * PatchProxy and skips its own body when the call is reported as supported.
 */
package com.xiaomi.gamecenter.appjoint.log;

import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Logger {
    public static String defaultTag = "MiAppJointSDK";
    public static String payTag = "MiAppJointSDK_Pay";
    public static String loginTag = "MiAppJointSDK_Login";
    /**
     * Takes defaultTag's value when the class loads; reassigning defaultTag later does not change
     * TAG.
     */
    public static String TAG = defaultTag;
    private static int logLevel;
    private static boolean debugEnabled;
    public static ChangeQuickRedirect changeQuickRedirect;

    public static String getStackTraceString(Throwable e) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{e}, null, changeQuickRedirect, true, 692, new Class[]{Throwable.class}, String.class);
        return proxy.isSupported ? (String) proxy.result : Log.getStackTraceString(e);
    }

    public static void info(String msg) {
        if (PatchProxy.proxy(new Object[]{msg}, null, changeQuickRedirect, true, 687, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        infoWithTag(defaultTag, msg);
    }

    public static void infoWithTag(String tag, String msg) {
        if (PatchProxy.proxy(new Object[]{tag, msg}, null, changeQuickRedirect, true, 686, new Class[]{String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        // Info reaches logcat only when debug is on or logLevel is at least 2.
        if (debugEnabled || logLevel >= 2) {
            Log.i(tag, msg);
        }
        writeLog(tag, "", msg);
    }

    private static void writeLog(String tag, String packageName, String msg) {
        if (PatchProxy.proxy(new Object[]{tag, packageName, msg}, null, changeQuickRedirect, true, 693, new Class[]{String.class, String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        // Null or empty messages are dropped here, after the caller's logcat call has already run.
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        String time = new SimpleDateFormat("HH:mm:ss:SSS", Locale.getDefault()).format(new Date());
        // The line format is time:tag:packageName:msg, and the callers here pass an empty
        // packageName, e.g. "09:15:02:041:MiAppJointSDK::login ok". The runtime log's own tag
        // comes from LogConfig.getLogTag(), not from the tag argument.
        RuntimeLogManager.getInstance().writeLog(LogConfig.getLogTag(), "", time + ":" + tag + ":" + packageName + ":" + msg);
    }

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static void debug(String msg) {
        if (PatchProxy.proxy(new Object[]{msg}, null, changeQuickRedirect, true, 689, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        debugWithTag(defaultTag, msg);
    }

    public static void debugWithTag(String tag, String msg) {
        if (PatchProxy.proxy(new Object[]{tag, msg}, null, changeQuickRedirect, true, 688, new Class[]{String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        // Debug output needs only a positive logLevel, a lower bar than the 2 that info requires.
        if (debugEnabled || logLevel > 0) {
            Log.d(tag, msg);
        }
        writeLog(tag, "", msg);
    }

    public static void error(String msg) {
        if (PatchProxy.proxy(new Object[]{msg}, null, changeQuickRedirect, true, 691, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        errorWithTag(defaultTag, msg);
    }

    public static void errorWithTag(String tag, String msg) {
        if (PatchProxy.proxy(new Object[]{tag, msg}, null, changeQuickRedirect, true, 690, new Class[]{String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        // Errors always go to logcat, whatever debugEnabled or logLevel hold.
        Log.e(tag, msg);
        writeLog(tag, "", msg);
    }

    public static void info(String tag, String msg) {
        infoWithTag(tag, msg);
    }

    public static void debug(String tag, String msg) {
        debugWithTag(tag, msg);
    }

    public static void log(String msg) {
        debugWithTag(defaultTag, msg);
    }
}
