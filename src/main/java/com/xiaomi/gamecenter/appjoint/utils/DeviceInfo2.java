/*
 * Holds device and app facts in static fields that init fills once per process. Later init calls
 * return at once, so the fields keep their first values. The hashes, the user agent and the
 * version fields are all derived in init, so they stay empty or 0 until it has run. The channel is
 * cached on first lookup, and the oaid and extra parameter are settable values that never hold
 * null.
 */
package com.xiaomi.gamecenter.appjoint.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.security.MessageDigest;

/** Device and app facts the SDK sends with its requests. */
public class DeviceInfo2 {
    public static String imei = "";
    public static String imeiMd5 = "";
    public static String md5Imei = "";
    public static String imeiSha1 = "";
    public static String imeiSha2 = "";
    public static String imsi = "";
    public static String userAgent = "";
    public static String statKey = "";
    public static String versionName = "";
    public static int versionCode;
    private static String sOaid = "";
    private static String sExtraParam = "";
    private static String sChannel;
    private static boolean sInited;

    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static synchronized void init(Context context) {
        // The check sits inside the synchronized method, so concurrent callers fill the fields
        // only once; a null context leaves everything unset.
        if (sInited || context == null) {
            return;
        }
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        String id = null;
        try {
            TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                // Permission or platform errors from the telephony service are swallowed, leaving
                // id null and imsi at its previous value.
                id = tm.getDeviceId();
                imsi = nonNull(tm.getSubscriberId());
            }
        } catch (Throwable ignored) {
        }
        // When no device id is available the Android ID is used instead, so imei may hold that
        // value rather than a telephony id.
        if (TextUtils.isEmpty(id)) {
            try {
                id = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Throwable ignored) {
            }
        }
        imei = nonNull(id);
        // All three digests come from the same id, and md5Imei and statKey are copies of the MD5;
        // with an empty id every hash is empty.
        imeiMd5 = hash("MD5", imei);
        md5Imei = imeiMd5;
        imeiSha1 = hash("SHA-1", imei);
        imeiSha2 = hash("SHA-256", imei);
        statKey = imeiMd5;
        // Fields are joined with '|', as manufacturer|model|release|sdk|package.
        userAgent = Build.MANUFACTURER + "|" + Build.MODEL + "|" + Build.VERSION.RELEASE + "|" + Build.VERSION.SDK_INT + "|"
                + app.getPackageName();
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
            versionName = nonNull(info.versionName);
            versionCode = info.versionCode;
        } catch (Exception ignored) {
        }
        sInited = true;
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    /**
     * Returns the lowercase hex digest, two characters per byte, so MD5 gives 32 characters and
     * SHA-256 gives 64; an unknown algorithm or an encoding error gives an empty string.
     */
    static String hash(String algorithm, String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance(algorithm).digest(value.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff keeps negative bytes from sign-extending, so the byte -1
                // prints as ff.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** The app's channel: meta-data UMENG_CHANNEL (or "default"). */
    public static String getChannel(Context context) {
        // Once cached, the channel is not looked up again, even for another context; a null
        // context before caching returns "default" without caching it.
        if (sChannel == null && context != null) {
            try {
                android.os.Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                        android.content.pm.PackageManager.GET_META_DATA).metaData;
                Object value = meta == null ? null : meta.get("UMENG_CHANNEL");
                sChannel = value == null ? "default" : String.valueOf(value);
            } catch (Exception e) {
                sChannel = "default";
            }
        }
        return sChannel == null ? "default" : sChannel;
    }

    public static String getCid(Context context) {
        return getChannel(context);
    }

    public static String getOaid() {
        return sOaid;
    }

    public static void setOaid(String oaid) {
        sOaid = nonNull(oaid);
    }

    public static String getExtraParam() {
        return sExtraParam;
    }

    public static void setExtraParam(String extra) {
        sExtraParam = nonNull(extra);
    }

    public static String getNetworkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            // A network that is present but not connected counts as NONE, every type but Wi-Fi
            // reports MOBILE, and any exception gives UNKNOWN.
            if (info == null || !info.isConnected()) {
                return "NONE";
            }
            return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE";
        } catch (Throwable e) {
            return "UNKNOWN";
        }
    }
}
