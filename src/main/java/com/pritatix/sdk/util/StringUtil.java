/*
 * Small string helpers for null-safe text, random ids and blank checks.
 */
package com.pritatix.sdk.util;

import java.util.UUID;

public class StringUtil {
    public static String getString(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    public static String getRandomByUUID(int length) {
        String s = UUID.randomUUID().toString().replace("-", "");
        // A UUID without dashes has 32 hex characters, so larger lengths are capped at 32. A
        // negative length makes substring throw.
        return s.substring(0, Math.min(length, s.length()));
    }

    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }
}
