package com.pritatix.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed preferences; the default value's type picks the getter.
 */
public class SharedPreferencesUtil {
    private static final String FILE_NAME = "pritatix_sdk";

    public static Object get(Context ctx, String key, Object defaultValue) {
        return get(ctx, FILE_NAME, key, defaultValue);
    }

    public static Object get(Context ctx, String file, String key, Object defaultValue) {
        SharedPreferences sp = ctx.getSharedPreferences(file, Context.MODE_PRIVATE);
        if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        }
        return sp.getString(key, defaultValue == null ? null : String.valueOf(defaultValue));
    }

    public static void put(Context ctx, String key, Object value) {
        put(ctx, FILE_NAME, key, value);
    }

    public static void put(Context ctx, String file, String key, Object value) {
        SharedPreferences.Editor editor = ctx.getSharedPreferences(file, Context.MODE_PRIVATE).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }
}
