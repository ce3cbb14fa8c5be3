/*
 * Routes DES password encryption and decryption through AesUtil, with a block size of 8 and a key
 * built by key().
 */
package com.pritatix.sdk.util;

import java.nio.charset.StandardCharsets;

import javax.crypto.spec.SecretKeySpec;

/**
 * DES/CBC/PKCS5 for passwords, with BaseConstantUtil.DES_KEY, or with a given key text (its first
 * 8 bytes after MD5, for the older guest file). The text form is Base64(iv + cipher text).
 * Returns null when the input cannot be handled.
 */
public class DesUtil {
    public static String encrypt(String plain) {
        return AesUtil.encrypt(key(BaseConstantUtil.DES_KEY), 8, plain);
    }

    public static String decrypt(String text) {
        return decrypt(text, BaseConstantUtil.DES_KEY);
    }

    public static String decrypt(String text, String key) {
        return AesUtil.decrypt(key(key), 8, text);
    }

    private static SecretKeySpec key(String key) {
        byte[] bytes = key.getBytes(StandardCharsets.UTF_8);
        // Only a key text whose UTF-8 form is exactly 8 bytes is used as-is. For example, an
        // 8-letter ASCII key stays unchanged, while a 9-letter one is replaced by the first 8 hex
        // characters of its MD5.
        if (bytes.length != 8) {
            bytes = MD5Util.getMD5(key).substring(0, 8).getBytes(StandardCharsets.UTF_8);
        }
        return new SecretKeySpec(bytes, "DES");
    }
}
