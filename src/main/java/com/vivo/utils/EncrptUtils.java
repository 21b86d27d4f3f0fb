/*
 * Masks the middle of an email's local part or of a phone-like string; an exception inside either
 * method is caught and the input is returned as given.
 */
package com.vivo.utils;

import android.text.TextUtils;

/**
 * Encrpt Util
 */
public class EncrptUtils {

    private static final int LENGTH_MARK = 4;

    public static String getSecretEmail(final String email) {
        String result = email;
        if (TextUtils.isEmpty(result) || !result.contains("@")) {
            return result;
        }
        try {
            String[] emails = result.split("@");
            int subLength = emails[0].length() - LENGTH_MARK + 1;
            if (subLength > 0) {
                subLength = subLength > LENGTH_MARK ? LENGTH_MARK : subLength;
                result = emails[0].substring(0, subLength) + "**"
                        + emails[0].substring(emails[0].length() - 1) + "@"
                        + emails[1];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String getSecretPhone(final String phone) {
        String result = phone;
        if (TextUtils.isEmpty(result) || result.contains("@")) {
            return result;
        }
        try {
            int length = result.length();
            // Stars cover half the length, at most four, centred: "13812345678" has length 11,
            // mark 4, start (11−4)/2 = 3, giving "138****5678"; a one-character input gets no
            // stars.
            int lengthMark = Math.min(length / 2, LENGTH_MARK);
            if (length >= lengthMark + 1) {
                int startMarkIndex = (length - lengthMark) / 2;
                StringBuilder secretPhone = new StringBuilder();
                secretPhone.append(result.substring(0, startMarkIndex));
                for (int i = 0; i < lengthMark; i++) {
                    secretPhone.append("*");
                }
                secretPhone.append(result.substring(startMarkIndex + lengthMark));
                result = secretPhone.toString();
            } else {
                result = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
