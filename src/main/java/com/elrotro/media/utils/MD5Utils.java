/*
 * Computes MD5 digests as lowercase hex strings, either of a string's bytes or of a file's
 * contents streamed in 1 KB chunks, with both paths ending in encodeHex. Failures are printed and
 * reported as null instead of being thrown.
 */
package com.elrotro.media.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;

public class MD5Utils {

    public static final char[] DIGITS_LOWER =
            {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    // 防止外部调用
    private MD5Utils() {
        // Throwing here also stops instantiation through reflection.
        throw new AssertionError();
    }

    public static final String MD5(String s) {
        try {
            // getBytes() uses the platform default charset, so the same text can hash differently
            // under another encoding.
            byte[] btInput = s.getBytes();
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            mdInst.update(btInput);
            byte[] md = mdInst.digest();
            return new String(encodeHex(md));

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * 计算文件摘要值
     */
    public static String getMd5ByFile(File file) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
        } catch (Exception e1) {
            e1.printStackTrace();
            return null;
        }
        try {
            byte[] buffer = new byte[1024];
            int len;
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // read returns -1 at end of stream, and only the first len bytes of the buffer hold
            // new data.
            while (-1 != (len = in.read(buffer))) {
                digest.update(buffer, 0, len);
            }
            return new String(MD5Utils.encodeHex(digest.digest()));

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }


    /**
     * 将byte转为16进制
     */

    public static char[] encodeHex(final byte[] data) {
        final int l = data.length;
        final char[] out = new char[l << 1];
        // two characters form the hex value.
        for (int i = 0, j = 0; i < l; i++) {
            // Masking before shifting avoids sign extension: byte -85 (0xAB) gives (0xF0 & -85)
            // >>> 4 = 10, so 'a', then 0x0B, so 'b'.
            out[j++] = DIGITS_LOWER[(0xF0 & data[i]) >>> 4];
            out[j++] = DIGITS_LOWER[0x0F & data[i]];
        }
        return out;
    }

}
