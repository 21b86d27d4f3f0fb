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

    DeviceInfoMap(OneTrackManager paramOneTrackManager, Context paramContext) {
        this.manager = paramOneTrackManager;
        this.context = paramContext;
        put("carrier", SystemConfig.getCarrier());
        put("ua", DeviceInfo2.userAgent);
        put("gc_ram", OSUtils.getRam(paramContext));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            put("gc_rom", OSUtils.getRom());
        }
        put("apk_channel", MiCommplatform.getChannel(paramContext));
        put("yyly_sdk_ver", MiCommplatform.getSdkVersion());
        put("client_session_id", UUID.randomUUID().toString());
    }
}
