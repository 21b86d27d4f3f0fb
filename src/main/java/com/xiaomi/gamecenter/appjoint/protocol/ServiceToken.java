/*
 * Keeps one login token for the whole process, tied to the account type it was restored for, and
 * stores it encrypted in a file per account type. restore parses the JSON, fills the fields, sets
 * the static cache and writes the file. getByPackage maps a package to its account type and
 * returns the cache only when that type matches the cached one. clear and clearByPackage delete
 * the file and drop the cache. The cache is shared static state, so a restore for one type
 * replaces a cached token of any other type.
 */
package com.xiaomi.gamecenter.appjoint.protocol;

import android.text.TextUtils;

import cn.com.wali.basetool.utils.AESEncryption;

import com.xiaomi.gamecenter.appjoint.MiCommplatform;
import com.xiaomi.gamecenter.appjoint.log.Logger;
import com.xiaomi.gamecenter.appjoint.utils.AccountType;
import com.xiaomi.gamecenter.appjoint.utils.NetworkChecker;
import com.xiaomi.gamecenter.appjoint.utils.PackgeInfoHelper;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

import java.io.File;
import java.io.RandomAccessFile;

import org.json.JSONObject;

public final class ServiceToken {
    /**
     * Set together with cachedAccountType in restore and nulled together in clear; getByPackage
     * treats either being null as having no token.
     */
    private static ServiceToken cachedToken;
    private static AccountType cachedAccountType;

    String userId;
    String sessionId;
    String serviceToken;
    String deviceId;
    String appKey;
    String rawJson;
    String refreshToken;
    long expireTime;

    public static ServiceToken getByPackage(String pkgName) {
        Byte checkUserId = (byte) 1;
        PatchProxyResult result = PatchProxy.proxy(new Object[]{pkgName, checkUserId}, null, changeQuickRedirect, true, 900, new Class[]{String.class, Boolean.TYPE}, ServiceToken.class);
        if (result.isSupported) {
            return (ServiceToken) result.result;
        } else if (TextUtils.isEmpty(pkgName)) {
            return null;
        }
        // If the package maps to another account type than the cached one, null comes back even
        // though a token is cached. For example, the cache holds ordinal 0 and the package yields
        // ordinal 1.
        AccountType accountType = PackgeInfoHelper.getInstance().getAccountType(pkgName);
        PatchProxyResult accountResult = PatchProxy.proxy(new Object[]{accountType, checkUserId}, null, changeQuickRedirect, true, 901, new Class[]{AccountType.class, Boolean.TYPE}, ServiceToken.class);
        if (accountResult.isSupported) {
            return (ServiceToken) accountResult.result;
        } else if (cachedAccountType == null || cachedToken == null || cachedAccountType.ordinal() != accountType.ordinal()) {
            // only the token cached for the same account type is returned
            return null;
        } else {
            return cachedToken;
        }
    }

    public static ServiceToken restore(String rawJson, AccountType accountType) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{rawJson, accountType}, null, changeQuickRedirect, true, 902, new Class[]{String.class, AccountType.class}, ServiceToken.class);
        if (result.isSupported) {
            return (ServiceToken) result.result;
        } else if (TextUtils.isEmpty(rawJson)) {
            return null;
        } else {
            ServiceToken token = null;
            try {
                token = new ServiceToken();
                // If rawJson is not valid JSON, this constructor throws after the empty token has
                // been created. The exception is only logged, and that token is returned with all
                // fields unset, while the cache and the file keep their previous content.
                JSONObject jsonObj = new JSONObject(rawJson);
                token.userId = jsonObj.optString(ProDefine.KEY_USER_ID);
                token.sessionId = jsonObj.optString(ProDefine.KEY_SESSION_ID);
                token.serviceToken = jsonObj.optString(ProDefine.KEY_SERVICE_TOKEN);
                token.appKey = jsonObj.optString(ProDefine.KEY_APP_KEY);
                token.deviceId = jsonObj.optString(ProDefine.KEY_DEVICE_ID);
                // A missing refresh key yields an empty string, as optString does for the other
                // keys. expireTime becomes 0 when its key is absent.
                if (jsonObj.has(ProDefine.KEY_REFRESH_TOKEN)) {
                    token.refreshToken = jsonObj.optString(ProDefine.KEY_REFRESH_TOKEN);
                } else {
                    token.refreshToken = "";
                }
                token.expireTime = jsonObj.optLong(ProDefine.KEY_EXPIRE_TIME);
                token.rawJson = rawJson;
                cachedToken = token;
                cachedAccountType = accountType;
                saveTokenToFile(rawJson, accountType);
            } catch (Exception e) {
                Logger.debugWithTag(Logger.loginTag, Logger.getStackTraceString(e));
            }
            return token;
        }
    }

    public static void clear(AccountType accountType) {
        if (!PatchProxy.proxy(new Object[]{accountType}, null, changeQuickRedirect, true, 903, new Class[]{AccountType.class}, Void.TYPE).isSupported) {
            File file = getTokenFile(accountType);
            if (file != null && file.exists()) {
                // The result of delete is not checked, and the cache is dropped whatever account
                // type it held.
                file.delete();
            }
            cachedToken = null;
            cachedAccountType = null;
        }
    }

    public static void clearByPackage(String pkg) {
        if (!PatchProxy.proxy(new Object[]{pkg}, null, changeQuickRedirect, true, 904, new Class[]{String.class}, Void.TYPE).isSupported) {
            clear(PackgeInfoHelper.getInstance().getAccountType(pkg));
        }
    }

    private static void saveTokenToFile(String rawJson, AccountType accountType) {
        if (PatchProxy.proxy(new Object[]{rawJson, accountType}, null, changeQuickRedirect, true, 905, new Class[]{String.class, AccountType.class}, Void.TYPE).isSupported) {
            return;
        }
        File dest = getTokenFile(accountType);
        if (dest == null) {
            return;
        }
        // The stored plaintext is the network prefix, then the separator, then the raw JSON, so a
        // reader must split on the separator before parsing.
        String jsonNetwork = NetworkChecker.getTokenPrefix(MiCommplatform.getInstance().getApplicationContext()) + ProDefine.TOKEN_SEPARATOR + rawJson;
        RandomAccessFile raf = null;
        try {
            byte[] enc = AESEncryption.encrypt(jsonNetwork.getBytes(), ProDefine.TOKEN_AES_KEY.getBytes());
            raf = new RandomAccessFile(dest, "rw");
            // Truncating first stops a shorter new ciphertext from leaving stale trailing bytes of
            // an older, longer one.
            raf.setLength(0);
            raf.write(enc);
        } catch (Exception e) {
            // A write failure is printed and swallowed; the in-memory cache set by restore still
            // holds the token.
            e.printStackTrace();
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (Exception e) {
                }
            }
        }
    }

    private static File getTokenFile(AccountType accountType) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{accountType}, null, changeQuickRedirect, true, 906, new Class[]{AccountType.class}, File.class);
        if (result.isSupported) {
            return (File) result.result;
        }
        // The file name is built from the prefix and the enum ordinal, so reordering the
        // AccountType constants would point each type at another type's saved file.
        return new File(MiCommplatform.getInstance().getApplicationContext().getFilesDir(), ProDefine.TOKEN_FILE_PREFIX + "type_" + accountType.ordinal());
    }

    public final String getUserId() {
        return this.userId;
    }

    public final String getServiceToken() {
        return this.serviceToken;
    }

    public final String getRawJson() {
        return this.rawJson;
    }

    public static ChangeQuickRedirect changeQuickRedirect;
}
