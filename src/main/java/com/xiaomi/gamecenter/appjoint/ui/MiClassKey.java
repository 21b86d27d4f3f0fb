/*
 * Holds string keys that name login screens and the class-selection entry.
 */
package com.xiaomi.gamecenter.appjoint.ui;

public final class MiClassKey {
    /**
     * These fields are public, static and not final, so any code can reassign them.
     */
    public static String classKey = "classKey";

    public static String loginSelectMethod = "loginselectmethod";

    public static String loginSelectAccount = "loginselectaccount";

    public static String loginAccount = "loginaccount";

    public static String loginDownloadService = "logindownloadservice";
}
