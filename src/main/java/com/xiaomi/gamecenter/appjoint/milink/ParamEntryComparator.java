/*
 * Orders ParamEntry objects by their key so that QueryStringBuilder can sort parameters before
 * joining them. The compare method consults the static redirect hook twice, first with untyped and
 * then with ParamEntry-typed arguments, and reaches the key comparison only when neither check
 * reports support.
 */
package com.xiaomi.gamecenter.appjoint.milink;

import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

import java.util.Comparator;

public final class ParamEntryComparator implements Comparator {
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Package-private, so only code in this package, such as QueryStringBuilder, creates
     * instances.
     */
    ParamEntryComparator() {
    }

    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{obj, obj2}, this, changeQuickRedirect, false, 770, new Class[]{Object.class, Object.class}, Integer.TYPE);
        if (proxy.isSupported) {
            return ((Integer) proxy.result).intValue();
        }
        // These casts throw ClassCastException if anything other than ParamEntry objects are
        // sorted with this comparator.
        ParamEntry left = (ParamEntry) obj;
        ParamEntry right = (ParamEntry) obj2;
        PatchProxyResult typedProxy = PatchProxy.proxy(new Object[]{left, right}, this, changeQuickRedirect, false, 769, new Class[]{ParamEntry.class, ParamEntry.class}, Integer.TYPE);
        if (typedProxy.isSupported) {
            return ((Integer) typedProxy.result).intValue();
        }
        // There is no tie-break, so entries with equal keys keep their input order, because
        // Collections.sort is stable.
        return left.key.compareTo(right.key);
    }
}
