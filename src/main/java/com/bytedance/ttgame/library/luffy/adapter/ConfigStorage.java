/*
 * Declares a key-value store that is split by repo name. Each typed getter takes a repo, a key and
 * a default value, and each putter writes one typed value. remove and contains act on a single
 * key, while getAll and clear act on a whole repo.
 */
package com.bytedance.ttgame.library.luffy.adapter;

import java.util.Map;
import java.util.Set;

/**
 * Values kept per repo and key.
 */
public interface ConfigStorage {
    Map<String, ?> getAll(String repo);

    String getString(String repo, String key, String defValue);

    int getInt(String repo, String key, int defValue);

    long getLong(String repo, String key, long defValue);

    float getFloat(String repo, String key, float defValue);

    boolean getBoolean(String repo, String key, boolean defValue);

    byte[] getBytes(String repo, String key, byte[] defValue);

    Set<String> getStringSet(String repo, String key, Set<String> defValues);

    void putString(String repo, String key, String value);

    void putInt(String repo, String key, int value);

    void putLong(String repo, String key, long value);

    void putFloat(String repo, String key, float value);

    void putBoolean(String repo, String key, boolean value);

    void putBytes(String repo, String key, byte[] value);

    void putStringSet(String repo, String key, Set<String> value);

    void remove(String repo, String key);

    boolean contains(String repo, String key);

    void clear(String repo);
}
