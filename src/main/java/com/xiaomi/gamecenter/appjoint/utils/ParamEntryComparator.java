/*
 * Orders ParamEntry objects by their keys, compared as Strings in natural, case-sensitive order.
 */
package com.xiaomi.gamecenter.appjoint.utils;

import com.xiaomi.gamecenter.appjoint.milink.ParamEntry;

import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

import java.util.Comparator;

public final class ParamEntryComparator implements Comparator {
    public static ChangeQuickRedirect changeQuickRedirect;

    ParamEntryComparator() {
    }

    @Override
    public final int compare(Object o, Object t1) {
        // Two proxy checks run in turn, the untyped one first and then the typed one, and a
        // supported result from either replaces the key comparison.
        PatchProxyResult result = PatchProxy.proxy(new Object[]{o, t1}, this, changeQuickRedirect, false, 1293, new Class[]{Object.class,
                Object.class}, Integer.TYPE);
        if (result.isSupported) {
            return (Integer) result.result;
        }
        ParamEntry a = (ParamEntry) o;
        ParamEntry b = (ParamEntry) t1;
        PatchProxyResult typedResult = PatchProxy.proxy(new Object[]{a, b}, this, changeQuickRedirect, false, 1292, new Class[]{ParamEntry.class, ParamEntry.class}, Integer.TYPE);
        if (typedResult.isSupported) {
            return (Integer) typedResult.result;
        }
        // Keys must be non-null Strings. For example, "appid" sorts before "uid", and "Zeta"
        // before "alpha" because uppercase letters compare lower.
        return ((String) a.getKey()).compareTo((String) b.getKey());
    }
}
