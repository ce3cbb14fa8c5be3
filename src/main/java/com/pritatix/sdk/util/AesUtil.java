/*
 * Encrypts and decrypts strings with a block cipher in CBC mode. The public pair uses the AES key
 * with a 16-byte iv, while the package-private pair takes any key and iv length. encrypt puts a
 * fresh random iv in front of the cipher text and Base64-encodes both, and decrypt splits them
 * apart again. Any failure is logged and becomes null.
 */
package com.pritatix.sdk.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5 with BaseConstantUtil.AES_KEY. The text form is Base64(iv + cipher text).
 * Returns null when the input cannot be handled.
 */
public class AesUtil {
    public static String encrypt(String plain) {
        return encrypt(key(), 16, plain);
    }

    public static String decrypt(String text) {
        return decrypt(key(), 16, text);
    }

    /** CBC/PKCS5 with the key's algorithm and a random iv of that length (also used by DesUtil). */
    static String encrypt(SecretKeySpec key, int ivLength, String plain) {
        try {
            byte[] iv = new byte[ivLength];
            // A new iv on each call, so the same plain text gives a different string each time;
            // decrypt still works because the iv travels with the text.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(key.getAlgorithm() + "/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            // PKCS5 always adds padding, so 32 bytes of UTF-8 become 48 bytes of cipher text, 64
            // bytes with the iv, and 88 Base64 characters.
            byte[] body = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[iv.length + body.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(body, 0, out, iv.length, body.length);
            // NO_WRAP gives a single line with no newlines.
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, key.getAlgorithm() + " encrypt failed", e);
            return null;
        }
    }

    static String decrypt(SecretKeySpec key, int ivLength, String text) {
        try {
            byte[] in = Base64.decode(text, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(key.getAlgorithm() + "/CBC/PKCS5Padding");
            // The first ivLength bytes are the iv and the rest is the cipher text. Input shorter
            // than ivLength, a wrong key or a null text throws, and the method returns null.
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(in, 0, ivLength));
            return new String(cipher.doFinal(in, ivLength, in.length - ivLength), StandardCharsets.UTF_8);
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, key.getAlgorithm() + " decrypt failed", e);
            return null;
        }
    }

    private static SecretKeySpec key() {
        // AES accepts only 16, 24 or 32 key bytes, so the key string's UTF-8 length must be one of
        // those.
        return new SecretKeySpec(BaseConstantUtil.AES_KEY.getBytes(StandardCharsets.UTF_8), "AES");
    }
}
