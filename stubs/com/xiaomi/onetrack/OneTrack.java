// Stand-in for Xiaomi OneTrack analytics (com.xiaomi.onetrack), which no registry serves.
// Keeps the common properties and the tracked events in memory; sends nothing.
package com.xiaomi.onetrack;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OneTrack {
    public enum Mode { APP, PLUGIN, SDK }

    public enum UserIdType { XIAOMI, PHONE_NUMBER, OTHER }

    private static boolean sDebug;
    private final Configuration config;
    private final Map<String, Object> common = Collections.synchronizedMap(new HashMap<String, Object>());
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private boolean privacyAccepted;
    private String userId;

    private OneTrack(Configuration config) {
        this.config = config;
    }

    public static void setDebugMode(boolean debug) {
        sDebug = debug;
    }

    public static OneTrack createInstance(Context context, Configuration configuration) {
        return new OneTrack(configuration);
    }

    public void setCustomPrivacyPolicyAccepted(boolean accepted) {
        privacyAccepted = accepted;
    }

    public void clearCommonProperty() {
        common.clear();
    }

    public void setCommonProperty(Map<String, Object> properties) {
        if (properties != null) {
            common.putAll(properties);
        }
    }

    public void track(String event, Map<String, Object> properties) {
        String line = event + " " + properties;
        events.add(line);
        if (sDebug) {
            Log.d("OneTrack", (config == null ? "" : config.appId) + ": " + line);
        }
    }

    public List<String> getTrackedEvents() {
        return new ArrayList<>(events);
    }

    public void login(String id, UserIdType type, Map<String, Object> properties) {
        userId = id;
    }

    public String getOAID(Context context) throws OnMainThreadException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new OnMainThreadException("getOAID must not be called on the main thread");
        }
        return "";
    }
}
