/*
 * Layers one main StorageAdapter over an ordered, possibly null list of fallback adapters and
 * presents them as a single StorageAdapter. Each typed getter checks the main storage first, then
 * scans the fallbacks in list order and takes the first one holding the key, so earlier fallbacks
 * win over later ones. contains answers true if any layer has the key, while getAll sees only the
 * main storage. remove, clear and initialize go to the main storage first and then to each
 * fallback in order.
 */
package com.bytedance.ttgame.library.luffy.core

import android.content.Context
import com.bytedance.ttgame.library.luffy.adapter.StorageAdapter
import com.bytedance.ttgame.library.luffy.adapter.StorageWrapper
import java.util.concurrent.Executor

/**
 * Reads from the main storage first; a value found only in a fallback storage
 * is copied into the main storage. Writes go to the main storage only.
 */
internal class FallbackStorage(
    private val mainStorage: StorageAdapter,
    private val fallbackStorages: List<StorageAdapter>?
) : StorageWrapper, StorageAdapter {
    /**
     * Gives callers the wrapped main adapter itself, so reads through it skip the fallback lookup
     * and write-back.
     */
    fun getMainStorage(): StorageAdapter {
        return mainStorage
    }

    fun getAllAsHashMap(repo: String): HashMap<String, Any> {
        // Only the main storage's entries are returned; a key held only in a fallback is absent
        // here until a getter has copied it over.
        return mainStorage.getAll(repo) as HashMap<String, Any>
    }

    override fun getAll(repo: String): MutableMap<String, Any> {
        return getAllAsHashMap(repo)
    }

    override fun getString(repo: String, key: String, defValue: String?): String? {
        return when {
            mainStorage.contains(repo, key) -> mainStorage.getString(repo, key, defValue)

            fallbackStorages != null -> {
                // firstOrNull stops at the first fallback whose contains is true, so with
                // fallbacks [A, B] both holding the key, B is never read.
                val fallback = fallbackStorages.firstOrNull { it.contains(repo, key) }
                if (fallback != null) {
                    // The value read is written into the main storage before it is returned, so
                    // the next read is served there; the fallback's copy is left in place.
                    fallback.getString(repo, key, defValue).also { value ->
                        mainStorage.putString(repo, key, value)
                    }
                } else {
                    // Reached when the list is non-null but no fallback holds the key, including
                    // an empty list; nothing is written.
                    defValue
                }
            }

            else -> defValue
        }
    }

    override fun getInt(repo: String, key: String, defValue: Int): Int {
        return when {
            mainStorage.contains(repo, key) -> mainStorage.getInt(repo, key, defValue)

            fallbackStorages != null -> {
                // Same lookup and write-back as getString; the elvis returns defValue only when no
                // fallback holds the key.
                fallbackStorages.firstOrNull { it.contains(repo, key) }?.let {
                    it.getInt(repo, key, defValue).also { value ->
                        mainStorage.putInt(repo, key, value)
                    }
                } ?: defValue
            }

            else -> defValue
        }
    }

    override fun getLong(repo: String, key: String, defValue: Long): Long {
        return when {
            mainStorage.contains(repo, key) -> mainStorage.getLong(repo, key, defValue)

            fallbackStorages != null -> {
                fallbackStorages.firstOrNull { it.contains(repo, key) }?.let {
                    it.getLong(repo, key, defValue).also { value ->
                        mainStorage.putLong(repo, key, value)
                    }
                } ?: defValue
            }

            else -> defValue
        }
    }

    override fun getFloat(repo: String, key: String, defValue: Float): Float {
        return when {
            mainStorage.contains(repo, key) -> mainStorage.getFloat(repo, key, defValue)

            fallbackStorages != null -> {
                fallbackStorages.firstOrNull { it.contains(repo, key) }?.let {
                    it.getFloat(repo, key, defValue).also { value ->
                        mainStorage.putFloat(repo, key, value)
                    }
                } ?: defValue
            }

            else -> defValue
        }
    }

    override fun getBoolean(repo: String, key: String, defValue: Boolean): Boolean {
        return when {
            mainStorage.contains(repo, key) -> mainStorage.getBoolean(repo, key, defValue)

            fallbackStorages != null -> {
                fallbackStorages.firstOrNull { it.contains(repo, key) }?.let {
                    it.getBoolean(repo, key, defValue).also { value ->
                        mainStorage.putBoolean(repo, key, value)
                    }
                } ?: defValue
            }

            else -> defValue
        }
    }

    override fun getBytes(repo: String, key: String, defValue: ByteArray): ByteArray {
        return when {
            mainStorage.contains(repo, key) -> mainStorage.getBytes(repo, key, defValue)

            fallbackStorages != null -> {
                // The array returned by the fallback is the same one handed to putBytes and
                // returned to the caller.
                fallbackStorages.firstOrNull { it.contains(repo, key) }?.let {
                    it.getBytes(repo, key, defValue).also { value ->
                        mainStorage.putBytes(repo, key, value)
                    }
                } ?: defValue
            }

            else -> defValue
        }
    }

    override fun getStringSet(
        repo: String,
        key: String,
        defValues: MutableSet<String>
    ): MutableSet<String> {
        return when {
            mainStorage.contains(repo, key) -> {
                mainStorage.getStringSet(repo, key, defValues)
            }

            fallbackStorages != null -> {
                fallbackStorages.firstOrNull { it.contains(repo, key) }?.let {
                    // The set returned by the fallback is both stored in the main storage and
                    // returned, as one object.
                    it.getStringSet(repo, key, defValues).also { value ->
                        mainStorage.putStringSet(repo, key, value)
                    }
                } ?: defValues
            }

            else -> defValues
        }
    }

    /**
     * A copy of the key left in a fallback is not updated, but it stays hidden because every
     * getter checks the main storage first.
     */
    override fun putString(repo: String, key: String, value: String?) {
        mainStorage.putString(repo, key, value)
    }

    override fun putInt(repo: String, key: String, value: Int) {
        mainStorage.putInt(repo, key, value)
    }

    override fun putLong(repo: String, key: String, value: Long) {
        mainStorage.putLong(repo, key, value)
    }

    override fun putFloat(repo: String, key: String, value: Float) {
        mainStorage.putFloat(repo, key, value)
    }

    override fun putBoolean(repo: String, key: String, value: Boolean) {
        mainStorage.putBoolean(repo, key, value)
    }

    override fun putBytes(repo: String, key: String, value: ByteArray) {
        mainStorage.putBytes(repo, key, value)
    }

    override fun putStringSet(repo: String, key: String?, values: MutableSet<String>?) {
        mainStorage.putStringSet(repo, key, values)
    }

    override fun remove(repo: String, key: String) {
        // The key must go from every layer; a copy left in a fallback would be found by the next
        // getter and written back into the main storage.
        mainStorage.remove(repo, key)
        fallbackStorages?.let {
            for (fallback in it) {
                fallback.remove(repo, key)
            }
        }
    }

    override fun contains(repo: String, key: String): Boolean {
        return when {
            mainStorage.contains(repo, key) -> true
            fallbackStorages != null -> {
                // any stops at the first fallback holding the key; unlike the getters, nothing is
                // copied into the main storage.
                fallbackStorages.any { it.contains(repo, key) }
            }

            else -> false
        }
    }

    override fun clear(repo: String) {
        // Clears each layer for the same reason as remove, so fallback data cannot reappear in the
        // main storage on a later read.
        mainStorage.clear(repo)
        fallbackStorages?.let {
            for (fallback in it) {
                fallback.clear(repo)
            }
        }
    }

    override fun initialize(context: Context, keys: MutableList<String>?, executor: Executor) {
        // Each layer gets the same context, key list and executor, with the main storage
        // initialized before the fallbacks.
        mainStorage.initialize(context, keys, executor)
        fallbackStorages?.let {
            for (fallback in it) {
                fallback.initialize(context, keys, executor)
            }
        }
    }
}
