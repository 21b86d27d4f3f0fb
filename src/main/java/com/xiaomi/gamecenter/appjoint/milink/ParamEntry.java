/*
 * Holds one string key and value as a Map.Entry, returned through the untyped getKey, getValue and
 * setValue methods; each method first gives PatchProxy the chance to supply the result.
 */
package com.xiaomi.gamecenter.appjoint.milink;

import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

import java.util.Map;

/**
 * 参数实体.
 */
public final class ParamEntry implements Map.Entry {
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Package-private, so classes in this package can read or change the key and value directly.
     */
    String key;
    String value;

    public ParamEntry(String key, String value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public final Object getKey() {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 812, new Class[0], Object.class);
        if (proxyResult.isSupported) {
            return proxyResult.result;
        }
        return key;
    }

    @Override
    public final Object getValue() {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 811, new Class[0], Object.class);
        if (proxyResult.isSupported) {
            return proxyResult.result;
        }
        return value;
    }

    @Override
    public final Object setValue(Object value) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{value}, this, changeQuickRedirect, false, 810, new Class[]{Object.class}, Object.class);
        if (proxyResult.isSupported) {
            return proxyResult.result;
        }
        // The argument is cast to String, so any other type throws ClassCastException. The
        // assignment expression yields the value just stored, and that new value is what the
        // caller receives.
        return this.value = (String) value;
    }

}
