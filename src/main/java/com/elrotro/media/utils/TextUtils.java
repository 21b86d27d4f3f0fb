/*
 * Static text helpers: two regex checks on digit counts and a formatter that turns a millisecond
 * count into a minutes:seconds string.
 */
package com.elrotro.media.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文本工具类
 */
public class TextUtils {

    /**
     * 验证手机格式
     */
    public static boolean isMobileNO(String mobiles) {
        // matches() requires the whole input to match, so only exactly 11 digits pass; ten digits
        // or a leading plus sign fail, and null input throws.
        Pattern pattern = Pattern.compile("\\d{11}$");
        Matcher matcher = pattern.matcher(mobiles);
        boolean ret = false;
        ret = matcher.matches();
        return ret;
    }

    public static boolean isPostcode(String postcode) {
        // Same whole-input rule: exactly six digits pass.
        Pattern pattern = Pattern.compile("\\d{6}$");
        Matcher matcher = pattern.matcher(postcode);
        boolean ret = false;
        ret = matcher.matches();
        return ret;
    }


    static long millisPerSecond = 1000;
    static long millisPerMinute = 1000 * 60;
    static long millisPerHour = 1000 * 60 * 60;

    /**
     * One builder shared by every call, emptied at the start of each.
     */
    static StringBuilder builder = new StringBuilder();

    public static String convertTimeMillis(long millis) {//mm:ss
        builder.delete(0, builder.length());
        // Above one minute, minutes are padded to at least two digits and seconds to two: 125000
        // gives minutes 2 and seconds 5, so "02:05"; 6000000 gives "100:00".
        if (millis > millisPerMinute) {
            int minutes = (int) (millis / millisPerMinute);
            if (minutes < 10) {
                builder.append('0');
            }
            builder.append(minutes);
            builder.append(':');

            char onesDigit = '0';
            char tensDigit = '0';
            // second
            long seconds = (millis % millisPerMinute) / millisPerSecond;
            if (seconds < 10) {
                onesDigit = (char) (seconds + '0');
            } else {

                tensDigit = (char) (seconds / 10 + '0');
                onesDigit = (char) (seconds % 10 + '0');
            }
            builder.append(tensDigit);
            builder.append(onesDigit);
        } else if (millis > 1000) {
            builder.append("00:");
            char onesDigit = '0';
            char tensDigit = '0';
            // second
            long seconds = (millis % millisPerHour) / millisPerSecond;
            if (seconds < 10) {
                onesDigit = (char) (seconds + '0');
            } else {

                tensDigit = (char) (seconds / 10 + '0');
                onesDigit = (char) (seconds % 10 + '0');
            }
            builder.append(tensDigit);
            builder.append(onesDigit);
        } else {
            // Values of 1000 or less, zero and negatives included, give "00:00".
            builder.append("00:00");
        }
        return builder.toString();
    }
}
