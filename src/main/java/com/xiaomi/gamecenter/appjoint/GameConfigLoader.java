/*
 * Merges key=value properties from a file into one static table that get reads. Each load adds
 * keys or overrides earlier ones and never removes any. Both paths lock the table.
 */
package com.xiaomi.gamecenter.appjoint;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/** Loads the game's optional SDK config file (key=value lines) into {@link #get}. */
public class GameConfigLoader {
    private static final Properties sConfig = new Properties();

    public static void load(Context context, File file) {
        // A null, missing or non-regular file is ignored silently, and so is any read error below.
        if (file == null || !file.isFile()) {
            return;
        }
        try (InputStream in = new FileInputStream(file)) {
            // Parsed into a separate Properties first, so a file that fails while loading adds
            // none of its keys.
            Properties props = new Properties();
            props.load(in);
            synchronized (sConfig) {
                sConfig.putAll(props);
            }
        } catch (IOException ignored) {
        }
    }

    public static String get(String key) {
        synchronized (sConfig) {
            return sConfig.getProperty(key);
        }
    }
}
