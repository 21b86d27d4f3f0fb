/*
 * Carries a service token response: the constructor reads retCode and serviceToken from JSON, and
 * toMessage packs both into a LoginProto.GetServiceTokenRsp message. fromJson wraps the
 * constructor without a null check, so a null JSON object gives a result with retCode 0 and a null
 * token. Redirect hooks are checked before the factory runs and twice before the message is built.
 */
package com.xiaomi.gamecenter.appjoint.milink.entry;

import com.google.protobuf.GeneratedMessageV3;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

import org.json.JSONObject;
import org.xiaomi.gamecenter.milink.msg.LoginProto;

public class MilinkGetServiceTokenResult extends MilinkBaseResult {
    public static ChangeQuickRedirect changeQuickRedirect;
    private String serviceToken;

    public static MilinkGetServiceTokenResult fromJson(JSONObject jSONObject) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{jSONObject}, null, changeQuickRedirect, true, 819, new Class[]{JSONObject.class}, MilinkGetServiceTokenResult.class);
        if (proxy.isSupported) {
            return (MilinkGetServiceTokenResult) proxy.result;
        }
        return new MilinkGetServiceTokenResult(jSONObject);
    }

    /**
     * A response without "serviceToken" yields "" from optString, and a missing "retCode" yields
     * 0, so an absent code cannot be told apart from a code of zero.
     */
    public MilinkGetServiceTokenResult(JSONObject jsonObject) {
        if (jsonObject != null) {
            this.retCode = jsonObject.optInt("retCode");
            this.serviceToken = jsonObject.optString("serviceToken");
        }
    }

    @Override // com.xiaomi.gamecenter.appjoint.milink.entry.MilinkBaseResult
    public final GeneratedMessageV3 toMessage() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 820, new Class[0], GeneratedMessageV3.class);
        if (proxy.isSupported) {
            return (GeneratedMessageV3) proxy.result;
        }
        // This second check is typed to GetServiceTokenRsp, and its result is returned as that
        // type.
        PatchProxyResult typedProxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 818, new Class[0], LoginProto.GetServiceTokenRsp.class);
        if (typedProxy.isSupported) {
            return (LoginProto.GetServiceTokenRsp) typedProxy.result;
        }
        // Only the two fields the constructor parsed are copied.
        LoginProto.GetServiceTokenRsp.Builder newInstance = LoginProto.GetServiceTokenRsp.newBuilder();
        newInstance.setRetCode(this.retCode);
        newInstance.setServiceToken(this.serviceToken);
        return newInstance.build();
    }
}
