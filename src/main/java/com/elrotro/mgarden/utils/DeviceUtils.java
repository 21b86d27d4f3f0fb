package com.elrotro.mgarden.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Channel facts (through {@link SystemUtils2}) and opening a uri in another app. */
public class DeviceUtils {

    public static boolean isXiaomi(Context context) {
        return SystemUtils2.isXiaomi(context);
    }

    public static boolean isVivo(Context context) {
        return SystemUtils2.isVivo(context);
    }

    public static String getVivoAppId(Context context) {
        return SystemUtils2.getVivoAppId(context);
    }

    public static String getChannel(Context context) {
        return SystemUtils2.getChannel(context);
    }

    /** Opens the uri with the app that handles it; false when none does. */
    public static boolean openUri(Context context, String uri) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            if (!(context instanceof android.app.Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            if (intent.resolveActivity(context.getPackageManager()) == null) {
                return false;
            }
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
