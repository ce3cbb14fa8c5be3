/*
 * Keeps fetched remote configs and tells waiting listeners about them. update() runs on the
 * executor: it calls each request from config.io(), writes the returned entries into the main
 * storage under REMOTE_CONFIG_REPO, and drops stored keys that the round no longer returned. It
 * then sets the shared initialized flag and flushes the listeners still waiting. A listener is
 * called once: when its key arrives, in that final flush, or at once if it registers after
 * initialization. All ConfigStorage calls go to a FallbackStorage built in init.
 */
package com.bytedance.ttgame.library.luffy.core

import android.content.Context
import android.os.SystemClock
import com.bytedance.ttgame.library.luffy.LuffyConfig
import com.bytedance.ttgame.library.luffy.adapter.RequestData
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import org.json.JSONObject

internal class ConfigRepositoryImpl(private val context: Context, private val config: LuffyConfig) : ConfigRepository {

    private val TAG = "Internal"

    /**
     * Holds one pending listener per key, so a second registration for the same key before
     * initialization replaces the first; entries are removed once they are called.
     */
    private val listeners = ConcurrentHashMap<String, ConfigListenerWrapper>()

    /**
     * Counts the requests of the current round that have not yet returned data; the offline
     * cleanup runs when it reaches zero.
     */
    private val requestCount = AtomicInteger(0)
    private val requestedKeys = arrayListOf<String>()

    private var executor: Executor
    private var storage: FallbackStorage

    override fun update() {
        executor.execute {
            val startTime = SystemClock.uptimeMillis()

            // When io() returns null, no request is made, but initialized is still set and the
            // waiting listeners are still flushed.
            val requests = config.io()
            // One round at a time, so two quick updates on the pool do not share the key list
            // and the counter.
            if (requests != null) synchronized(requestedKeys) {
                // For example, with three requests the counter starts at 3, and only the third
                // non-null result brings it to 0, so removeOfflineConfigs sees the keys from all
                // three.
                requestCount.set(requests.size)
                requestedKeys.clear()
                for (request in requests) {
                    // A null result skips both the store and the decrement.
                    request.request()?.let {
                        requestedKeys.addAll(storeRequestConfigs(it))
                        if (requestCount.decrementAndGet() == 0) {
                            removeOfflineConfigs()
                        }
                    }
                }

            }
            // Only changes false to true, so later rounds leave the flag set.
            initialized.compareAndSet(false, true)
            // The flush is queued as its own task after the request loop, so listeners registered
            // during the round are still reached.
            executor.execute {
                try {
                    // Under addRemoteConfigListener's lock, so a listener that read initialized
                    // as false just before it was set is already in the map.
                    synchronized(listeners) {
                        // A listener that throws ends this loop, and the listeners not yet reached
                        // stay in the map.
                        listeners.forEach {
                            it.value.onUpdate()
                            listeners.remove(it.key)
                            Logger.logVerbose(
                                TAG,
                                "call back for ${it.key} after requested"
                            )
                        }
                    }
                } catch (th: Throwable) {
                    Logger.logError(TAG, "call back left listener failed, $th")
                }
            }

            // Covers the request loop only, since the flush runs as a separate task.
            Logger.logDebug(
                TAG,
                "update configs cost ${SystemClock.uptimeMillis() - startTime}ms"
            )

        }
    }


    /**
     * 仅当主 map 的配置项 key 的数量大于 request 去取 config 列表的 key 的长度时才会生效，
     * 删除本地存储中不在本次请求结果里的 config
     */
    private fun removeOfflineConfigs() {
        // An empty key list means no request stored anything, so nothing is deleted.
        if (requestedKeys.size > 0) {
            try {
                val values = storage.getMainStorage().getAll(LuffyConstants.REMOTE_CONFIG_REPO)
                val keys = values.keys
                // For example, stored keys a, b, c against requested a, b gives 3 > 2, so c is
                // removed; stored a, c against requested a, b gives 2 = 2, so nothing is removed.
                if (keys.size > requestedKeys.size) {
                    keys.forEach {
                        if (requestedKeys.contains(it).not()) {
                            storage.getMainStorage().remove(LuffyConstants.REMOTE_CONFIG_REPO, it)
                            Logger.logWarning(
                                TAG,
                                "config ${it} deleted because of it is offline"
                            )
                        }
                    }
                }
            } catch (th: Throwable) {
                Logger.logError(TAG, "removeOfflineConfigs failed $th")
            }
        }
    }

    /**
     * A null listener is ignored. After initialization the listener is called on the caller's
     * thread. The lock makes this check and the update() flush run one at a time.
     */
    override fun addRemoteConfigListener(key: String, listener: ConfigListenerWrapper?) {
        try {
            if (listener != null) synchronized(listeners) {
                if (initialized.get()) {
                    listener.onUpdate()
                    Logger.logVerbose(
                        TAG,
                        "call back for $key directly"
                    )
                } else {
                    listeners[key] = listener
                }
            }
        } catch (th: Throwable) {
            Logger.logError(TAG, "addRemoteConfigListener failed, $th")
        }
    }

