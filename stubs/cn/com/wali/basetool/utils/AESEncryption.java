// Stand-in for the Xiaomi game-center base tools (cn.com.wali.basetool), which no registry serves.
// AES/ECB/PKCS5 with the key cut or zero-padded to 16 bytes; the text forms are Base64.
package cn.com.wali.basetool.utils;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESEncryption {
    private static byte[] crypt(int mode, byte[] data, byte[] key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(Arrays.copyOf(key, 16), "AES"));
        return cipher.doFinal(data);
    }

    public static byte[] encrypt(byte[] data, byte[] key) throws Exception {
        return crypt(Cipher.ENCRYPT_MODE, data, key);
    }

    public static byte[] encrypt(String data, byte[] key) throws Exception {
        return encrypt(data.getBytes(StandardCharsets.UTF_8), key);
    }

    public static byte[] decrypt(byte[] data, byte[] key) throws Exception {
        return crypt(Cipher.DECRYPT_MODE, data, key);
    }

    public static byte[] encryptToBytes(String data, byte[] key) throws Exception {
        return encrypt(data, key);
    }

    public static byte[] decryptToBytes(byte[] data, byte[] key) throws Exception {
        return decrypt(data, key);
    }

    public static String encryptText(byte[] data, String key) throws Exception {
        return Base64Coder.encode(encrypt(data, key.getBytes(StandardCharsets.UTF_8)));
    }

    public static String decryptText(String data, String key) throws Exception {
        return new String(decrypt(Base64Coder.decode(data), key.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
    }

    public static String encryptToString(String data, String key) throws Exception {
        return encryptText(data.getBytes(StandardCharsets.UTF_8), key);
    }

    public static String encryptToString(byte[] data, String key) throws Exception {
        return encryptText(data, key);
    }

    public static String decryptFromString(String data, String key) throws Exception {
        return decryptText(data, key);
    }
}
