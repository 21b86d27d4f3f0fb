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
        if (PatchProxy.proxy(new Object[]{context, channel, miAppId}, null, changeQuickRedirect, true, 507, new Class[]{Context.class, String.class, String.class}, Void.TYPE).isSupported) return;
        try {
            DeviceInfo2.init(context);
            SdkInitializer.init(context);
            statKey = DeviceInfo2.statKey;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
