package com.yunos.tv.edu.utils;

/**
 * String helpers.
 */
public class StringUtils {

    /** Null-safe equality: two nulls are equal. */
    public static boolean equals(String a, String b) {
        // "a" and null are unequal; null and null are equal.
        return a == null ? b == null : a.equals(b);
    }
}
