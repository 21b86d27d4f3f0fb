package com.elrotro.mgarden.utils;

import java.security.MessageDigest;

/**
 * The type Md 5 utils.
 */
public class Md5Utils {

    private Md5Utils() {
        throw new AssertionError();
    }

    /**
     * Md 5 hex.
     *
     * @param inputString the input string
     * @return the string
     */
    public static final String md5Hex(final String inputString) {
        try {
            byte[] bytes = inputString.getBytes();
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(bytes);
            byte[] digest = md.digest();
            return new String(toHex(digest));
        } catch (Exception nsae) {
            nsae.printStackTrace();
        }
        return null;

    }

    public static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    /**
     * To hex char [ ].
     *
     * @param data the data
     * @return the char [ ]
     */
    public static char[] toHex(byte[] data) {
        char[] out = new char[data.length << 1];
        for (int i = 0, j = 0; i < data.length; i++) {
            out[j++] = HEX_DIGITS[(0xF0 & data[i]) >>> 4];
            out[j++] = HEX_DIGITS[0x0F & data[i]];
        }
        return out;
    }

    /**
     * Md 5 bytes.
     *
     * @param inputString the input string
     * @return the byte [ ]
     */
    public static final byte[] md5Bytes(final String inputString) {
        byte[] digest = null;
        try {
            byte[] bytes = inputString.getBytes();
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(bytes);
            digest = md.digest();
        } catch (final Exception nsae) {
            nsae.printStackTrace();
        }

        return digest;

    }

}
