/*
 * Static helpers that read app facts. metaString reads manifest meta-data with a fallback, and the
 * channel and app-id getters are built on it. The package manager supplies the version code and
 * name, the settings provider the device id, and the network interfaces a MAC text.
 * buildUrlWithCommonParams appends the stored user id and token plus these facts to a url, and
 * openUri starts a VIEW intent. Each lookup catches its own exceptions and returns a default
 * instead of throwing.
 */
package com.elrotro.appstore.pb.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import com.elrotro.appstore.app.AppContext;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * App facts read from the manifest (channel, app ids), the device and the signed-in user.
 */
public class AppInfoUtils {

    private AppInfoUtils() {
    }

    /**
     * Returns defaultValue when the meta-data bundle is missing, the key is absent or the lookup
     * throws; a non-string value such as an Integer becomes text through String.valueOf, so 42
     * comes back as "42".
     */
    private static String metaString(Context context, String name, String defaultValue) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;
            if (metaData != null && metaData.get(name) != null) {
                return String.valueOf(metaData.get(name));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return defaultValue;
    }

    public static String getUmengChannel(Context context) {
        // Unlike the getters below, whose fallback is an empty string, this one falls back to a
        // non-empty channel name.
        return metaString(context, "UMENG_CHANNEL", "elrotro");
    }

    public static String getWxAppId(Context context) {
        return metaString(context, "WX_APP_ID", "");
    }

    public static String getVivoAppId(Context context) {
        return metaString(context, "VIVO_APP_ID", "");
    }

    public static String getVivoCpId(Context context) {
        return metaString(context, "VIVO_CP_ID", "");
    }

    public static String getVivoPayAppKey(Context context) {
        return metaString(context, "VIVO_PAY_APP_KEY", "");
    }

    public static String getVivoUnionSdk(Context context) {
        return metaString(context, "VIVO_UNION_SDK_VERSION", "");
    }

    public static int getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getDeviceId(Context context) {
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // A null ANDROID_ID becomes an empty string, as does any exception.
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getMacAddress() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Only the interface named wlan0, in any letter case, is used; if there is none,
                // the loop ends and an empty string is returned.
                if (!"wlan0".equalsIgnoreCase(nif.getName())) {
                    continue;
                }
                byte[] mac = nif.getHardwareAddress();
                // A wlan0 interface with no hardware address returns at once; no other interface
                // is tried.
                if (mac == null) {
                    return "";
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    // Each byte becomes two upper-case hex digits, negative bytes included, and
                    // the pairs are joined by colons: the bytes 0x0A and 0xFF give 0A:FF.
                    sb.append(String.format("%02X", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Adds the signed-in user and the app facts the web pages read to the url.
     */
    public static String buildUrlWithCommonParams(String url) {
        // A null or empty url, or an application context that is not set yet, returns the url
        // unchanged.
        if (TextUtils.isEmpty(url) || AppContext.context == null) {
            return url;
        }
        Context context = AppContext.context;
        // appendQueryParameter keeps any query already on the url, adds the six parameters after
        // it and encodes their values; a parameter of the same name already present is not
        // replaced.
        Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendQueryParameter("uid", SharedPrefs.getString(context, "SP_KEY_USER_ID"));
        builder.appendQueryParameter("token", SharedPrefs.getString(context, "SP_KEY_USER_TOKEN"));
        builder.appendQueryParameter("deviceTypes", "android");
        builder.appendQueryParameter("versions", String.valueOf(getVersionCode(context)));
        builder.appendQueryParameter("channels", getUmengChannel(context));
        builder.appendQueryParameter("appNames", context.getPackageName());
        return builder.build().toString();
    }

    /**
     * Opens an uri (an app deep link or a web address) in the activity that answers it.
     */
    public static void openUri(Context context, String uri) {
        if (context == null || TextUtils.isEmpty(uri)) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            // Starting an activity from a context that is not an Activity needs
            // FLAG_ACTIVITY_NEW_TASK, or Android refuses the start.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // Failures such as no app handling the uri are caught and only printed.
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
