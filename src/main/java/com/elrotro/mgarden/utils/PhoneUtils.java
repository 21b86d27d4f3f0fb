/*
 * Accepts only an 11-digit string that starts with 1. For example, "13800000000" passes, a
 * 10-digit string fails, and null returns false.
 */
package com.elrotro.mgarden.utils;

import java.util.regex.Pattern;

public class PhoneUtils {
    static final Pattern PHONE_PATTERN = Pattern.compile("^1\\d{10}$");

    public static boolean isValidPhone(String phone){
        if (phone == null)
            return false;
        return PHONE_PATTERN.matcher(phone).matches();
    }
}
