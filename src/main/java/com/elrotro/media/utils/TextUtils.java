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
        Pattern pattern = Pattern.compile("\\d{11}$");
        Matcher matcher = pattern.matcher(mobiles);
        boolean ret = false;
        ret = matcher.matches();
        return ret;
    }

    public static boolean isPostcode(String postcode) {
        Pattern pattern = Pattern.compile("\\d{6}$");
        Matcher matcher = pattern.matcher(postcode);
        boolean ret = false;
        ret = matcher.matches();
        return ret;
    }


    static long millisPerSecond = 1000;
    static long millisPerMinute = 1000 * 60;
    static long millisPerHour = 1000 * 60 * 60;

    static StringBuilder builder = new StringBuilder();

    public static String convertTimeMillis(long millis) {//mm:ss
        builder.delete(0, builder.length());
        if (millis > millisPerMinute) {
            int h = (int) (millis / millisPerMinute);
            if (h < 10) {
                builder.append('0');
            }
            builder.append(h);
            builder.append(':');

            char m2 = '0';
            char m1 = '0';
            // second
            long m = (millis % millisPerMinute) / millisPerSecond;
            if (m < 10) {
                m2 = (char) (m + '0');
            } else {

                m1 = (char) (m / 10 + '0');
                m2 = (char) (m % 10 + '0');
            }
            builder.append(m1);
            builder.append(m2);
        } else if (millis > 1000) {
            builder.append("00:");
            char m2 = '0';
            char m1 = '0';
            // second
            long m = (millis % millisPerHour) / millisPerSecond;
            if (m < 10) {
                m2 = (char) (m + '0');
            } else {

                m1 = (char) (m / 10 + '0');
                m2 = (char) (m % 10 + '0');
            }
            builder.append(m1);
            builder.append(m2);
        } else {
            builder.append("00:00");
        }
        return builder.toString();
    }
}
