package com.elrotro.mgarden.utils;

import android.text.TextUtils;

/** Stable ids for names and urls (md5 hex of the text), used as file names. */
public class UniqueIdUtils {

    public static String generate(String seed) {
        return Md5Utils.md5Hex(seed == null ? "" : seed);
    }

    /** Id of a url: md5 of the url, keeping its file extension. */
    public static String getUniqueId(String url) {
        if (TextUtils.isEmpty(url)) {
            return generate(url);
        }
        String path = url;
        int q = path.indexOf('?');
        if (q >= 0) {
            path = path.substring(0, q);
        }
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        String ext = dot > slash && dot >= 0 ? path.substring(dot) : "";
        return generate(url) + ext;
    }
}
