package com.xiaomi.gamecenter.appjoint.utils;

import com.xiaomi.gamecenter.appjoint.milink.ParamEntry;

import java.util.List;

/**
 * Nothing is URL-encoded, so a value holding '&' or '=' goes in raw; a null list gives an empty
 * string, and a null value gives "key=".
 */
public class ParamUtils {
    /** key=value pairs joined with '&amp;', in list order. */
    public static String toQueryString(List<ParamEntry> params) {
        StringBuilder sb = new StringBuilder();
        if (params == null) {
            return "";
        }
        for (ParamEntry entry : params) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
        }
        return sb.toString();
    }
}
