package com.elrotro.sign;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * Signature of the API client's form requests: the parameters sorted by name and joined as
 * {@code k=v&...} ({@link #buildQuery}), signed as the md5 of the query followed by the secret.
 */
public class ParamSigner {

    private ParamSigner() {
    }

    public static String buildQuery(Map<String, ?> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, ?> e : new TreeMap<String, Object>(params).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue() == null ? "" : e.getValue());
        }
        return sb.toString();
    }

    public static String sign(String query, String secret) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest((query + "&key=" + secret).getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : d) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
