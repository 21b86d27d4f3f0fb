/*
 * Parses an app-account lookup response from JSON and rebuilds it as a
 * LoginProto.GetLoginAppAccountRsp message. The constructor reads retCode, appAccountId, nickName,
 * session, lastLoginTime and unionId, and toMessage copies them into a builder. Each entry point
 * consults the redirect hook before running its own body, and toMessage consults it twice with
 * different declared return types.
 */
package com.xiaomi.gamecenter.appjoint.milink.entry;

import com.google.protobuf.GeneratedMessageV3;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

import org.json.JSONObject;
import org.xiaomi.gamecenter.milink.msg.LoginProto;

public class MilinkGetAppAccountResult extends MilinkBaseResult {
    public static ChangeQuickRedirect changeQuickRedirect;
    private long appAccountId;
    private String nickName;
    private String session;
    private String unionId;
    private long lastLoginTime;

    /**
     * Unless the hook supplies a result, this builds an object even for null input; that object
     * keeps its fields at their Java defaults.
     */
    public static MilinkGetAppAccountResult fromJson(JSONObject jSONObject) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{jSONObject}, null, changeQuickRedirect, true, 816, new Class[]{JSONObject.class}, MilinkGetAppAccountResult.class);
        if (proxy.isSupported) {
            return (MilinkGetAppAccountResult) proxy.result;
        }
        return new MilinkGetAppAccountResult(jSONObject);
    }

    /**
     * optLong gives 0 for a missing or non-numeric appAccountId or lastLoginTime, and optString
     * gives "" for missing text keys, so a partial response still yields a complete object.
     */
    public MilinkGetAppAccountResult(JSONObject jsonObject) {
        if (jsonObject != null) {
            this.retCode = jsonObject.optInt("retCode");
            this.appAccountId = jsonObject.optLong("appAccountId");
            this.nickName = jsonObject.optString("nickName");
            this.session = jsonObject.optString("session");
            this.lastLoginTime = jsonObject.optLong("lastLoginTime");
            this.unionId = jsonObject.optString("unionId");
        }
    }

    @Override // com.xiaomi.gamecenter.appjoint.milink.entry.MilinkBaseResult
    public final GeneratedMessageV3 toMessage() {
        // The first hook check matches the overridden signature and the second uses the concrete
        // response type, so a replacement can be supplied under either one.
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 817, new Class[0], GeneratedMessageV3.class);
        if (proxy.isSupported) {
            return (GeneratedMessageV3) proxy.result;
        }
        PatchProxyResult typedProxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 815, new Class[0], LoginProto.GetLoginAppAccountRsp.class);
        if (typedProxy.isSupported) {
            return (LoginProto.GetLoginAppAccountRsp) typedProxy.result;
        }
        // lastLoginTime is passed through as the raw long read from JSON, with no unit conversion.
        LoginProto.GetLoginAppAccountRsp.Builder newInstance = LoginProto.GetLoginAppAccountRsp.newBuilder();
        newInstance.setRetCode(this.retCode);
        newInstance.setAppAccountId(this.appAccountId);
        newInstance.setNickName(this.nickName);
        newInstance.setSession(this.session);
        newInstance.setLastLoginTime(this.lastLoginTime);
        newInstance.setUnionId(this.unionId);
        return newInstance.build();
    }
}
