/*
 * Encrypts a UTF-8 string and decrypts bytes with AES, turning a string key into an AES key by
 * hashing it with MD5. Both methods build the key the same way, so decrypt only reverses encrypt
 * when given the same key string.
 */
package com.elrotro.mgarden.utils;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesUtils {

  public static byte[] encrypt(String content, String key) {
    try {
      MessageDigest md5 = MessageDigest.getInstance("MD5");
      // MD5 always gives 16 bytes, so any key string becomes a 128-bit AES key.
      byte[] md5Buffer = md5.digest(key.getBytes("utf-8"));
      SecretKeySpec aesKey = new SecretKeySpec(md5Buffer, "AES");
      // Mode and padding are left to the provider's default; decrypt asks for the same name so
      // both sides match.
      Cipher cipher = Cipher.getInstance("AES");
      // 初始化
      cipher.init(Cipher.ENCRYPT_MODE, aesKey);
      byte[] result = cipher.doFinal(content.getBytes("utf-8"));
      return result;
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Reached only after an exception was printed, so callers must check for null.
    return null;
  }

  public static byte[] decrypt(byte[] content, String key) {
    try {
      MessageDigest md5 = MessageDigest.getInstance("MD5");
      byte[] md5Buffer = md5.digest(key.getBytes("utf-8"));
      SecretKeySpec aesKey = new SecretKeySpec(md5Buffer, "AES");
      Cipher cipher = Cipher.getInstance("AES");
      // 初始化
      cipher.init(Cipher.DECRYPT_MODE, aesKey);
      byte[] result = cipher.doFinal(content);
      return result;
    } catch (Exception e) {
      // A wrong key or damaged input usually fails here and makes the method return null.
      e.printStackTrace();
    }
    return null;
  }

  public static void main(String[] args) {
  }

}
