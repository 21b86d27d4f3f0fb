/*
 * Resolves layout and view IDs by name at runtime against the calling package's resources, so
 * callers need no compile-time R references; each method first hands its arguments to the redirect
 * held in changeQuickRedirect.
 */
package com.xiaomi.gamecenter.appjoint.utils;

import android.content.Context;

import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

public class ResourceUtil {
    public static ChangeQuickRedirect changeQuickRedirect;

    public static int getLayoutId(Context context, String name) {
        // When the proxy result is marked isSupported its boxed Integer is returned as is;
        // otherwise getIdentifier gives 0 if no layout of that name exists in the context's
        // package.
        PatchProxyResult result = PatchProxy.proxy(new Object[]{context, name},null, changeQuickRedirect, true, 1395, new Class[] { Context.class, String.class }, Integer.TYPE);
        if (result.isSupported) {
            return (Integer) result.result;
        }
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int getIdId(Context context, String name) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{context, name},null, changeQuickRedirect, true, 1401, new Class[] { Context.class, String.class }, Integer.TYPE);
        if (result.isSupported) {
            return (Integer) result.result;
        }
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}
