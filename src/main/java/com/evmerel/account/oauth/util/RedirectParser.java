/*
 * Splits the query and fragment of a redirect address into a Bundle of decoded strings. The Bundle
 * is returned only when it holds code, access_token or error; otherwise, and for an empty address,
 * the result is null.
 */
package com.evmerel.account.oauth.util;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

/** Reads the OAuth answer (query and fragment parameters) out of a redirect address. */
public class RedirectParser {
    public static Bundle parse(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Bundle bundle = new Bundle();
        Uri uri = Uri.parse(url);
        addParams(bundle, uri.getEncodedQuery());
        // The fragment is read after the query, so a key present in both keeps the fragment's
        // value.
        addParams(bundle, uri.getEncodedFragment());
        if (bundle.containsKey("code") || bundle.containsKey("access_token") || bundle.containsKey("error")) {
            return bundle;
        }
        return null;
    }

    private static void addParams(Bundle bundle, String encoded) {
        if (TextUtils.isEmpty(encoded)) {
            return;
        }
        for (String pair : encoded.split("&")) {
            // Empty pieces such as those from "&&" or a trailing "&" are skipped.
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            // A pair without '=' becomes a key with an empty value; e.g. "a=1&b" gives a mapped to
            // "1" and b to "".
            String key = Uri.decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : Uri.decode(pair.substring(eq + 1));
            bundle.putString(key, value);
        }
    }
}
