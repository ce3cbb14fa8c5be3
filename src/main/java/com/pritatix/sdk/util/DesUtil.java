package com.pritatix.sdk.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES/CBC/PKCS5 for passwords, with BaseConstantUtil.DES_KEY, or with a given key text (its first
 * 8 bytes after MD5, for the older guest file). The text form is Base64(iv + cipher text).
 * Returns null when the input cannot be handled.
 */
public class DesUtil {
    public static String encrypt(String plain) {
        return encrypt(plain, BaseConstantUtil.DES_KEY);
    }

    public static String decrypt(String text) {
        return decrypt(text, BaseConstantUtil.DES_KEY);
    }

    static String encrypt(String plain, String key) {
        try {
            byte[] iv = new byte[8];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key(key), new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[iv.length + body.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(body, 0, out, iv.length, body.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "DES encrypt failed", e);
            return null;
        }
    }

    public static String decrypt(String text, String key) {
        try {
            byte[] in = Base64.decode(text, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key(key), new IvParameterSpec(in, 0, 8));
            return new String(cipher.doFinal(in, 8, in.length - 8), StandardCharsets.UTF_8);
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "DES decrypt failed", e);
            return null;
        }
    }

    private static SecretKeySpec key(String key) {
        byte[] bytes = key.getBytes(StandardCharsets.UTF_8);
        if (bytes.length != 8) {
            bytes = MD5Util.getMD5(key).substring(0, 8).getBytes(StandardCharsets.UTF_8);
        }
        return new SecretKeySpec(bytes, "DES");
    }
}
