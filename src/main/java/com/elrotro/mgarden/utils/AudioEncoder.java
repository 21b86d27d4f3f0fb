/*
 * Turns bytes into Base64 text and back through one shared encoder and one shared decoder. Empty
 * or null input gives empty output in both directions instead of an error.
 */
package com.elrotro.mgarden.utils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** Base64 text coding of bytes (the app keeps lock data, keys and zipped text this way). */
public class AudioEncoder {

    /**
     * getInstance and getEncoder both return this same object.
     */
    private static final Encoder ENCODER = new Encoder();
    private static final Decoder DECODER = new Decoder();

    public static Encoder getInstance() {
        return ENCODER;
    }

    public static Encoder getEncoder() {
        return ENCODER;
    }

    public static Decoder getDecoder() {
        return DECODER;
    }

    public static class Encoder {
        public String encode(byte[] data) {
            // A null array gives "" rather than null.
            return data == null ? "" : Base64.getEncoder().encodeToString(data);
        }
    }

    public static class Decoder {
        public byte[] decode(String data) {
            if (data == null || data.isEmpty()) {
                return new byte[0];
            }
            // Surrounding whitespace is trimmed first. The MIME decoder skips line breaks and
            // other characters outside the Base64 alphabet, so wrapped text still decodes.
            return Base64.getMimeDecoder().decode(data.trim().getBytes(StandardCharsets.ISO_8859_1));
        }
    }
}
