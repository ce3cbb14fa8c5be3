/*
 * Single static 64-bit string hash that depends only on the characters, so it is the same across
 * runs and processes.
 */
package com.bytedance.ttgame.tob.common.host.framework.util;

public class HashUtil {
    /**
     * A 64-bit string hash (FNV-1a over the UTF-16 chars); 0 for null.
     */
    public static long longHashCode(String s) {
        if (s == null) {
            return 0;
        }
        long h = 0xcbf29ce484222325L;
        for (int i = 0; i < s.length(); i++) {
            h ^= s.charAt(i);
            // Long overflow wraps modulo 2^64, which the multiply step relies on.
            h *= 0x100000001b3L;
        }
        return h;
    }
}
