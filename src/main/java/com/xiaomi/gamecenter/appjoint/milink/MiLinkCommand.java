package com.xiaomi.gamecenter.appjoint.milink;

import android.text.TextUtils;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/** MiLink commands (urls) the host registered to go over the long connection. */
public class MiLinkCommand {
    private static final Set<String> sUrls = Collections.synchronizedSet(new LinkedHashSet<String>());

    /** Comma separated urls. */
    public static void registerUrls(String urls) {
        if (TextUtils.isEmpty(urls)) {
            return;
        }
        for (String url : urls.split(",")) {
            if (!TextUtils.isEmpty(url.trim())) {
                sUrls.add(url.trim());
            }
        }
    }

    public static boolean isRegistered(String url) {
        return sUrls.contains(url);
    }
}
