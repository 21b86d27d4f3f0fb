/*
 * Fills a map with device and client properties when it is constructed: carrier, user agent, RAM,
 * ROM, channel, SDK version and a new random client_session_id.
 */
package com.xiaomi.gamecenter.appjoint.utils;

import android.content.Context;
import android.os.Build;

import cn.com.wali.basetool.utils.SystemConfig;

import com.xiaomi.gamecenter.appjoint.MiCommplatform;

import java.util.HashMap;
import java.util.UUID;

public final class DeviceInfoMap extends HashMap<String, Object> {
    final Context context;
    final OneTrackManager manager;

    DeviceInfoMap(OneTrackManager manager, Context context) {
        this.manager = manager;
        this.context = context;
        put("carrier", SystemConfig.getCarrier());
        put("ua", DeviceInfo2.userAgent);
        put("gc_ram", OSUtils.getRam(context));
        // gc_rom is added only on API level 18 or later, so the key is absent on older devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            put("gc_rom", OSUtils.getRom());
        }
        put("apk_channel", MiCommplatform.getChannel(context));
        put("yyly_sdk_ver", MiCommplatform.getSdkVersion());
        put("client_session_id", UUID.randomUUID().toString());
    }
}
