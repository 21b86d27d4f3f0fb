/*
 * Holds a response's content text and network status in package-private fields; only same-package
 * code can construct and fill it, and toString renders both fields.
 */
package com.xiaomi.gamecenter.appjoint.log;

import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

public class RequestResult {
    public static ChangeQuickRedirect changeQuickRedirect;
    String content;
    NetworkSuccessStatus status;

    RequestResult() {
    }

    @Override
    public String toString() {
        // A supported proxy result replaces the built text; otherwise content "ok" yields
        // "RequestResult{mStatus=<status>, mContent='ok'}", and null fields print as null.
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 696, new Class[0], String.class);
        if (proxy.isSupported) {
            return (String) proxy.result;
        }
        return "RequestResult{mStatus=" + this.status + ", mContent='" + this.content + '\'' + '}';
    }
}
