/*
 * Adds the signed-in user's values and the app's identity to web page URLs, and decides which
 * pages may call the native bridges. appendCommonParams adds each parameter only when the URL
 * lacks it, reading stored values from SecurePrefs. isDomainAllowed accepts the listed domains and
 * their sub-domains, plus the exact host of the API base URL.
 */
package com.elrotro.appstore.mhr.util;

import android.net.Uri;
import android.text.TextUtils;

import com.elrotro.appstore.mhr.AppConfig;
import com.elrotro.appstore.mhr.net.ApiClient;

/**
 * Web page addresses: the user's common parameters, and which hosts may use the JS bridges.
 */
public class UrlUtils {
    /** Hosts (and their sub-domains) whose pages may call the native bridges. */
    private static final String[] ALLOWED_DOMAINS = {"courses.example"};

    private UrlUtils() {
    }

    public static String appendCommonParams(String url) {
        // A null or empty url is returned unchanged.
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        Uri uri = Uri.parse(url);
        Uri.Builder builder = uri.buildUpon();
        appendIfAbsent(builder, uri, "uid", SecurePrefs.getStringOrEmpty(AppConfig.application, "SP_KEY_UID"));
        appendIfAbsent(builder, uri, "token", SecurePrefs.getStringOrEmpty(AppConfig.application, "SP_KEY_TOKEN"));
        appendIfAbsent(builder, uri, "phone", SecurePrefs.getStringOrEmpty(AppConfig.application, "SP_KEY_PHONE"));
        appendIfAbsent(builder, uri, "client_version", Integer.toString(AppConfig.versionCode));
        appendIfAbsent(builder, uri, "package_name", AppConfig.packageName);
        appendIfAbsent(builder, uri, "channel", AppHelper.getChannel(AppConfig.application));
        return builder.build().toString();
    }

    private static void appendIfAbsent(Uri.Builder builder, Uri uri, String key, String value) {
        // Opaque URIs such as mailto: have no query, so nothing is added. A key already present
        // keeps the page's own value.
        if (uri.isHierarchical() && uri.getQueryParameter(key) == null) {
            // A null value is sent as an empty parameter.
            builder.appendQueryParameter(key, value == null ? "" : value);
        }
    }

    public static boolean isDomainAllowed(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        // Lowercased because host names are case-insensitive, and the list entries are lower case.
        host = host.toLowerCase();
        for (String domain : ALLOWED_DOMAINS) {
            // The leading dot makes "a.courses.example" match but not "xcourses.example".
            if (host.equals(domain) || host.endsWith("." + domain)) {
                return true;
            }
        }
        // the configured course server
        String serverHost = Uri.parse(ApiClient.getBaseUrl()).getHost();
        // An exact, case-insensitive match only; sub-domains of the server host are not accepted.
        return serverHost != null && host.equalsIgnoreCase(serverHost);
    }
}
