/*
 * Turns a login response protobuf into an account object, keeps the latest one in a shared static
 * field, and stores the raw response encrypted in an app-private file with one file per account
 * type. fromMessage copies the response fields, sets the current account, then writes the
 * encrypted bytes. restore and loadByPackage read that file back, decrypt it, parse it as a
 * LoginRsp and pass it through fromMessage again. As a result, a restore also sets the current
 * account and rewrites the file.
 */
package com.xiaomi.gamecenter.appjoint.milink;

import android.text.TextUtils;

import cn.com.wali.basetool.utils.AESEncryption;

import com.google.protobuf.GeneratedMessageV3;
import com.xiaomi.gamecenter.appjoint.MiCommplatform;
import com.xiaomi.gamecenter.appjoint.log.Logger;
import com.xiaomi.gamecenter.appjoint.protocol.ProDefine;
import com.xiaomi.gamecenter.appjoint.utils.AccountType;
import com.xiaomi.gamecenter.appjoint.utils.PackgeInfoHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;

import org.xiaomi.gamecenter.milink.msg.AccountProto;

public final class MilinkAccount {

    private long uuid;
    private String serviceToken;
    private String securityKey;
    private String passToken;
    private String nickname;
    private String headImgUrl;
    private int sex;private int loginStatus;
      private int retCode;
      private boolean hasInnerAvatar;
     private boolean hasInnerNickname;
     private boolean hasInnerSex;
     private boolean isSetGuide;
    /**
     * Keeps the source protobuf so the exact received bytes can be persisted, not a
     * re-serialization of these fields.
     */
    private GeneratedMessageV3 message;

    /**
     * Shared by all static methods: fromMessage sets it and restore clears it before reading, so
     * restore's result is whatever fromMessage left here.
     */
    private static MilinkAccount currentAccount;


    /**
     * Returns null for a null message or when copying throws. A message that is not a LoginRsp
     * still yields an account with default field values, which also becomes current and is saved.
     */
    public static MilinkAccount fromMessage(GeneratedMessageV3 message, AccountType accountType) {
        MilinkAccount account = null;
        if (message == null) return null;
        try {
            account = new MilinkAccount();
            account.message = message;
            if (message instanceof AccountProto.LoginRsp) {
                AccountProto.LoginRsp rsp = (AccountProto.LoginRsp) message;
                account.retCode = rsp.getRetCode();
                account.uuid = rsp.getUuid();
                account.serviceToken = rsp.getServiceToken();
                account.securityKey = rsp.getSecurityKey();
                account.passToken = rsp.getPassToken();
                account.nickname = rsp.getNickname();
                account.headImgUrl = rsp.getHeadimgurl();
                account.sex = rsp.getSex();
                account.loginStatus = rsp.getLoginStatus();
                account.hasInnerAvatar = rsp.getHasInnerAvatar();
                account.hasInnerNickname = rsp.getHasInnerNickname();
                account.hasInnerSex = rsp.getHasInnerSex();
                account.isSetGuide = rsp.getIsSetGuide();

            }
            // Set before saving, so a failed write still leaves this account current.
            currentAccount = account;
            saveParsedAccount(message, accountType);//本地缓存一份
        } catch (Exception e) {

            Logger.debug(Logger.getStackTraceString(e));
            account = null;
        }

        return account;
    }

    /**
     * Serializes the whole message, encrypts it with the fixed account key and overwrites any
     * earlier file for this type. Write errors are only logged, so callers cannot tell whether the
     * cache was stored.
     */
    private static void saveParsedAccount(GeneratedMessageV3 message, AccountType accountType) {
        File file = getAccountFile(accountType);
        if (file == null) return;
        FileOutputStream os = null;
        try {
            byte[] encryptByte = AESEncryption.encrypt(message.toByteArray(),
                    ProDefine.ACCOUNT_AES_KEY.getBytes());
            os = new FileOutputStream(file);
            os.write(encryptByte);
        } catch (Exception e) {
            Logger.debug(Logger.getStackTraceString(e));
            //quite fail
        } finally {
            try {
                os.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * A null or empty package name returns null without touching the current account; otherwise
     * the package is mapped to its account type.
     */
    public static MilinkAccount loadByPackage(String targetPkg) {
        if (TextUtils.isEmpty(targetPkg)) return null;
        AccountType accountType = PackgeInfoHelper.getInstance().getAccountType(targetPkg);
        return restore(accountType);
    }

    public static MilinkAccount restore(AccountType accountType) {
        File accountFile = getAccountFile(accountType);
        if (accountFile != null && accountFile.exists()) {
            // Cleared first so that a decrypt or parse failure returns null rather than an account
            // from an earlier call.
            currentAccount = null;
            readFromFile(accountType);
        } else {
            currentAccount = null;
        }
        return currentAccount;
    }

    /**
     * The name depends on the enum ordinal, for example ordinal 2 gives "milink_2" under the files
     * dir plus the configured subdirectory, so reordering AccountType would point each type at
     * another file.
     */
    private static File getAccountFile(AccountType accountType) {
        String dir = ProDefine.ACCOUNT_FILE_DIR;
        String fName = "milink_" + accountType.ordinal();

        return new File(MiCommplatform.getInstance().getApplicationContext()
                .getFilesDir(), dir + fName);
    }

    /**
     * Errors are logged and swallowed, which leaves the current account null as restore set it.
     */
    private static void readFromFile(AccountType accountType) {
        File file = getAccountFile(accountType);
        if (file == null || !file.exists()) {return;}

        RandomAccessFile accessFile = null;
        try {
            accessFile = new RandomAccessFile(file, "r");
            // The whole file is read into one buffer sized from its length, so the encrypted
            // payload is expected to be the entire file content.
            byte[] buffer = new byte[(int) accessFile.length()];
            accessFile.read(buffer);

            byte[] decryptByte = AESEncryption.decrypt(buffer, ProDefine.ACCOUNT_AES_KEY
                    .getBytes());
            GeneratedMessageV3 message = AccountProto.LoginRsp.parseFrom(decryptByte);
            // Restores through the same path as a fresh login, which also re-encrypts and rewrites
            // this file.
            fromMessage(message, accountType);
        } catch (Exception e) {
            Logger.debug(Logger.getStackTraceString(e));
        } finally {
            try {
                accessFile.close();
            } catch (Exception e) {
            }
        }
    }


    public final long getUuid() {
        return uuid;
    }

    public final String getServiceToken() {
        return serviceToken;
    }

    public final String getNickname() {
        return nickname;
    }

    public final String getHeadImgUrl() {
        return headImgUrl;
    }

    public final int getSex() {
        return sex;
    }

}
