/*
 * Checks payment results. buildContent turns the result fields into the exact string that was
 * signed, and verify checks a Base64 RSA signature over that string with a Base64 X.509 public
 * key.
 */
package com.elrotro.mgarden.utils;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Signature check of payment results (RSA SHA256 over the sorted key=value pairs). */
public class SignUtils {

    /** "k1=v1&k2=v2..." with the keys sorted, leaving out empty values and the sign itself. */
    public static String buildContent(Map<String, ?> params) {
        List<String> keys = new ArrayList<>(params.keySet());
        // Keys are sorted in String order, which is case-sensitive: "B" sorts before "a".
        Collections.sort(keys);
        StringBuilder content = new StringBuilder();
        for (String key : keys) {
            if ("sign".equals(key) || "signType".equals(key)) {
                continue;
            }
            Object value = params.get(key);
            // Only null values are skipped; an empty string still yields "key=". Example: {b=2,
            // a=1, sign=x} gives "a=1&b=2".
            if (value == null) {
                continue;
            }
            // Values are appended through their toString().
            content.append(content.length() == 0 ? "" : "&").append(key).append('=').append(value);
        }
        return content.toString();
    }

    public static boolean verify(String content, String sign, String publicKey) {
        // Any missing input counts as a failed check.
        if (content == null || sign == null || publicKey == null) {
            return false;
        }
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey pubKey = keyFactory.generatePublic(
                new X509EncodedKeySpec(AudioEncoder.getDecoder().decode(publicKey)));
            Signature signature = Signature.getInstance("SHA256WithRSA");
            signature.initVerify(pubKey);
            // The content is hashed as UTF-8 bytes, so the text must match the signed string byte
            // for byte.
            signature.update(content.getBytes("utf-8"));
            return signature.verify(AudioEncoder.getDecoder().decode(sign));
        } catch (Exception e) {
            e.printStackTrace();
            // A malformed key or signature is reported as false rather than thrown.
            return false;
        }
    }
}
