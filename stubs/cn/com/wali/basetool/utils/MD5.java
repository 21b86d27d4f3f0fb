// Stand-in for the Xiaomi game-center base tools (cn.com.wali.basetool), which no registry serves.
package cn.com.wali.basetool.utils;

import java.security.MessageDigest;

public class MD5 {
    public static String getMD5(byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    public static String getMd5String(byte[] data) {
        return getMD5(data);
    }
}
