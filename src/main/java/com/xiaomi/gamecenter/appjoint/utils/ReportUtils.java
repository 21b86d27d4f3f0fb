/*
 * Both methods pass their arguments unchanged to AnalyticsTracker and add no logic of their own.
 */
package com.xiaomi.gamecenter.appjoint.utils;

/** Action-result tracking shortcuts over {@link AnalyticsTracker}. */
public class ReportUtils {
    public static void trackActionResult(String event, String action, boolean success, String code) {
        AnalyticsTracker.trackActionResult(event, action, success, code);
    }

    public static void clearSession() {
        AnalyticsTracker.clearSession();
    }
}
