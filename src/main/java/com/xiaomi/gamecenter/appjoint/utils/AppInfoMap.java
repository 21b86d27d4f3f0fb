/*
 * Builds the app-level property map that AnalyticsTracker gives to OneTrack: the app label,
 * developer app id, channel, SDK version and a random UUID. Each construction creates a new
 * client_session_id, so each tracker gets its own.
 */
package com.xiaomi.gamecenter.appjoint.utils;

import android.content.Context;

import com.xiaomi.gamecenter.appjoint.MiCommplatform;
import com.xiaomi.gamecenter.appjoint.entry.MiAppInfo;

import java.util.HashMap;
import java.util.UUID;

public final class AppInfoMap extends HashMap<String, Object> {
    final AnalyticsTracker owner;
    final String itemName;
    final MiAppInfo appInfo;
    final Context context;

    AppInfoMap(AnalyticsTracker owner, String itemName, MiAppInfo appInfo, Context context) {
        this.owner = owner;
        this.itemName = itemName;
        this.appInfo = appInfo;
        this.context = context;
        put("item_name", itemName);
        // appInfo must be non-null, because getAppId is called on it directly.
        put("dev_app_id", appInfo.getAppId());
        put("apk_channel", MiCommplatform.getChannel(context));
        put("yyly_sdk_ver", MiCommplatform.getSdkVersion());
        put("client_session_id", UUID.randomUUID().toString());
    }
}
