// Stand-in for Meituan Robust's hot-patch hook as shipped in the Xiaomi game-center SDK
// (com.xiaomi.gamecenter.sdk.robust), which no registry serves. A patch redirect; no patches exist here.
package com.xiaomi.gamecenter.sdk.robust;

public interface ChangeQuickRedirect {
    Object accessDispatch(String methodName, Object[] args);

    boolean isSupport(String methodName, Object[] args);
}
