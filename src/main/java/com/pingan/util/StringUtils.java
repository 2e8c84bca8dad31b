/*
 * Small null-safe string checks; isAlphanumeric accepts only ASCII letters and digits.
 */
package com.pingan.util;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * 只含字母和数字（空串不算）
     */
    public static boolean isAlphanumeric(String str) {
        // The emptiness check runs first so null never reaches matches. The pattern must cover the
        // whole string, so "ab1" passes and "ab 1" fails.
        return isNotEmpty(str) && str.matches("[A-Za-z0-9]+");
    }
}
