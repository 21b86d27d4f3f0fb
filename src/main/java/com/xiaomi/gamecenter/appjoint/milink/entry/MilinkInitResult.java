/*
 * Wraps an init response: the constructor reads retCode and the boolean validateResult from JSON,
 * and toInitResponse builds an InitProto.AppUnionSdkInitRsp message from them. toMessage delegates
 * to toInitResponse, so both return the same content, and each checks the redirect hook first.
 */
package com.xiaomi.gamecenter.appjoint.milink.entry;

import com.google.protobuf.GeneratedMessageV3;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

import org.json.JSONObject;
import org.xiaomi.gamecenter.milink.msg.InitProto;

public class MilinkInitResult extends MilinkBaseResult {
    public static ChangeQuickRedirect changeQuickRedirect;
    private boolean validateResult;

    /**
     * There is no null check here: null input returns an object with retCode 0 and validateResult
     * false.
     */
    public static MilinkInitResult fromJson(JSONObject jSONObject) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{jSONObject}, null, changeQuickRedirect, true, 822, new Class[]{JSONObject.class}, MilinkInitResult.class);
        if (proxy.isSupported) {
            return (MilinkInitResult) proxy.result;
        }
        return new MilinkInitResult(jSONObject);
    }

    /**
     * optBoolean accepts a JSON boolean or the strings "true" and "false" in any case, and gives
     * false for anything else, including a missing key.
     */
    public MilinkInitResult(JSONObject jsonObject) {
        if (jsonObject != null) {
            this.retCode = jsonObject.optInt("retCode");
            this.validateResult = jsonObject.optBoolean("validateResult");
        }
    }

    @Override // com.xiaomi.gamecenter.appjoint.milink.entry.MilinkBaseResult
    public final GeneratedMessageV3 toMessage() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 823, new Class[0], GeneratedMessageV3.class);
        if (proxy.isSupported) {
            return (GeneratedMessageV3) proxy.result;
        }
        // Delegating keeps a single place that builds the message.
        return toInitResponse();
    }

    /**
     * Public, so callers can get the typed message without casting from GeneratedMessageV3.
     */
    public final InitProto.AppUnionSdkInitRsp toInitResponse() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 821, new Class[0], InitProto.AppUnionSdkInitRsp.class);
        if (proxy.isSupported) {
            return (InitProto.AppUnionSdkInitRsp) proxy.result;
        }
        InitProto.AppUnionSdkInitRsp.Builder newInstance = InitProto.AppUnionSdkInitRsp.newBuilder();
        newInstance.setRetCode(this.retCode);
        newInstance.setValidateResult(this.validateResult);
        return newInstance.build();
    }
}
