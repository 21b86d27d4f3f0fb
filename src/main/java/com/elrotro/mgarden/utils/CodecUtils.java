/*
 * Codes settings text as Base64 of its UTF-8 bytes through AudioEncoder. Gzip compression is
 * passed on to GzipUtils, and its checked failures are turned into unchecked ones.
 */
package com.elrotro.mgarden.utils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** Text coding for cached settings: Base64 of UTF-8 text, and gzip + Base64 ("H4s..."). */
public class CodecUtils {

    public static String encode(String text) {
        if (text == null) {
            // Null stays null here, while AudioEncoder alone would return "".
            return null;
        }
        return AudioEncoder.getEncoder().encode(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String decode(String text) {
        if (text == null) {
            return null;
        }
        // An empty string decodes to an empty byte array, so the result is "".
        return new String(AudioEncoder.getDecoder().decode(text), StandardCharsets.UTF_8);
    }

    public static String compress(String text) {
        try {
            return GzipUtils.compress(text);
        } catch (IOException e) {
            // Callers get an unchecked exception, with the IOException as its cause.
            throw new IllegalStateException(e);
        }
    }

    public static String decompress(String text) {
        try {
            return GzipUtils.decompress(text);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
