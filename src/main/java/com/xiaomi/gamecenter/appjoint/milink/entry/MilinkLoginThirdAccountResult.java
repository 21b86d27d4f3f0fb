/*
 * Parses a third-party account login reply and converts it into an AccountProto.LoginRsp message.
 * The JSON names differ from the message: "code" feeds retCode and "st" feeds serviceToken, while
 * uuid, nickname and headimgurl keep their names. fromJson passes its argument straight to the
 * constructor, and toMessage copies the five fields into a fresh builder after two redirect-hook
 * checks.
 */
package com.xiaomi.gamecenter.appjoint.milink.entry;

import com.google.protobuf.GeneratedMessageV3;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

import org.json.JSONObject;
import org.xiaomi.gamecenter.milink.msg.AccountProto;

public class MilinkLoginThirdAccountResult extends MilinkBaseResult {
    public static ChangeQuickRedirect changeQuickRedirect;
    private String headimgurl;
    private String nickname;
    private String serviceToken;
    private long uuid;

    public static MilinkLoginThirdAccountResult fromJson(JSONObject jSONObject) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{jSONObject}, null, changeQuickRedirect, true, 825, new Class[]{JSONObject.class}, MilinkLoginThirdAccountResult.class);
        if (proxy.isSupported) {
            return (MilinkLoginThirdAccountResult) proxy.result;
        }
        return new MilinkLoginThirdAccountResult(jSONObject);
    }

    /**
     * Reads "code", not "retCode" as the other result classes do, so a reply that carries only
     * "retCode" leaves retCode at 0; likewise, the token is read only from "st".
     */
    public MilinkLoginThirdAccountResult(JSONObject jsonObject) {
        if (jsonObject != null) {
            this.retCode = jsonObject.optInt("code");
            this.uuid = jsonObject.optLong("uuid");
            this.serviceToken = jsonObject.optString("st");
            this.nickname = jsonObject.optString("nickname");
            this.headimgurl = jsonObject.optString("headimgurl");
        }
    }

    @Override // com.xiaomi.gamecenter.appjoint.milink.entry.MilinkBaseResult
    public final GeneratedMessageV3 toMessage() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 826, new Class[0], GeneratedMessageV3.class);
        if (proxy.isSupported) {
            return (GeneratedMessageV3) proxy.result;
        }
        // This check declares the concrete LoginRsp as its return type, so a substitute can match
        // either signature.
        PatchProxyResult typedProxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 824, new Class[0], AccountProto.LoginRsp.class);
        if (typedProxy.isSupported) {
            return (AccountProto.LoginRsp) typedProxy.result;
        }
        // Every field parsed in the constructor is copied, and the message's serviceToken holds
        // the value read from the "st" key.
        AccountProto.LoginRsp.Builder newInstance = AccountProto.LoginRsp.newBuilder();
        newInstance.setRetCode(this.retCode);
        newInstance.setUuid(this.uuid);
        newInstance.setServiceToken(this.serviceToken);
        newInstance.setNickname(this.nickname);
        newInstance.setHeadimgurl(this.headimgurl);
        return newInstance.build();
    }
}
