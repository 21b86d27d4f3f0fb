/*
 * Builds, sends and decodes the third-party account login request. The constructor fills an
 * AccountProto.LoginReq and stores it in requestMessage. buildRequestParams later turns that
 * message into an AES-encrypted, Base64, URL-encoded "p=" form parameter. The reply is decoded by
 * one of two routes: parseProtoResponse reads a protobuf LoginRsp, and parseJsonResponse reverses
 * the same encryption and converts a JSON result into a message. Both routes record retCode on the
 * shared base-class state. ensureEncipher lazily installs a MilinkLoginEncipher, and getPath
 * supplies the endpoint.
 */
package com.xiaomi.gamecenter.appjoint.milink;

import android.content.Context;
import android.text.TextUtils;

import cn.com.wali.basetool.utils.AESEncryption;
import cn.com.wali.basetool.utils.Base64Coder;

import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.xiaomi.gamecenter.appjoint.entry.MiAppEntry;
import com.xiaomi.gamecenter.appjoint.log.Logger;
import com.xiaomi.gamecenter.appjoint.milink.entry.MilinkBaseResult;
import com.xiaomi.gamecenter.appjoint.milink.entry.MilinkLoginThirdAccountResult;
import com.xiaomi.gamecenter.appjoint.protocol.MessageMethod;
import com.xiaomi.gamecenter.appjoint.protocol.ProDefine;
import com.xiaomi.gamecenter.appjoint.protocol.encipher.MilinkLoginEncipher;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

import java.net.URLEncoder;

import org.json.JSONObject;
import org.xiaomi.gamecenter.milink.msg.AccountProto;

/**
 * 第三方登录 请求
 */
public class MilinkLoginForThirdAccount extends MilinkBaseRequest {
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Null or empty code, openId and st are left unset rather than set to "", so they add nothing
     * to the parameters built later. Account type, save flag and app id are always set.
     */
    public MilinkLoginForThirdAccount(Context mContext, int accountType, String code, String openId, String st, boolean saveCookie, MiAppEntry miAppEntry) {
        super(mContext, "misdk.account.login", miAppEntry);
        method = MessageMethod.POST;
        AccountProto.LoginReq.Builder builder = AccountProto.LoginReq.newBuilder();
        builder.setAccountType(accountType); // 账号类型
        if (!TextUtils.isEmpty(code)) {
            builder.setCode(code); // 授权code
        }
        if (!TextUtils.isEmpty(openId)) {
            builder.setOpenid(openId); // 用户的openId
        }
        if (!TextUtils.isEmpty(st)) {
            builder.setAccessToken(st); // access token
        }
        builder.setIsSaveSt(saveCookie); // 是否保存 st
        // The app id is a fixed constant here; it is not taken from miAppEntry.
        builder.setAppid(2000212);

        // The built message is the only input buildRequestParams reads, so it must be set before
        // params are requested.
        this.requestMessage = builder.build();
    }

    @Override
    public final GeneratedMessageV3 parseProtoResponse(byte[] response) throws InvalidProtocolBufferException {
        // When PatchProxy reports the call as supported, its result replaces the body below; the
        // same guard opens each overridden method here.
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{response}, this, changeQuickRedirect, false, 797, new Class[]{byte[].class}, GeneratedMessageV3.class);
        if (proxyResult.isSupported) {
            return (GeneratedMessageV3) proxyResult.result;
        }
        // Malformed bytes make parseFrom throw InvalidProtocolBufferException, which propagates to
        // the caller. retCode is recorded only after a successful parse.
        AccountProto.LoginRsp changeResponse = AccountProto.LoginRsp.parseFrom(response);
        if (changeResponse != null) {
            retCode = changeResponse.getRetCode();
        }
        return changeResponse;
    }

    @Override
    public final boolean requiresSession() {
        return true;
    }

    @Override
    public final GeneratedMessageV3 parseJsonResponse(byte[] response) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{response}, this, changeQuickRedirect, false, 800, new Class[]{byte[].class}, GeneratedMessageV3.class);
        if (proxyResult.isSupported) {
            return (GeneratedMessageV3) proxyResult.result;
        }
        GeneratedMessageV3 messageV3 = null;
        try {
            String responseString = new String(response, "UTF-8");
            Logger.debug("Milink http responseString:" + responseString);
            byte[] decrypted = AESEncryption.decryptToBytes(Base64Coder.decode(responseString), ProDefine.MILINK_AES_KEY.getBytes());
            String responseData = new String(decrypted, "UTF-8");
            Logger.debug("Milink http responseData:" + responseData);
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(responseData);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            MilinkBaseResult result = MilinkLoginThirdAccountResult.fromJson(jsonObject);
            if (result != null) {
                retCode = result.getRetCode();
                messageV3 = result.toMessage();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return messageV3;
    }

    @Override
    public final String buildRequestParams() {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 799, new Class[0], String.class);
        if (proxyResult.isSupported) {
            return (String) proxyResult.result;
        }
        if (requestMessage == null) {
            return null;
        }
        String builder = null;
        try {
            StringBuffer params = new StringBuffer();
            String data = QueryStringBuilder.buildParams(requestMessage.getAllFields());
            Logger.debug("Milink(" + requestName + ")-->Http params prepared");
            if (TextUtils.isEmpty(data)) {
                return null;
            }
            byte[] key = ProDefine.MILINK_AES_KEY.getBytes();
            // on failure no params are built
            try {
                byte[] dataCrypted = AESEncryption.encryptToBytes(data, key);
                data = Base64Coder.encode(dataCrypted);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            // Base64 output can contain '+', '/' and '=', so it is URL-encoded before being placed
            // after "p=".
            params.append("p=" + URLEncoder.encode(data, "UTF-8"));
            builder = params.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return builder;
    }

    @Override
    public final void ensureEncipher() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 798, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        if (encipher == null) {
            encipher = new MilinkLoginEncipher();
        }
    }

    @Override
    public final String getPath() {
        return ProDefine.LOGIN_PATH;
    }
}
