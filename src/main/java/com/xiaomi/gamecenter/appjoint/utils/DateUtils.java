/*
 * Compares year and day of year in the default time zone, so 23:59 and 00:01 the next morning
 * count as different days.
 */
package com.xiaomi.gamecenter.appjoint.utils;

import java.util.Calendar;

public class DateUtils {
    public static boolean isSameDay(long millis1, long millis2) {
        Calendar a = Calendar.getInstance();
        a.setTimeInMillis(millis1);
        Calendar b = Calendar.getInstance();
        b.setTimeInMillis(millis2);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
