// Stand-in for Meituan Robust's hot-patch result (com.xiaomi.gamecenter.sdk.robust), which no registry serves.
package com.xiaomi.gamecenter.sdk.robust;

public class PatchProxyResult {
    public boolean isSupported;
    public Object result;
}
