/*
 * Returns true for null and for a zero-length string; a string of spaces counts as content.
 */
package com.bytedance.ttgame.tob.common.host.framework.util;

public class StringUtil {
    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
