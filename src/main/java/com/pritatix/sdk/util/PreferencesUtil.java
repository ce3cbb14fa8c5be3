/*
 * Stores, reads and removes single string values in a named private SharedPreferences file.
 */
package com.pritatix.sdk.util;

import android.content.Context;

public class PreferencesUtil {
    public static void savePreferences(Context ctx, String file, String key, String value) {
        // apply() writes to disk in the background, while a read right after already sees the new
        // value from memory.
        ctx.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String getPreferences(Context ctx, String file, String key) {
        // Null when the key is missing.
        return ctx.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, null);
    }

    public static void deletePreferences(Context ctx, String file, String key) {
        ctx.getSharedPreferences(file, Context.MODE_PRIVATE).edit().remove(key).apply();
    }
}
