/*
 * Reads process, channel and meta-data facts through the package manager, builds a device id that
 * prefers a saved OAID, and starts the OAID and push SDKs. Every channel check goes through
 * getChannel, which reads the UMENG_CHANNEL meta-data. The device id is cached in a static field.
 * Once initSdks has registered the preference listener, that listener refreshes the field, so an
 * OAID saved after a fallback id was cached replaces the fallback.
 */
package com.elrotro.mgarden.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.elrotro.mgarden.OaidHelper;
import com.elrotro.mgarden.huaweipush.HuaweiPushHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * System facts for the app: process name, channel and the ids kept in the manifest's meta-data,
 * device ids, installed packages, and the start of the outside SDKs once the user agreed.
 */
public class SystemUtils2 {

    /** Keeps the cached device id in step when the OAID is saved. */
    public static final SharedPreferences.OnSharedPreferenceChangeListener prefsListener =
        new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                // Only the OAID key matters here; a removed key yields "", after which
                // getDeviceId2 looks the id up again.
                if ("OAID".equals(key)) {
                    deviceId = sharedPreferences.getString(key, "");
                }
            }
        };

    /**
     * Null until getDeviceId2 first runs or the OAID is saved.
     */
    private static String deviceId;

    public static String getProcessName(Context context) {
        // Tries three sources in turn, each only when the one before gave null or empty: the
        // Application call on Android P and newer, DeviceInfo, then the application's declared
        // process name. The result is never null.
        String name = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                name = android.app.Application.getProcessName();
            } catch (Throwable e) {
                name = null;
            }
        }
        if (TextUtils.isEmpty(name)) {
            name = DeviceInfo.getCurrentProcessName(context);
        }
        if (TextUtils.isEmpty(name)) {
            name = context.getApplicationInfo().processName;
        }
        return name == null ? "" : name;
    }

    /**
     * Null when the application has no meta-data, when the key is absent, or when the lookup
     * throws.
     */
    static Object getMetaData(Context context, String key) {
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData != null) {
                return appInfo.metaData.get(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    static String getMetaString(Context context, String key, String def) {
        Object v = getMetaData(context, key);
        // Values that are not strings are turned into text, so a numeric entry 123 comes back as
        // "123".
        return v == null ? def : String.valueOf(v);
    }

    public static String getChannel(Context context) {
        return getMetaString(context, "UMENG_CHANNEL", "gardenchannel");
    }

    public static String getWxAppId(Context context) {
        return getMetaString(context, "WX_APP_ID", "");
    }

    public static String getVivoAppId(Context context) {
        return getMetaString(context, "VIVO_APP_ID", "");
    }

    public static String getVivoCpId(Context context) {
        return getMetaString(context, "VIVO_CP_ID", "");
    }

    public static String getVivoAppKeyPay(Context context) {
        return getMetaString(context, "VIVO_APP_KEY_PAY", "");
    }

    public static String getOneKeyLoginAuthInfo(Context context) {
        return getMetaString(context, "ONE_KEY_LOGIN_AUTH_INFO", "");
    }

    public static boolean isFirstIssue(Context context) {
        Object v = getMetaData(context, "first_issue");
        // A Boolean entry is used as it is; any other entry is true only when its text is "true"
        // in any case, so a missing key gives "null" and therefore false.
        return v instanceof Boolean ? (Boolean) v : "true".equalsIgnoreCase(String.valueOf(v));
    }

    public static boolean isHuawei(Context context) {
        return "huawei".equalsIgnoreCase(getChannel(context));
    }

    public static boolean isVivo(Context context) {
        return "vivo".equalsIgnoreCase(getChannel(context));
    }

    public static boolean isXiaomi(Context context) {
        // Either of the two channel names counts, ignoring case.
        String channel = getChannel(context);
        return "xiaomi".equalsIgnoreCase(channel) || "xiaomico".equalsIgnoreCase(channel);
    }

    public static String getMacAddress() {
        return DeviceInfo.getMacAddress();
    }

    public static String getDefaultInputMethod(Context context) {
        String name = DeviceInfo.getInputMethod(context);
        return name == null ? "" : name;
    }

    /** The device's id: the OAID when known, else a stable id made from ANDROID_ID (or a saved random one). */
    public static String getDeviceId2(Context context) {
        // Lookup order: the cached value, the saved OAID, the saved DEVICE_ID2, then a newly built
        // id that is saved so later runs return the same one.
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }
        String oaid = SharedPrefs.getStringWithDefault(context, "OAID", "");
        if (!TextUtils.isEmpty(oaid)) {
            return deviceId = oaid;
        }
        String id = SharedPrefs.getStringWithDefault(context, "DEVICE_ID2", "");
        if (TextUtils.isEmpty(id)) {
            String androidId = null;
            try {
                androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
                androidId = null;
            }
            // nameUUIDFromBytes is deterministic, so one ANDROID_ID always maps to the same UUID;
            // an empty ANDROID_ID, or one equal to this literal, gets a random UUID instead.
            id = TextUtils.isEmpty(androidId) || "9774d56d682e549c".equals(androidId)
                ? UUID.randomUUID().toString()
                : UUID.nameUUIDFromBytes(androidId.getBytes()).toString();
            SharedPrefs.saveString(context, "DEVICE_ID2", id);
        }
        return deviceId = id;
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            // 0 when the package info can't be read.
            return 0;
        }
    }

    /** Installed packages, name to version code. */
    public static Map<String, Integer> getInstalledPackageVersions(Context context) {
        Map<String, Integer> versions = new HashMap<>();
        try {
            // A failure partway through keeps the entries already put; a repeated package name
            // keeps its last version code.
            List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
            if (packages != null) {
                for (PackageInfo info : packages) {
                    versions.put(info.packageName, info.versionCode);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versions;
    }

    /** Starts the outside SDKs once the user has agreed to the terms: device id (OAID) and push. */
    public static void initSdks(Context context) {
        // Registered before the SDKs start, so any later write of the OAID key reaches the cache.
        SharedPrefs.registerListener(context, prefsListener);
        try {
            // Each start is caught on its own, so a failing OAID start does not keep push from
            // starting.
            OaidHelper.initOaid(context);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Push starts only on the huawei channel.
        if (isHuawei(context)) {
            try {
                HuaweiPushHelper.getInstance(context);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
