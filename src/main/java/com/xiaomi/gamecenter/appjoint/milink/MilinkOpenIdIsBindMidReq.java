/*
 * Builds and decodes the request that asks whether an open id is bound to a mid. The constructor
 * packs the caller's ids and device details into an AccountProto.OpenIdIsBindMidReq stored in
 * requestMessage. buildRequestParams encrypts that message's fields with ProDefine.AES_KEY into
 * one "p=" parameter. The reply comes back either as a protobuf OpenIdIsBindMidRsp or as
 * AES-encrypted JSON. Both paths set the shared retCode. No session is required, and the login
 * encipher is installed lazily.
 */
package com.xiaomi.gamecenter.appjoint.milink;

import android.content.Context;
import android.text.TextUtils;

import cn.com.wali.basetool.utils.AESEncryption;

import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.xiaomi.gamecenter.appjoint.entry.MiAppEntry;
import com.xiaomi.gamecenter.appjoint.milink.entry.MilinkBaseResult;
import com.xiaomi.gamecenter.appjoint.milink.entry.MilinkGetServiceTokenResult;
import com.xiaomi.gamecenter.appjoint.protocol.ProDefine;
import com.xiaomi.gamecenter.appjoint.protocol.encipher.MilinkLoginEncipher;
import com.xiaomi.gamecenter.appjoint.utils.ChannelPreference;
import com.xiaomi.gamecenter.appjoint.utils.DeviceInfo2;
import com.xiaomi.gamecenter.appjoint.utils.NetworkChecker;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

import java.net.URLEncoder;

import org.json.JSONObject;
import org.xiaomi.gamecenter.milink.msg.AccountProto;

/**
 * 判断 mid 是否绑定了 openId
 */
public class MilinkOpenIdIsBindMidReq extends MilinkBaseRequest {
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * miAppEntry.getNewAppId() must be a decimal number: Long.parseLong throws
     * NumberFormatException otherwise, so construction fails before any request exists.
     */
    public MilinkOpenIdIsBindMidReq(Context context, long fuid, long openUid, MiAppEntry miAppEntry) {
        super(context, "bsgsdk.account.isbindmid", miAppEntry);
        AccountProto.OpenIdIsBindMidReq.Builder builder = AccountProto.OpenIdIsBindMidReq.newBuilder();
        builder.setFuid(fuid);
        builder.setDevAppId(Long.parseLong(miAppEntry.getNewAppId()));
        builder.setOpenId(openUid);
        builder.setSdkVersion("SDK_APP_3.6.1");

        String imei = DeviceInfo2.imei;
        // A null or empty IMEI is replaced by "" before it is set on the builder.
        builder.setImei(TextUtils.isEmpty(imei) ? "" : imei);
        builder.setImeiMd5(DeviceInfo2.imeiMd5);
        builder.setImsi(DeviceInfo2.imsi);
        builder.setUa(NetworkChecker.getUserAgent(context));
        // Channel and current channel are both filled from the same DeviceInfo2.getChannel call.
        // The first channel is looked up per app id.
        builder.setChannel(DeviceInfo2.getChannel(context));
        builder.setCurrentChannel(DeviceInfo2.getChannel(context));

        builder.setImeiMd5(DeviceInfo2.imeiMd5);
        builder.setFirstChannel(ChannelPreference.getFirstChannel(context, miAppEntry.getNewAppId()));
        this.requestMessage = builder.build();
    }

    @Override
    public final GeneratedMessageV3 parseProtoResponse(byte[] response) throws InvalidProtocolBufferException {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{response}, this, changeQuickRedirect, false, 806, new Class[]{byte[].class}, GeneratedMessageV3.class);
        if (proxyResult.isSupported) {
            return (GeneratedMessageV3) proxyResult.result;
        }
        // Malformed bytes throw InvalidProtocolBufferException to the caller. retCode is copied
        // only from a successfully parsed response.
        AccountProto.OpenIdIsBindMidRsp changeResponse = AccountProto.OpenIdIsBindMidRsp.parseFrom(response);
        if (changeResponse != null) {
            retCode = changeResponse.getRetCode();
        }

        return changeResponse;
    }

    @Override
    public final boolean requiresSession() {
        // Returning false lets this request go out without a logged-in session, unlike the login
        // request.
        return false;
    }

    @Override
    public final GeneratedMessageV3 parseJsonResponse(byte[] response) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{response}, this, changeQuickRedirect, false, 809, new Class[]{byte[].class}, GeneratedMessageV3.class);
        if (proxyResult.isSupported) {
            return (GeneratedMessageV3) proxyResult.result;
        }
        GeneratedMessageV3 messageV3 = null;
        try {
            String dataEncoded = new String(response, "UTF-8");
            String responseString = AESEncryption.decryptFromString(dataEncoded, ProDefine.AES_KEY);
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(responseString);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            MilinkBaseResult result = MilinkGetServiceTokenResult.fromJson(jsonObject);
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
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 807, new Class[0], String.class);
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
            byte[] dataEncoded = data.getBytes();
            String dataEncrypted = AESEncryption.encryptToString(dataEncoded, ProDefine.AES_KEY);
            params.append("p=" + URLEncoder.encode(dataEncrypted, "UTF-8"));
            builder = params.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return builder;
    }

    @Override
    public final void ensureEncipher() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 808, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Only the first call creates the encipher; later calls keep it.
        if (encipher == null) {
            encipher = new MilinkLoginEncipher();
        }
    }

    @Override
    public final String getPath() {
        return ProDefine.BIND_MID_PATH;
    }
}
