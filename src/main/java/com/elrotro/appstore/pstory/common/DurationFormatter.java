/*
 * Turns a seconds count into a clock string; the String overload parses the text and hands the
 * number to the int overload.
 */
package com.elrotro.appstore.pstory.common;

import java.util.Locale;

/**
 * Formats a chapter duration given in seconds as mm:ss (or h:mm:ss).
 */
public class DurationFormatter {

    public static String formatDuration(String seconds) {
        if (seconds == null || seconds.trim().isEmpty()) {
            return "00:00";
        }
        try {
            // Parsing as a double accepts "125.7"; the cast drops the fraction, so it prints as
            // 02:05.
            return formatDuration((int) Double.parseDouble(seconds.trim()));
        } catch (NumberFormatException e) {
            // Text that is not a number comes back unchanged.
            return seconds;
        }
    }

    public static String formatDuration(int seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        // Example: 3725 gives h=1, m=2, s=5 and prints 1:02:05; 125 gives h=0 and prints 02:05; a
        // negative input was clamped to 0 above and prints 00:00.
        int h = seconds / 3600;
        int m = seconds % 3600 / 60;
        int s = seconds % 60;
        if (h > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.US, "%02d:%02d", m, s);
    }
}
