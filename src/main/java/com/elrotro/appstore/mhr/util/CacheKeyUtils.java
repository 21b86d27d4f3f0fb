package com.elrotro.appstore.mhr.util;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * Cache file names and request signatures (MD5).
 */
public class CacheKeyUtils {

    private CacheKeyUtils() {
    }

    /** File-safe cache key: MD5 hex of the key. */
    public static String buildKey(String key) {
        // A null key hashes like "", so the two share one cache file.
        return md5(key == null ? "" : key);
    }

    /** MD5 of the parameters sorted by name, as name=value joined by '&', followed by the secret. */
    public static String sign(Map<String, Object> params, String secret) {
        StringBuilder sb = new StringBuilder();
        // Sorting by key makes the result independent of map order, and entries with null values
        // are dropped. For example, {b=2, a=1, c=null} with secret "s" gives md5("a=1&b=2s").
        for (Map.Entry<String, Object> entry : new TreeMap<>(params).entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        // The secret is appended with no separator.
        sb.append(secret);
        return md5(sb.toString());
    }

    public static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Masking and %02x keep leading zeros, giving 32 hex characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
