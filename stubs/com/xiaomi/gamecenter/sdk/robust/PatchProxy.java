// Stand-in for Meituan Robust's hot-patch dispatcher (com.xiaomi.gamecenter.sdk.robust), which no registry
// serves. With no redirect installed (the only case here) the original method body runs.
package com.xiaomi.gamecenter.sdk.robust;

public class PatchProxy {
    public static PatchProxyResult proxy(Object[] args, Object current, ChangeQuickRedirect redirect, boolean isStatic,
                                         int methodNumber, Class[] paramTypes, Class returnType) {
        PatchProxyResult result = new PatchProxyResult();
        if (redirect != null) {
            // Robust names the method "class:method:isStatic:number"; here it is only the number.
            String name = String.valueOf(methodNumber);
            if (redirect.isSupport(name, args)) {
                result.isSupported = true;
                result.result = redirect.accessDispatch(name, args);
            }
        }
        return result;
    }
}
