/*
 * Holds one process-wide OneTrack client for sending tracking events. init builds it once from a
 * Context, getInstance returns the shared instance, and track passes an event name and property
 * map to the client. getInstance returns null until init has run, so init must come first. init,
 * track and the common-property step first ask PatchProxy, and they skip their own work when it
 * reports the call as supported.
 */
package com.xiaomi.gamecenter.appjoint.utils;

import android.content.Context;

import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.onetrack.Configuration;
import com.xiaomi.onetrack.OneTrack;

import java.util.HashMap;
import java.util.Map;

public final class OneTrackManager {

    private static OneTrackManager instance;
    public static ChangeQuickRedirect changeQuickRedirect;
    private static HashMap<String, Object> params = new HashMap();
    private String tag = "SDKOneTrack";
    private OneTrack oneTrack;

    private OneTrackManager(Context context) {
        oneTrack = OneTrack.createInstance(context, new Configuration.Builder()
                .setAppId("ONETRACK_DEVICE_APP_ID")
                .setAutoTrackActivityAction(false)
                .setChannel(DeviceInfo2.getChannel(context))
                .setMode(OneTrack.Mode.SDK)
                .setUseCustomPrivacyPolicy(true)
                .setExceptionCatcherEnable(true)
                .build());
        oneTrack.setCustomPrivacyPolicyAccepted(true);
        // Failures while attaching device properties are printed and swallowed, so the client
        // still exists, just without common properties.
        if (!PatchProxy.proxy(new Object[]{context}, this, changeQuickRedirect, false, 1314, new Class[]{Context
                .class}, Void.TYPE).isSupported) {
            try {
                this.oneTrack.setCommonProperty(new DeviceInfoMap(this, context));
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
    }

    public static OneTrackManager getInstance() {
        return instance;
    }

    public static void init(Context context) {
        if (!PatchProxy.proxy(new Object[]{context}, null, changeQuickRedirect, true, 1312, new Class[]{Context
                .class}, Void.TYPE).isSupported && instance == null) {
            instance = new OneTrackManager(context);
        }
    }

    public final void track(String s, Map<String, Object> map) {
        if (!PatchProxy.proxy(new Object[]{s, map}, this, changeQuickRedirect, false, 1313, new Class[]{String
                .class, Map.class}, Void.TYPE).isSupported && oneTrack != null) {
            oneTrack.track(s, map);
        }
    }
}
