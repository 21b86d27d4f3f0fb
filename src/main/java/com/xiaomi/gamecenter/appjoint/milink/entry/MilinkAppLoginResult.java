/*
 * Holds the result of an anonymous login read from a JSON object and converts it into a
 * LoginProto.AnonymousLoginV2Rsp message. fromJson returns null for null input; otherwise the
 * constructor copies retCode, openId, session, fuid and unionId with the JSON opt getters.
 * toMessage later copies those fields into a fresh builder. Both the static and the instance
 * method try the redirect hook first.
 */
package com.xiaomi.gamecenter.appjoint.milink.entry;

import com.google.protobuf.GeneratedMessageV3;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

import org.json.JSONObject;
import org.xiaomi.gamecenter.milink.msg.LoginProto;

public class MilinkAppLoginResult extends MilinkBaseResult {
    public static ChangeQuickRedirect changeQuickRedirect;
    private long fuid;
    private long openId;
    private String session;
    private String unionId;

    /**
     * Unlike fromJson in the other result classes, this one returns null for null input instead of
     * an object with default fields.
     */
    public static MilinkAppLoginResult fromJson(JSONObject jSONObject) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{jSONObject}, null, changeQuickRedirect, true, 813, new Class[]{JSONObject.class}, MilinkAppLoginResult.class);
        if (proxy.isSupported) {
            return (MilinkAppLoginResult) proxy.result;
        } else if (jSONObject == null) {
            return null;
        } else {
            return new MilinkAppLoginResult(jSONObject);
        }
    }

    /**
     * Missing keys fall back to the opt defaults, 0 for numbers and "" for strings. A null
     * argument leaves every field at its Java default, so the strings stay null.
     */
    public MilinkAppLoginResult(JSONObject jsonObject) {
        if (jsonObject != null) {
            this.retCode = jsonObject.optInt("retCode");
            this.openId = jsonObject.optLong("openId");
            this.session = jsonObject.optString("session");
            this.fuid = jsonObject.optLong("fuid");
            this.unionId = jsonObject.optString("unionId");
        }
    }

    @Override // com.xiaomi.gamecenter.appjoint.milink.entry.MilinkBaseResult
    public final GeneratedMessageV3 toMessage() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 814, new Class[0], GeneratedMessageV3.class);
        if (proxy.isSupported) {
            return (GeneratedMessageV3) proxy.result;
        }
        LoginProto.AnonymousLoginV2Rsp.Builder newInstance = LoginProto.AnonymousLoginV2Rsp.newBuilder();
        newInstance.setRetCode(this.retCode);
        newInstance.setSession(this.session);
        newInstance.setFuid(this.fuid);
        newInstance.setOpenId(this.openId);
        newInstance.setUnionId(this.unionId);
        return newInstance.build();
    }
}
