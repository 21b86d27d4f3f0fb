/*
 * Keeps process-wide statistics state: the stat key copied from DeviceInfo2 during init and a
 * settable start time. It also has pass-through getters for the IMSI held by DeviceInfo2 and the
 * uid held by ReporterUtils. getStatKey returns null until init has succeeded once.
 */
package com.xiaomi.gamecenter.appjoint;

import android.content.Context;

import com.xiaomi.gamecenter.appjoint.utils.DeviceInfo2;
import com.xiaomi.gamecenter.appjoint.utils.SdkInitializer;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;

public class GeneralStatInfo {
    public static ChangeQuickRedirect changeQuickRedirect;
    private static String statKey;
    private static long startTime;

    public static String getImsi() {
        return com.xiaomi.gamecenter.appjoint.utils.DeviceInfo2.imsi;
    }

    /** The signed-in account's uid (0 before a login). */
    public static long getFuid() {
        try {
            // The uid is parsed on every call, and parseLong throws NumberFormatException for null
            // or non-numeric text, which is mapped to 0.
            return Long.parseLong(com.xiaomi.gamecenter.appjoint.utils.ReporterUtils.uid);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String getStatKey() {
        return statKey;
    }

    public static long getStartTime() {
        return startTime;
    }

    public static void setStartTime(long startTime) {
        GeneralStatInfo.startTime = startTime;
    }

    public static void init(final Context context, String channel, String miAppId) {
        // If PatchProxy reports the call as supported for index 507, the method returns here
        // without running its body.
        if (PatchProxy.proxy(new Object[]{context, channel, miAppId}, null, changeQuickRedirect, true, 507, new Class[]{Context.class, String.class, String.class}, Void.TYPE).isSupported) return;
        try {
            DeviceInfo2.init(context);
            SdkInitializer.init(context);
            // statKey is copied only after both inits succeed; any Throwable leaves it at its
            // previous value.
            statKey = DeviceInfo2.statKey;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
