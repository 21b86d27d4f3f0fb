/*
 * Builds random identifiers and short hash strings. randomId MD5-hashes the text of a fresh random
 * UUID, and sha1Base64 returns a 16-character prefix of a URL-safe Base64 SHA-1 digest, or an
 * empty string if hashing fails.
 */
package com.xiaomi.gamecenter.appjoint.utils;

import android.util.Base64;

import cn.com.wali.basetool.utils.MD5;

import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class SocketTouch {
    public static ChangeQuickRedirect changeQuickRedirect;
    private static int initialFlag = -1;

    public static String randomId() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 1489, new Class[0], String.class);
        if (result.isSupported) {
            return (String) result.result;
        }
        // Each call draws a new random UUID, so results differ per call; the bytes of its
        // 36-character text form are hashed, not the raw 128 bits.
        String id = UUID.randomUUID().toString();
        return MD5.getMD5(id.getBytes());
    }

    public static String sha1Base64(String s) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{s}, null, changeQuickRedirect, true, 1501, new Class[]{String.class}, String.class);
        if (result.isSupported) {
            return (String) result.result;
        }
        try {
            MessageDigest m = MessageDigest.getInstance("SHA1");
            byte[] sha1Bytes = m.digest(s.getBytes());
            // Flag 8 is Base64.URL_SAFE, which uses '-' and '_' in place of '+' and '/'. The 20
            // SHA-1 bytes encode to 28 characters.
            String sha1 = Base64.encodeToString(sha1Bytes, 8);
            // Taking the first 16 of those 28 characters also drops the trailing padding and line
            // break.
            return sha1.substring(0, 16);
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
            return "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
