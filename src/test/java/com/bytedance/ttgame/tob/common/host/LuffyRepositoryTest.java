/*
 * Tests that the remote-config repository stores the configs a request returns, reads them back,
 * and drops keys that a later request no longer returns. The repository is built with one request
 * source and an in-memory storage adapter. The request copies a map that the test keeps and edits
 * between calls to update(). Because every task runs on the calling thread, each update() has
 * finished before the assertions that follow it.
 */
package com.bytedance.ttgame.tob.common.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.bytedance.ttgame.library.luffy.LuffyConfig;
import com.bytedance.ttgame.library.luffy.adapter.RequestData;
import com.bytedance.ttgame.library.luffy.adapter.StorageAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

/**
 * Remote config: the main-process repository stores the requested configs, reads them back
 * and drops configs the server no longer sends.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LuffyRepositoryTest {
    /**
     * The repository name the test reads back from; it must match the name the implementation
     * writes the configs under, or every read returns its default.
     */
    static final String REPO = "_gsdk_remote_config_repo";

    @Test
    public void storesReadsBackAndPrunesOfflineConfigs() {
        Map<String, Map<String, Object>> store = new HashMap<>();
        // The values mix String, Integer and Boolean, so non-string values also go through
        // storage.
        Map<String, Object> configs = new LinkedHashMap<>();
        configs.put("a", "1");
        configs.put("b", 2);
        configs.put("c", true);
        // The request supplier keeps a reference to configs and copies it on each call, so edits
        // made later are seen by the next update().
        com.bytedance.ttgame.library.luffy.core.ConfigRepository repo =
                newRepository(RuntimeEnvironment.getApplication(), store, configs);
        repo.update();
        assertEquals("1", repo.getString(REPO, "a", null));
        // The Integer 2 is expected to read back as the string "2".
        assertEquals("2", repo.getString(REPO, "b", null));
        assertEquals(3, repo.getAll(REPO).size());

        // Removing b and c makes the next request return only a, which is what a server that
        // stopped sending them would return.
        configs.remove("b");
        configs.remove("c");
        // This second update must prune b and c from storage, not just add to it.
        repo.update();
        assertTrue(repo.contains(REPO, "a"));
        assertFalse(repo.contains(REPO, "b"));
        assertFalse(repo.contains(REPO, "c"));
    }

    /**
     * Wires one request supplier, the map-backed storage and the inline executor into a
     * LuffyConfig, leaving the other three arguments null.
     */
    static com.bytedance.ttgame.library.luffy.core.ConfigRepository newRepository(
            Context context, Map<String, Map<String, Object>> store, Map<String, ?> configs) {
        // Runs each task on the thread that submits it, so work handed to this executor completes
        // before the submitting call returns.
        Executor direct = Runnable::run;
        LuffyConfig config = new LuffyConfig(
                Collections.singletonList(() -> new RequestData(true, null, new HashMap<>(configs))),
                new MapStorage(store), null, null, null, direct);
        return new com.bytedance.ttgame.library.luffy.core.ConfigRepositoryImpl(context, config);
    }

    /** An in-memory storage for the repository under test. */
    static class MapStorage implements StorageAdapter {
        private final Map<String, Map<String, Object>> store;

        MapStorage(Map<String, Map<String, Object>> store) {
            this.store = store;
        }

        /**
         * Creates an empty map on first use, so reading an unknown repository returns defaults and
         * writes never meet a null map.
         */
        private Map<String, Object> repo(String repo) {
            return store.computeIfAbsent(repo, r -> new HashMap<>());
        }

        /**
         * A missing key, or one mapped to null, yields def. For example, get("x", "k", "d") on an
         * empty store returns "d".
         */
        private Object get(String repo, String key, Object def) {
            Object value = repo(repo).get(key);
            return value == null ? def : value;
        }

        /**
         * Nothing to prepare: the backing map already exists.
         */
        @Override public void initialize(Context context, List<String> keys, Executor executor) { }
        /**
         * Returns a copy, so callers can't change the stored map through the result.
         */
        @Override public Map<String, ?> getAll(String r) { return new HashMap<>(repo(r)); }
        @Override public String getString(String r, String k, String d) { return (String) get(r, k, d); }
        /**
         * The typed getters cast the stored object, so a value stored as another type throws
         * ClassCastException; for example, getInt on a stored String.
         */
        @Override public int getInt(String r, String k, int d) { return (Integer) get(r, k, d); }
        @Override public long getLong(String r, String k, long d) { return (Long) get(r, k, d); }
        @Override public float getFloat(String r, String k, float d) { return (Float) get(r, k, d); }
        @Override public boolean getBoolean(String r, String k, boolean d) { return (Boolean) get(r, k, d); }
        @Override public byte[] getBytes(String r, String k, byte[] d) { return (byte[]) get(r, k, d); }
        @SuppressWarnings("unchecked")
        @Override public Set<String> getStringSet(String r, String k, Set<String> d) { return (Set<String>) get(r, k, d); }
        @Override public void putString(String r, String k, String v) { repo(r).put(k, v); }
        @Override public void putInt(String r, String k, int v) { repo(r).put(k, v); }
        @Override public void putLong(String r, String k, long v) { repo(r).put(k, v); }
        @Override public void putFloat(String r, String k, float v) { repo(r).put(k, v); }
        @Override public void putBoolean(String r, String k, boolean v) { repo(r).put(k, v); }
        @Override public void putBytes(String r, String k, byte[] v) { repo(r).put(k, v); }
        @Override public void putStringSet(String r, String k, Set<String> v) { repo(r).put(k, v); }
        /**
         * remove, contains and clear act only on the named repository's map, which repo() creates
         * if needed.
         */
        @Override public void remove(String r, String k) { repo(r).remove(k); }
        @Override public boolean contains(String r, String k) { return repo(r).containsKey(k); }
        @Override public void clear(String r) { repo(r).clear(); }
    }
}
