/*
 * Static holder for logging settings shared across the SDK. Callers store a context, timestamp,
 * tag, prefix and source here, and Logger.writeLog reads the tag back as the target of each
 * runtime log line.
 */
package com.xiaomi.gamecenter.appjoint.log;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

public class LogConfig {
    /**
     * Boxed Long starting at 0, so getTimestamp returns 0 until something is set.
     */
    static Long timestamp = 0L;
    static String logTag;
    static String logPrefix;
    static String logSource;
    static Context context;
    public static ChangeQuickRedirect changeQuickRedirect;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        LogConfig.context = context;
    }

    public static void setTimestamp(Long timestamp) {
        LogConfig.timestamp = timestamp;
    }

    public static void setLogTag(String logTag) {
        LogConfig.logTag = logTag;
    }

    public static String getLogTag() {
        return logTag;
    }

    public static void setLogPrefix(String logPrefix) {
        LogConfig.logPrefix = logPrefix;
    }

    public static String getLogPrefix() {
        return logPrefix;
    }

    public static void setLogSource(String logSource) {
        LogConfig.logSource = logSource;
    }

    public static Long getTimestamp() {
        return timestamp;
    }

    public static String getLogSource() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 683, new Class[0], String.class);
        // Falls back to "MI_SDK_JAR" when logSource is null or empty; otherwise returns it as
        // stored, unless PatchProxy supplies the result.
        return proxy.isSupported ? (String) proxy.result : TextUtils.isEmpty(logSource) ? "MI_SDK_JAR" : logSource;
    }

}
