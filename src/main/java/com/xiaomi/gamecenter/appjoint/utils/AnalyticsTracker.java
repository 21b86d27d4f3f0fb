/*
 * Wraps one OneTrack instance for event reporting. init builds it once, and the constructor
 * registers app-level properties with OneTrack. Static helpers build per-event maps that all pass
 * through trackEvent. Session values live in the static synchronized commonParams map:
 * resetSession refills it with a fresh track_id, clearSession empties it, and trackEvent merges it
 * into every event when sending. init must run before any static track helper, because those call
 * through instance directly. Each method first asks PatchProxy whether a replacement is supported;
 * if so, it returns that result and skips its own body.
 */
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
    /**
     * Shared across threads and read on every event; a later putCommonParam with the same key
     * overwrites the earlier value.
     */
    private static Map<String, Object> commonParams = Collections.synchronizedMap(new HashMap<String, Object>());

    /**
     * Current session id: null before the first resetSession and after clearSession.
     */
    private static String trackId;
    private final String secondaryAppId = "ONETRACK_SECONDARY_APP_ID";
    private final String appId = "ONETRACK_APP_ID";
    private String tag = "SDKOneTrack";
    private OneTrack oneTrack;

    private AnalyticsTracker(Context context, MiAppInfo appInfo) {
        if (SDKConfig.paymentEnabled) {
            OneTrack.setDebugMode(true);
        }
        // Automatic activity tracking is off, so only explicit track calls produce events; custom
        // privacy policy mode goes with the accepted flag set just below.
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
        // When PatchProxy supplies a map, it is used as the common properties instead of a newly
        // built AppInfoMap.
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
        // These properties belong to OneTrack itself and are separate from the static commonParams
        // that trackEvent merges in.
        oneTrack.setCommonProperty(appInfoMap);
    }

    public static AnalyticsTracker getInstance() {
        return instance;
    }

    /**
     * Only the first call creates the tracker; later calls, even with a different context or
     * appInfo, keep the existing one.
     */
    public static void init(Context context, MiAppInfo appInfo) {
        if (PatchProxy.proxy(new Object[]{context, appInfo}, null, changeQuickRedirect, true, 1328, new Class[]{Context.class, MiAppInfo.class}, Void.TYPE).isSupported) {
            return;
        }
        if (instance == null) {
            instance = new AnalyticsTracker(context, appInfo);
        }
    }

    /**
     * Sent with data_type 1, while the other helpers send 0.
     */
    public static void trackMilinkTime(String code, long wasteTime, String url) {
        if (PatchProxy.proxy(new Object[]{code, new Long(wasteTime), url}, null, changeQuickRedirect, true, 1335, new Class[]{String.class, Long.TYPE, String.class}, Void.TYPE).isSupported) {
            return;
        }
        HashMap hashMap = new HashMap();
        hashMap.put("legacy_code", code);
        hashMap.put("milink_waste_time", Long.valueOf(wasteTime));
        hashMap.put("milink_url", url);
        instance.trackEvent("milink", hashMap, 1);
    }

    public static void putCommonParam(String key, Object value) {
        if (PatchProxy.proxy(new Object[]{key, value}, null, changeQuickRedirect, true, 1324, new Class[]{String.class, Object.class}, Void.TYPE).isSupported) {
            return;
        }
        commonParams.put(key, value);
    }

    public static void trackMilinkStep(String code, String step) {
        if (PatchProxy.proxy(new Object[]{code, step}, null, changeQuickRedirect, true, 1336, new Class[]{String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        HashMap hashMap = new HashMap();
        hashMap.put("legacy_code", code);
        hashMap.put("legacy_step", step);
        instance.track("milink", hashMap);
    }

    public static void trackLegacy(String code, String type, String step, String scene) {
        if (PatchProxy.proxy(new Object[]{code, type, step, scene}, null, changeQuickRedirect, true, 1339, new Class[]{String.class, String.class, String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        instance.track("legacy", new LegacyEventMap(code, type, step, scene));
    }

    public static void trackActionResult(String eventName, String actionType, boolean success, String failReason) {
        if (PatchProxy.proxy(new Object[]{eventName, actionType, Byte.valueOf(success ? (byte) 1 : (byte) 0), failReason}, null, changeQuickRedirect, true, 1334, new Class[]{String.class, String.class, Boolean.TYPE, String.class}, Void.TYPE).isSupported) {
            return;
        }
        HashMap hashMap = new HashMap();
        hashMap.put("action_type", actionType);
        hashMap.put("is_succ", success ? "success" : "fail");
        // A passed reason is kept only on failure; success always sends an empty fail_reason.
        // Example: success=false with "timeout" gives is_succ "fail" and fail_reason "timeout".
        hashMap.put("fail_reason", success ? "" : failReason);
        instance.trackEvent(eventName, hashMap, 0);
    }

    private void trackEvent(String eventName, Map<String, Object> map, int dataType) {
        if (PatchProxy.proxy(new Object[]{eventName, map, Integer.valueOf(dataType)}, this, changeQuickRedirect, false, 1330, new Class[]{String.class, Map.class, Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        // Copying leaves the caller's map untouched. The order of puts sets precedence: caller
        // values first, then commonParams replacing equal keys, then data_type replacing
        // everything. Example: a caller track_id "a" with common track_id "b" is sent as "b".
        Map synchronizedMap = Collections.synchronizedMap(new HashMap(map));
        synchronizedMap.putAll(commonParams);
        synchronizedMap.put("data_type", Integer.valueOf(dataType));
        // With no OneTrack instance the event is dropped without notice; the log line is written
        // only when SDKConfig.reportEnabled is set.
        if (this.oneTrack != null) {
            if (SDKConfig.reportEnabled) {
                Logger.infoWithTag(this.tag + "track", eventName + "  " + synchronizedMap.toString());
            }
            this.oneTrack.track(eventName, synchronizedMap);
        }
    }

    public static void resetSession() {
        if (PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 1326, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Clearing first removes every other common param, so values added with putCommonParam
        // must be added again after a reset.
        commonParams.clear();
        trackId = UUID.randomUUID().toString();
        // From here on, every event sent through trackEvent carries this track_id until the next
        // reset or clear.
        putCommonParam("track_id", trackId);
    }

    public static void trackLegacyEvent(String code, String type) {
        if (PatchProxy.proxy(new Object[]{code, type}, null, changeQuickRedirect, true, 1338, new Class[]{String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        // Step and scene are passed on as null.
        trackLegacy(code, type, null, null);
    }

    public static void clearSession() {
        if (PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 1327, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        commonParams.clear();
        // After this, events carry no track_id until resetSession runs again.
        trackId = null;
    }

    public static void trackLegacyCode(String code) {
        if (PatchProxy.proxy(new Object[]{code}, null, changeQuickRedirect, true, 1337, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        // Type, step and scene are passed on as null.
        trackLegacy(code, null, null, null);
    }

    public final String getOAID(Context context) throws OnMainThreadException {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{context}, this, changeQuickRedirect, false, 1340, new Class[]{Context.class}, String.class);
        if (result.isSupported) {
            return (String) result.result;
        }
        if (this.oneTrack != null) {
            // Any OnMainThreadException from OneTrack.getOAID reaches the caller unchanged.
            return this.oneTrack.getOAID(context);
        }
        // Returns an empty string, not null, when no OneTrack instance exists.
        return "";
    }

    public final void setFuid(String fuid) {
        if (PatchProxy.proxy(new Object[]{fuid}, this, changeQuickRedirect, false, 1331, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        HashMap hashMap = new HashMap();
        hashMap.put("fuid", fuid);
        // Adds fuid to OneTrack's own common properties, not to commonParams; this uses oneTrack
        // without the null check that trackEvent has.
        this.oneTrack.setCommonProperty(hashMap);
    }

    public final void track(String eventName, Map<String, Object> map) {
        if (PatchProxy.proxy(new Object[]{eventName, map}, this, changeQuickRedirect, false, 1329, new Class[]{String.class, Map.class}, Void.TYPE).isSupported) {
            return;
        }
        // Public entry point that always sends data_type 0.
        trackEvent(eventName, map, 0);
    }

    public final void login(String userId) {
        if (PatchProxy.proxy(new Object[]{userId}, this, changeQuickRedirect, false, 1332, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        // Registers the user id with type OTHER and no extra properties.
        this.oneTrack.login(userId, OneTrack.UserIdType.OTHER, null);
    }
}
