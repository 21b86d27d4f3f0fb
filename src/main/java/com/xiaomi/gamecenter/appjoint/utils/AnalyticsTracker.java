package com.xiaomi.gamecenter.appjoint.utils;

import android.content.Context;

import com.xiaomi.gamecenter.appjoint.entry.MiAppInfo;
import com.xiaomi.gamecenter.appjoint.log.Logger;
import com.xiaomi.gamecenter.appjoint.pay.SDKConfig;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;
import com.xiaomi.onetrack.Configuration;
import com.xiaomi.onetrack.OnMainThreadException;
import com.xiaomi.onetrack.OneTrack;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class AnalyticsTracker {
    public static ChangeQuickRedirect changeQuickRedirect;
    private static AnalyticsTracker instance;
    private static Map<String, Object> commonParams = Collections.synchronizedMap(new HashMap<String, Object>());

    private static String trackId;
    private final String secondaryAppId = "ONETRACK_SECONDARY_APP_ID";
    private final String appId = "ONETRACK_APP_ID";
    private String tag = "SDKOneTrack";
    private OneTrack oneTrack;

    private AnalyticsTracker(Context context, MiAppInfo appInfo) {
        if (SDKConfig.paymentEnabled) {
            OneTrack.setDebugMode(true);
        }
        oneTrack = OneTrack.createInstance(context, new Configuration.Builder()
                .setAppId("ONETRACK_APP_ID")
                .setAutoTrackActivityAction(false)
                .setChannel("yyly")
                .setMode(OneTrack.Mode.SDK)
                .setUseCustomPrivacyPolicy(true)
                .setExceptionCatcherEnable(true)
                .build());
        oneTrack.setCustomPrivacyPolicyAccepted(true);
        this.oneTrack.clearCommonProperty();
        PatchProxyResult result = PatchProxy.proxy(new Object[]{context, appInfo}, this, changeQuickRedirect, false, 1333, new Class[]{Context.class, MiAppInfo.class}, HashMap.class);
        HashMap appInfoMap;
        if (result.isSupported) {
            appInfoMap = (HashMap) result.result;
        } else {
            // app label: the literal label when no resource id is set, otherwise the resolved string
            String itemName = context.getApplicationInfo().labelRes == 0
                    ? context.getApplicationInfo().nonLocalizedLabel.toString()
                    : context.getString(context.getApplicationInfo().labelRes);
            appInfoMap = new AppInfoMap(this, itemName, appInfo, context);
        }
        oneTrack.setCommonProperty(appInfoMap);
    }

    public static AnalyticsTracker getInstance() {
        return instance;
    }

    public static void init(Context context, MiAppInfo appInfo) {
        if (PatchProxy.proxy(new Object[]{context, appInfo}, null, changeQuickRedirect, true, 1328, new Class[]{Context.class, MiAppInfo.class}, Void.TYPE).isSupported) {
            return;
        }
        if (instance == null) {
            instance = new AnalyticsTracker(context, appInfo);
        }
    }

    public static void trackMilinkTime(String str, long j, String str2) {
        if (PatchProxy.proxy(new Object[]{str, new Long(j), str2}, null, changeQuickRedirect, true, 1335, new Class[]{String.class, Long.TYPE, String.class}, Void.TYPE).isSupported) {
            return;
        }
        HashMap hashMap = new HashMap();
        hashMap.put("legacy_code", str);
        hashMap.put("milink_waste_time", Long.valueOf(j));
        hashMap.put("milink_url", str2);
        instance.trackEvent("milink", hashMap, 1);
    }

    public static void putCommonParam(String str, Object obj) {
        if (PatchProxy.proxy(new Object[]{str, obj}, null, changeQuickRedirect, true, 1324, new Class[]{String.class, Object.class}, Void.TYPE).isSupported) {
            return;
        }
        commonParams.put(str, obj);
    }

    public static void trackMilinkStep(String str, String str2) {
        if (PatchProxy.proxy(new Object[]{str, str2}, null, changeQuickRedirect, true, 1336, new Class[]{String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        HashMap hashMap = new HashMap();
        hashMap.put("legacy_code", str);
        hashMap.put("legacy_step", str2);
        instance.track("milink", hashMap);
    }

    public static void trackLegacy(String str, String str2, String str3, String str4) {
        if (PatchProxy.proxy(new Object[]{str, str2, str3, str4}, null, changeQuickRedirect, true, 1339, new Class[]{String.class, String.class, String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        instance.track("legacy", new LegacyEventMap(str, str2, str3, str4));
    }

    public static void trackActionResult(String str, String str2, boolean z, String str3) {
        if (PatchProxy.proxy(new Object[]{str, str2, Byte.valueOf(z ? (byte) 1 : (byte) 0), str3}, null, changeQuickRedirect, true, 1334, new Class[]{String.class, String.class, Boolean.TYPE, String.class}, Void.TYPE).isSupported) {
            return;
        }
        HashMap hashMap = new HashMap();
        hashMap.put("action_type", str2);
        hashMap.put("is_succ", z ? "success" : "fail");
        hashMap.put("fail_reason", z ? "" : str3);
        instance.trackEvent(str, hashMap, 0);
    }

    private void trackEvent(String str, Map<String, Object> map, int i) {
        if (PatchProxy.proxy(new Object[]{str, map, Integer.valueOf(i)}, this, changeQuickRedirect, false, 1330, new Class[]{String.class, Map.class, Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        Map synchronizedMap = Collections.synchronizedMap(new HashMap(map));
        synchronizedMap.putAll(commonParams);
        synchronizedMap.put("data_type", Integer.valueOf(i));
        if (this.oneTrack != null) {
            if (SDKConfig.reportEnabled) {
                Logger.infoWithTag(this.tag + "track", str + "  " + synchronizedMap.toString());
            }
            this.oneTrack.track(str, synchronizedMap);
        }
    }

    public static void resetSession() {
        if (PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 1326, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        commonParams.clear();
        trackId = UUID.randomUUID().toString();
        putCommonParam("track_id", trackId);
    }

    public static void trackLegacyEvent(String str, String str2) {
        if (PatchProxy.proxy(new Object[]{str, str2}, null, changeQuickRedirect, true, 1338, new Class[]{String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        trackLegacy(str, str2, null, null);
    }

    public static void clearSession() {
        if (PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 1327, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        commonParams.clear();
        trackId = null;
    }

    public static void trackLegacyCode(String str) {
        if (PatchProxy.proxy(new Object[]{str}, null, changeQuickRedirect, true, 1337, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        trackLegacy(str, null, null, null);
    }

    public final String getOAID(Context context) throws OnMainThreadException {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{context}, this, changeQuickRedirect, false, 1340, new Class[]{Context.class}, String.class);
        if (result.isSupported) {
            return (String) result.result;
        }
        if (this.oneTrack != null) {
            return this.oneTrack.getOAID(context);
        }
        return "";
    }

    public final void setFuid(String str) {
        if (PatchProxy.proxy(new Object[]{str}, this, changeQuickRedirect, false, 1331, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        HashMap hashMap = new HashMap();
        hashMap.put("fuid", str);
        this.oneTrack.setCommonProperty(hashMap);
    }

    public final void track(String str, Map<String, Object> map) {
        if (PatchProxy.proxy(new Object[]{str, map}, this, changeQuickRedirect, false, 1329, new Class[]{String.class, Map.class}, Void.TYPE).isSupported) {
            return;
        }
        trackEvent(str, map, 0);
    }

    public final void login(String str) {
        if (PatchProxy.proxy(new Object[]{str}, this, changeQuickRedirect, false, 1332, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        this.oneTrack.login(str, OneTrack.UserIdType.OTHER, null);
    }
}
