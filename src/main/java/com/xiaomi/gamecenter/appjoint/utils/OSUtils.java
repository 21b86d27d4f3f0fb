/*
 * getRom picks a ROM from the manufacturer string once and caches it for the process; getRam gives
 * total memory, or an empty string on any failure.
 */
package com.xiaomi.gamecenter.appjoint.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

/** The ROM the device runs and its memory. */
public class OSUtils {
    public enum ROM {
        MIUI, EMUI, Flyme, ColorOS, FuntouchOS, Other;

        /**
         * The version fields live on shared enum constants, so the value set by getRom is seen
         * through every reference to that constant; baseVersion is never assigned here and stays
         * -1.
         */
        private int baseVersion = -1;
        private String version;

        public int getBaseVersion() {
            return baseVersion;
        }

        public String getVersion() {
            return version;
        }
    }

    private static ROM sRom;

    public static synchronized ROM getRom() {
        if (sRom == null) {
            // Matching is by lowercase substring, checked in order, so "HONOR" maps to EMUI and an
            // unknown maker to Other.
            String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
            if (manufacturer.contains("xiaomi")) {
                sRom = ROM.MIUI;
            } else if (manufacturer.contains("huawei") || manufacturer.contains("honor")) {
                sRom = ROM.EMUI;
            } else if (manufacturer.contains("meizu")) {
                sRom = ROM.Flyme;
            } else if (manufacturer.contains("oppo")) {
                sRom = ROM.ColorOS;
            } else if (manufacturer.contains("vivo")) {
                sRom = ROM.FuntouchOS;
            } else {
                sRom = ROM.Other;
            }
            sRom.version = Build.VERSION.INCREMENTAL;
        }
        return sRom;
    }

    /** Total memory in bytes as a string. */
    public static String getRam(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(info);
            return String.valueOf(info.totalMem);
        } catch (Throwable e) {
            return "";
        }
    }
}
