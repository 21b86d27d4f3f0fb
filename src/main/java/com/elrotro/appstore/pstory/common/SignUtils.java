/*
 * generateSign builds one string from the caller's params and three fixed entries, appends the
 * secret and hashes it with md5, while meta supplies the configured values from the manifest
 * meta-data. The fixed appId, deviceId and ts entries are put after the caller's params, so any
 * caller entry with one of those names is replaced.
 */
package com.elrotro.appstore.pstory.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * Signs an open-API request: the parameters (plus appId, deviceId and ts) sorted by name,
 * joined as k=v&..., followed by the app secret, MD5 in lower-case hex.
 * appId and secret come from the manifest's meta-data "PSTORY_APP_ID" / "PSTORY_APP_SECRET".
 */
public class SignUtils {

    public static final String DEFAULT_APP_ID = "YOUR_APP_ID";

    public static String generateSign(Context context, String deviceId, int timestamp, Map<String, Object> params) {
        TreeMap<String, Object> sorted = new TreeMap<>();
        if (params != null) {
            for (Map.Entry<String, Object> e : params.entrySet()) {
                if (e.getKey() != null && e.getValue() != null) {
                    // Entries with a null key or value are left out of the signed string entirely.
                    sorted.put(e.getKey(), e.getValue());
                }
            }
        }
        sorted.put("appId", meta(context, "PSTORY_APP_ID", DEFAULT_APP_ID));
        // A null deviceId is signed as an empty value, giving deviceId= with nothing after it.
        sorted.put("deviceId", deviceId == null ? "" : deviceId);
        sorted.put("ts", timestamp);
        StringBuilder sb = new StringBuilder();
        // The TreeMap orders keys by String.compareTo, so upper-case letters sort before
        // lower-case ones; for params {b=2, a=1} the string reads
        // a=1&appId=...&b=2&deviceId=...&ts=...
        for (Map.Entry<String, Object> e : sorted.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // Values are written with their toString, so an Integer 42 signs as 42 and a Double
            // 1.0 as 1.0.
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        // The secret follows the last value with no separator; when it is missing nothing is
        // appended.
        sb.append(meta(context, "PSTORY_APP_SECRET", ""));
        return md5(sb.toString());
    }

    public static String md5(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff keeps negative bytes from printing sign-extended, so each byte
                // gives exactly two hex digits and the result is 32 lower-case characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            // Any failure yields an empty string instead of an exception.
            return "";
        }
    }

    /**
     * Returns def for a null context, a missing bundle or key, or any exception from the lookup; a
     * non-string value such as an integer comes back through String.valueOf as its decimal text.
     */
    private static String meta(Context context, String key, String def) {
        if (context == null) {
            return def;
        }
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData != null && appInfo.metaData.get(key) != null) {
                return String.valueOf(appInfo.metaData.get(key));
            }
        } catch (Exception e) {
            // no meta-data
        }
        return def;
    }
}