    /**
     * Returns the keys of the returned config map. Null data, a failed result, or an empty or null
     * map yields an empty list, so that request adds no keys to the round.
     */
    private fun storeRequestConfigs(data: RequestData?): List<String> {
        if (data == null) {
            Logger.logError(TAG, "storeRequestConfigs failed, data is null")
            return emptyList()
        }
        val (success, _, configs) = data
        if (success && configs != null && configs.isEmpty().not()) {
            // Each value is written through optString, so it is stored as its string form.
            val jo = JSONObject(configs)
            for (key in jo.keys()) {
                try {
                    storage.getMainStorage()
                        .putString(LuffyConstants.REMOTE_CONFIG_REPO, key, jo.optString(key))
                } catch (th: Throwable) {
                    // A failed write is logged and the loop moves on to the next key.
                    Logger.logError(TAG, "storeRequestConfigs failed, $th")
                }

                try {
                    // Runs after the write, so a listener that reads its key sees the new value.
                    listeners[key]?.apply {
                        onUpdate()
                        listeners.remove(key)
                        Logger.logVerbose(
                            TAG,
                            "call back for $key when requested"
                        )
                    }
                } catch (th: Throwable) {
                    Logger.logError(TAG, "callback failed")
                }

            }
            Logger.logDebug(TAG, "successfully store ${configs.size} configs.")
            return configs.keys.toList()
        }else {
            return emptyList()
        }
    }

    override fun getAll(repo: String): Map<String, Any?> {
        // Reads go through FallbackStorage, while the round's writes and removals go straight to
        // its main storage.
        return storage.getAllAsHashMap(repo)
    }

    override fun getString(repo: String, key: String, defValue: String?): String? {
        return storage.getString(repo, key, defValue)
    }

    override fun getInt(repo: String, key: String, defValue: Int): Int {
        return storage.getInt(repo, key, defValue)
    }

    override fun getLong(repo: String, key: String, defValue: Long): Long {
        return storage.getLong(repo, key, defValue)
    }

    override fun getFloat(repo: String, key: String, defValue: Float): Float {
        return storage.getFloat(repo, key, defValue)
    }

    override fun getBoolean(repo: String, key: String, defValue: Boolean): Boolean {
        return storage.getBoolean(repo, key, defValue)
    }

    override fun getBytes(repo: String, key: String, defValue: ByteArray): ByteArray {
        return storage.getBytes(repo, key, defValue)
    }

    override fun getStringSet(repo: String, key: String, defValues: Set<String>): Set<String> {
        // Hands FallbackStorage a new mutable copy of the defaults.
        return storage.getStringSet(repo, key, defValues.toMutableSet())
    }

    override fun putString(repo: String, key: String, value: String?) {
        storage.putString(repo, key, value)
    }

    override fun putInt(repo: String, key: String, value: Int) {
        storage.putInt(repo, key, value)
    }

    override fun putLong(repo: String, key: String, value: Long) {
        storage.putLong(repo, key, value)
    }

    override fun putFloat(repo: String, key: String, value: Float) {
        storage.putFloat(repo, key, value)
    }

    override fun putBoolean(repo: String, key: String, value: Boolean) {
        storage.putBoolean(repo, key, value)
    }

    override fun putBytes(repo: String, key: String, value: ByteArray) {
        storage.putBytes(repo, key, value)
    }

    override fun putStringSet(repo: String, key: String?, value: Set<String>?) {
        // A null value is passed on as null.
        storage.putStringSet(repo, key, value?.toMutableSet())
    }

    override fun remove(repo: String, key: String) {
        storage.remove(repo, key)
    }

    override fun contains(repo: String, key: String): Boolean {
        return storage.contains(repo, key)
    }

    override fun clear(repo: String) {
        storage.clear(repo)
    }

    companion object {
        // 首次请求配置结束后置为 true，之后注册的监听直接回调
        @JvmStatic
        internal val initialized = AtomicBoolean()
    }

    /**
     * The log adapter is set before storage starts, so the storage setup logs through it. When
     * LuffyConfig has no executor, a two-thread pool is created. That executor is picked before
     * initialize, which receives it.
     */
    init {
        config.logAdapter()?.let {
            Logger.setImpl(it)
        }
        executor = config.executor ?: Executors.newFixedThreadPool(2)
        // Construction throws a NullPointerException when storageAdapter() returns null.
        val storageAdapter = config.storageAdapter()!!
        val fallbacks = config.fallbackStorageAdapters()
        storage = FallbackStorage(storageAdapter, fallbacks)
        storage.initialize(context, config.filters(), executor)
    }
}
