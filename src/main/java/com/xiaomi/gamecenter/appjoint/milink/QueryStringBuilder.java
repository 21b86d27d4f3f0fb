/*
 * Turns a map from protobuf fields to values into a query string of key=value pairs joined by '&'
 * and sorted by key. buildParams makes one ParamEntry per map entry from the field's name and
 * String.valueOf of its value. It adds one more entry when DeviceInfo2 supplies a non-empty extra
 * parameter, then hands the list to joinParams, which sorts and concatenates it. Neither method
 * encodes or escapes keys or values.
 */
package com.xiaomi.gamecenter.appjoint.milink;

import android.text.TextUtils;

import com.google.protobuf.Descriptors;
import com.xiaomi.gamecenter.appjoint.protocol.ProDefine;
import com.xiaomi.gamecenter.appjoint.utils.DeviceInfo2;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class QueryStringBuilder {
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Sorts the caller's list in place, then appends "key=value&" for each entry; for example,
     * entries b=2 and a=1 give "a=1&b=2&", which is trimmed to "a=1&b=2". An empty list gives "".
     */
    private static String joinParams(List<ParamEntry> entries) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{entries}, null, changeQuickRedirect, true, 767, new Class[]{List.class}, String.class);
        if (proxy.isSupported) {
            return (String) proxy.result;
        }
        StringBuffer sb = new StringBuffer();
        Collections.sort(entries, new ParamEntryComparator());
        for (ParamEntry param : entries) {
            sb.append(param.key).append("=").append(param.value).append('&');
        }
        // When at least one entry was appended the buffer ends with the appended '&', so this
        // drops exactly that separator.
        if (sb.toString().endsWith("&")) {
            return sb.substring(0, sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * Returns null for a null map, and also when any exception occurs while building, after
     * printing its stack trace. A null value becomes the text "null" through String.valueOf.
     */
    public static String buildParams(Map<Descriptors.FieldDescriptor, Object> values) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{values}, null, changeQuickRedirect, true, 768, new Class[]{Map.class}, String.class);
        if (proxy.isSupported) {
            return (String) proxy.result;
        }
        if (values == null) {
            return null;
        }
        try {
            List<ParamEntry> entries = new ArrayList<>();
            for (Map.Entry<Descriptors.FieldDescriptor, Object> entry : values.entrySet()) {
                entries.add(new ParamEntry(entry.getKey().getName(), String.valueOf(entry.getValue())));
            }
            // The extra entry is sorted together with the field entries, so where it lands depends
            // on ProDefine.EXTRA_PARAM_KEY.
            if (!TextUtils.isEmpty(DeviceInfo2.getExtraParam())) {
                entries.add(new ParamEntry(ProDefine.EXTRA_PARAM_KEY, DeviceInfo2.getExtraParam()));
            }
            return joinParams(entries);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
