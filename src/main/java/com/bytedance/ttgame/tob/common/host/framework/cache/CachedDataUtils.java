/*
 * Static accessors over one private SharedPreferences file, looked up through AppContextHolder on
 * every call. Values persist across launches until removed.
 */
package com.bytedance.ttgame.tob.common.host.framework.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.bytedance.ttgame.tob.common.host.framework.util.AppContextHolder;

/**
 * Small key/value values the SDK keeps across launches, in the application's preferences.
 */
public class CachedDataUtils {
    private static final String PREFS_NAME = "gsdk_cached_data";

    /**
     * The platform caches the preferences instance per name, so fetching it on each call is cheap.
     * It needs AppContextHolder to yield a context; otherwise this throws a NullPointerException.
     */
    private static SharedPreferences prefs() {
        return AppContextHolder.get().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        // apply updates memory at once and writes to disk in the background, so a read right after
        // sees the new value.
        prefs().edit().putBoolean(key, value).apply();
    }

    /**
     * @return the stored value, null when there is none
     */
    public static String getString(String key) {
        return prefs().getString(key, null);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static void remove(String key) {
        prefs().edit().remove(key).apply();
    }
}
