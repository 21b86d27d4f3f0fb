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

    AppInfoMap(AnalyticsTracker paramAnalyticsTracker, String paramString, MiAppInfo paramMiAppInfo, Context paramContext) {
        this.owner = paramAnalyticsTracker;
        this.itemName = paramString;
        this.appInfo = paramMiAppInfo;
        this.context = paramContext;
        put("item_name", paramString);
        put("dev_app_id", paramMiAppInfo.getAppId());
        put("apk_channel", MiCommplatform.getChannel(paramContext));
        put("yyly_sdk_ver", MiCommplatform.getSdkVersion());
        put("client_session_id", UUID.randomUUID().toString());
    }
}
