/*
 * Forwards code, message and extra to the platform's alert listener when one is set; an
 * IllegalStateException from the lookup is swallowed, and the call returns quietly.
 */
package com.xiaomi.gamecenter.appjoint.utils;

import com.xiaomi.gamecenter.appjoint.MiCommplatform;

/** Tells the host's alert listener about an SDK alert. */
public class AlertDialogUtil {
    public static void show(int code, String message, String extra) {
        try {
            if (MiCommplatform.getInstance().mOnAlertListener != null) {
                MiCommplatform.getInstance().mOnAlertListener.onAlert(code, message, extra);
            }
        } catch (IllegalStateException ignored) {
        }
    }
}
