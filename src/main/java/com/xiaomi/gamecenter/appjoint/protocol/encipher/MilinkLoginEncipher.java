/*
 * Supplies a key chosen by the payment flag in SDKConfig, and signs byte data with
 * HmacSHA1Encryption.signBase64 using a caller-supplied key.
 */
package com.xiaomi.gamecenter.appjoint.protocol.encipher;

import com.xiaomi.gamecenter.appjoint.log.Logger;
import com.xiaomi.gamecenter.appjoint.pay.SDKConfig;
import com.xiaomi.gamecenter.appjoint.protocol.HmacSHA1Encryption;
import com.xiaomi.gamecenter.appjoint.protocol.ProDefine;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

public class MilinkLoginEncipher implements Encipher {
    private static String cachedKey;

    @Override
    public final String getKey() {
        // The key is picked once and stored in a static field shared by all instances, so later
        // changes to SDKConfig.paymentEnabled do not change it.
        if (cachedKey == null) {
            cachedKey = SDKConfig.paymentEnabled ? ProDefine.MILINK_KEY_PAYMENT : ProDefine.MILINK_KEY_DEFAULT;
        }
        return cachedKey;
    }

    @Override
    public final String encrypt(byte[] data, String key) {
        // When the patch proxy reports the call as supported, its result is returned instead of
        // running the signing below.
        PatchProxyResult result = PatchProxy.proxy(new Object[]{data, key}, this, changeQuickRedirect, false, 910, new Class[]{byte[].class, String.class}, String.class);
        if (result.isSupported) {
            return (String) result.result;
        }
        try {
            // A null key is replaced with an empty string rather than passed to the signer.
            if (key == null) {
                key = "";
            }
            return HmacSHA1Encryption.signBase64(data, key);
        } catch (Exception e) {
            Logger.debug(Logger.getStackTraceString(e));
            return null;
        }
    }

    public static ChangeQuickRedirect changeQuickRedirect;
}
