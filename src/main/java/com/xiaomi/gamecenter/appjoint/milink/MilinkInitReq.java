/*
 * Builds and sends the SDK init call. The constructor packs the package name, app id and app key
 * into an AppUnionSdkInitReq protobuf. buildRequestParams flattens its fields to a query string,
 * AES-encrypts and Base64-encodes it, then appends the app id and a signature. Replies are read
 * either as protobuf or as AES-encrypted JSON, and both parsers copy the reply's return code into
 * the shared retCode field. The request requires a session, and the signature step depends on
 * ensureEncipher having set encipher.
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
import com.xiaomi.gamecenter.appjoint.milink.entry.MilinkInitResult;
import com.xiaomi.gamecenter.appjoint.protocol.MessageMethod;
import com.xiaomi.gamecenter.appjoint.protocol.ProDefine;
import com.xiaomi.gamecenter.appjoint.protocol.encipher.MilinkLoginEncipher;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

import java.net.URLEncoder;

import org.json.JSONObject;
import org.xiaomi.gamecenter.milink.msg.InitProto;

/**
 * 初始化
 */
public class MilinkInitReq extends MilinkBaseRequest {
    /**
     * Each method hands this to PatchProxy.proxy with its own distinct number; when the returned
     * result reports isSupported, that result is returned in place of the method's own body.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    public MilinkInitReq(Context mContext, MiAppEntry miAppEntry) {
        // The request name passed to the base class is the one the log line in buildRequestParams
        // prints.
        super(mContext, "appunion.sdk.account.init", miAppEntry);
        method = MessageMethod.POST;
        InitProto.AppUnionSdkInitReq.Builder builder = InitProto.AppUnionSdkInitReq.newBuilder();
        builder.setPackageName(mContext.getPackageName());
        builder.setDevAppId(miAppEntry.getNewAppId());
        builder.setAppKey(miAppEntry.getAppKey());
        this.requestMessage = builder.build();
    }

    @Override
    public final GeneratedMessageV3 parseProtoResponse(byte[] response) throws InvalidProtocolBufferException {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{response}, this, changeQuickRedirect, false, 793, new Class[]{byte[].class}, GeneratedMessageV3.class);
        if (proxyResult.isSupported) {
            return (GeneratedMessageV3) proxyResult.result;
        }
        // parseFrom throws InvalidProtocolBufferException on malformed bytes, and that exception
        // propagates to the caller instead of yielding null.
        InitProto.AppUnionSdkInitRsp changeResponse = InitProto.AppUnionSdkInitRsp.parseFrom(response);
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
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{response}, this, changeQuickRedirect, false, 796, new Class[]{byte[].class}, GeneratedMessageV3.class);
        if (proxyResult.isSupported) {
            return (GeneratedMessageV3) proxyResult.result;
        }
        // Both failure paths return null. The inner catch handles decrypted text that is not JSON,
        // and the outer catch handles decoding or decryption errors.
        JSONObject jsonObject = null;
        GeneratedMessageV3 result = null;
        try {
            String responseString = new String(response, "UTF-8");
            String dataDecrypt = AESEncryption.decryptFromString(responseString, ProDefine.MILINK_AES_KEY);
            try {
                jsonObject = new JSONObject(dataDecrypt);
            } catch (Exception e) {
                e.printStackTrace();
                return result;
            }
            MilinkInitResult initResult = MilinkInitResult.fromJson(jsonObject);
            // If fromJson returns null, retCode keeps whatever value it held before and the method
            // returns null.
            if (initResult != null) {
                retCode = initResult.getRetCode();
                result = initResult.toInitResponse();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public final String buildRequestParams() {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 794, new Class[0], String.class);
        if (proxyResult.isSupported) {
            return (String) proxyResult.result;
        }
        // With no protobuf to serialize, no parameters can be built.
        if (requestMessage == null) {
            return null;
        }
        String builder = null;
        try {
            StringBuffer params = new StringBuffer();
            String data = QueryStringBuilder.buildParams(requestMessage.getAllFields());
            Logger.error("Milink(" + requestName + ")-->Http params prepared");
            // An empty or null query string gives null, so no empty payload is encrypted.
            if (TextUtils.isEmpty(data)) {
                return null;
            }
            // The key bytes come from getBytes(), which uses the platform default charset.
            byte[] key = ProDefine.MILINK_AES_KEY.getBytes();
            // on failure no params are built
            try {
                byte[] dataCrypted = AESEncryption.encryptToBytes(data, key);
                // From here on, data holds the Base64 ciphertext, and the signature below is
                // computed over that text rather than over the plain query.
                data = Base64Coder.encode(dataCrypted);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            // Base64 output can contain '+', '/' and '=', so it is URL-encoded. The final string
            // has the form p=<cipher>&devAppId=<id>&sign=<signature>.
            params.append("p=" + URLEncoder.encode(data, "UTF-8"));
            params.append("&devAppId=" + entry.getNewAppId());
            // If ensureEncipher was not called, encipher is null here. The resulting exception is
            // caught below and the method returns null.
            params.append("&sign=" + URLEncoder.encode(this.encipher.encrypt(data.getBytes(), entry.getAppKey()), "UTF-8"));
            builder = params.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return builder;
    }

    @Override
    public final void ensureEncipher() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 795, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // The encipher is created lazily only once; later calls keep the same instance.
        if (encipher == null) {
            encipher = new MilinkLoginEncipher();
        }
    }

    @Override
    public final String getPath() {
        return ProDefine.INIT_PATH;
    }

}
