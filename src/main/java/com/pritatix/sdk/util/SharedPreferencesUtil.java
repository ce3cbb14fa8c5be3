/*
 * Reads and writes single values in a private preferences file, pritatix_sdk unless another file
 * is named.
 */
package com.pritatix.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Boolean or text preferences; the default value's type picks the getter.
 */
public class SharedPreferencesUtil {
    private static final String FILE_NAME = "pritatix_sdk";

    public static Object get(Context ctx, String key, Object defaultValue) {
        return get(ctx, FILE_NAME, key, defaultValue);
    }

    public static Object get(Context ctx, String file, String key, Object defaultValue) {
        SharedPreferences sp = ctx.getSharedPreferences(file, Context.MODE_PRIVATE);
        if (defaultValue instanceof Boolean) {
            // Reading a key with a Boolean default when it was stored as text makes
            // SharedPreferences throw ClassCastException, so reads must match the kind written.
            return sp.getBoolean(key, (Boolean) defaultValue);
        }
        // Every non-Boolean default is read back as text. After put(key, 5), get(key, 0) returns
        // the String "5", not an Integer.
        return sp.getString(key, defaultValue == null ? null : String.valueOf(defaultValue));
    }

    public static void put(Context ctx, String key, Object value) {
        put(ctx, FILE_NAME, key, value);
    }

    public static void put(Context ctx, String file, String key, Object value) {
        SharedPreferences.Editor editor = ctx.getSharedPreferences(file, Context.MODE_PRIVATE).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            // A null value is stored as the text "null", not removed.
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }
}
