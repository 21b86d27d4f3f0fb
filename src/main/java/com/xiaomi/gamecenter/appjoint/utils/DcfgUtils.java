/*
 * load returns an empty Properties for a null context, a missing file or a read error, so callers
 * never get null. matches reads the file again on every call and compares the trimmed value
 * ignoring case; it gives false when the key is absent.
 */
package com.xiaomi.gamecenter.appjoint.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/** Reads the SDK's local debug config (files/mi_sdk.dcfg, key=value lines). */
public class DcfgUtils {
    public static Properties load(Context context) {
        Properties props = new Properties();
        if (context == null) {
            return props;
        }
        File file = new File(context.getFilesDir(), "mi_sdk.dcfg");
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                props.load(in);
            } catch (IOException ignored) {
            }
        }
        return props;
    }

    public static boolean matches(Context context, String key, String value) {
        String v = load(context).getProperty(key);
        return v != null && v.trim().equalsIgnoreCase(value);
    }
}
