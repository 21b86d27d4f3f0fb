/*
 * Picks the online or sandbox key based on the instance's debug mode, and signs byte data with
 * HmacSHA1Encryption.signBytes using a caller-supplied key.
 */
package com.xiaomi.gamecenter.appjoint.protocol.encipher;

import com.xiaomi.gamecenter.appjoint.entry.DebugMode;
import com.xiaomi.gamecenter.appjoint.log.Logger;
import com.xiaomi.gamecenter.appjoint.protocol.HmacSHA1Encryption;
import com.xiaomi.gamecenter.appjoint.protocol.ProDefine;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

public class SdkEncipher implements Encipher {
    private static String cachedKey;
    private DebugMode debugMode = DebugMode.ONLINE;
    /**
     * Index 0 is used in ONLINE mode and index 1 in SANDBOX mode.
     */
    private String[] keys = new String[]{ProDefine.SDK_KEY_ONLINE, ProDefine.SDK_KEY_SANDBOX};

    @Override
    public final String getKey() {
        // The static field is overwritten on every call, so it holds whichever key the last caller
        // picked.
        cachedKey = this.keys[0];
        if (this.debugMode == DebugMode.SANDBOX) {
            cachedKey = this.keys[1];
        }
        return cachedKey;
    }

    @Override
    public final String encrypt(byte[] buffer, String key) {
        // When the patch proxy reports support, its result replaces the signing below.
        PatchProxyResult result = PatchProxy.proxy(new Object[]{buffer, key}, this, changeQuickRedirect, false, 911, new Class[]{byte[].class, String.class}, String.class);
        if (result.isSupported) {
            return (String) result.result;
        }
        try {
            // A null key becomes an empty string before signing.
            if (key == null) {
                key = "";
            }
            return HmacSHA1Encryption.signBytes(buffer, key);
        } catch (Exception e) {
            Logger.debug(Logger.getStackTraceString(e));
            return null;
        }
    }

    public static ChangeQuickRedirect changeQuickRedirect;
}
