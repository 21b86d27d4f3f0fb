/*
 * Builds a request signature and the hex MD5 that supports it. sign walks a sorted copy of the
 * parameters, drops empty values and the two signature fields, joins the rest, appends the hashed
 * key, and then hashes the whole string again with md5.
 */
package com.elrotro.appstore.pb.util;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * Signature of the vivo order queries: the non-empty parameters sorted by name,
 * joined as k=v with '&', then '&' + md5(key), and the md5 of the whole.
 */
public class SignUtils {

    private SignUtils() {
    }

    public static String sign(Map<String, String> params, String key) {
        StringBuilder sb = new StringBuilder();
        // The TreeMap copy sorts keys in ascending order, so the caller's map order doesn't
        // matter: {b=2, a=1} yields "a=1&b=2".
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            // Leaving out signature and signMethod keeps the signature from covering itself.
            if (TextUtils.isEmpty(e.getValue()) || "signature".equals(e.getKey()) || "signMethod".equals(e.getKey())) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        // A null key is hashed as an empty string instead of throwing.
        sb.append('&').append(md5(key == null ? "" : key));
        return md5(sb.toString());
    }

    public static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : d) {
                // Masking with 0xff keeps negative bytes as two hex digits, so -1 becomes "ff".
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
