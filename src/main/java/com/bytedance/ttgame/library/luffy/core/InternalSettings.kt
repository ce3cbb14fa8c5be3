/*
 * Serves configuration reads and writes for a subprocess by passing every get, put, remove,
 * contains and clear call to a FallbackStorage built in init from the LuffyConfig storage adapter
 * and its fallback adapters. init also installs the configured log adapter and starts storage
 * initialization on the configured executor or on a temporary pool. Listener registration asks a
 * ContentProvider in the same package whether data is ready. It then calls the listener at once,
 * or after one second on a single-thread scheduler. update only logs an error, so this class never
 * refreshes remote settings.
 */
package com.bytedance.ttgame.library.luffy.core

import android.content.Context
import android.net.Uri
import android.os.Bundle
import com.bytedance.ttgame.library.luffy.LuffyConfig
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 子进程使用：读写交给本地存储，状态通过 ContentProvider 查询，不支持 update
 */
internal class InternalSettings(
    private val context: Context,
    private val config: LuffyConfig
) : ConfigRepository {

    private val TAG = "InternalSub"

    private val scheduler = Executors.newSingleThreadScheduledExecutor()
    private val ready = AtomicBoolean(false)
    private var store: FallbackStorage

    init {
        config.logAdapter()?.let {
            Logger.setImpl(it)
        }

        // A config without a storage adapter makes the non-null assertion throw, so construction
        // fails.
        val storageAdapter = config.storageAdapter()!!
        val fallbacks = config.fallbackStorageAdapters()
        store = FallbackStorage(storageAdapter, fallbacks)
        val filter = config.filters()
        // If no executor is configured, a two-thread pool is created for storage initialization;
        // it is shut down once the tasks given to it have run, so its threads end.
        val executor = config.executor ?: Executors.newFixedThreadPool(
            2
        )
        store.initialize(context, filter, executor)
        // The test is on config.executor rather than the local, so an executor supplied by the
        // caller is left running.
        if (config.executor == null) (executor as ExecutorService).shutdown()
    }

    override fun addRemoteConfigListener(key: String, listener: ConfigListenerWrapper?) {
        try {
            if (!ready.get()) {
                // When the provider returns no bundle, the listener is treated as ready. When the
                // bundle has no "result" key, getBoolean gives false and the notification is
                // delayed. This local ready shadows the field.
                val bundle = queryProviderBundle()
                val ready = bundle?.getBoolean("result") ?: true
                if (ready) {
                    listener?.onUpdate()
                } else {
                    // The delayed notification runs once after 1000 ms without asking the provider
                    // again, so the listener gets onUpdate in both branches.
                    scheduler.schedule(
                        UpdateNotifier(listener),
                        1000,
                        TimeUnit.MILLISECONDS
                    )
                }
            } else {
                listener?.onUpdate()
            }
        } catch (ex: Throwable) {
            // A failure, for example from contentResolver.call, is logged and the listener is not
            // notified.
            Logger.logError(TAG, "addRemoteConfigListener failed, $ex")
        }
    }

    override fun update() {
        // Only refreshing is refused here; the put methods below still write to local storage in
        // this process.
        Logger.logError(TAG, "you can not update settings under sub process!")
    }

    override fun getAll(repo: String): Map<String, Any?> {
        return store.getAllAsHashMap(repo)
    }

    override fun getString(repo: String, key: String, defValue: String?): String? {
        return store.getString(repo, key, defValue)
    }

    override fun getInt(repo: String, key: String, defValue: Int): Int {
        return store.getInt(repo, key, defValue)
    }

    override fun getLong(repo: String, key: String, defValue: Long): Long {
        return store.getLong(repo, key, defValue)
    }

    override fun getFloat(repo: String, key: String, defValue: Float): Float {
        return store.getFloat(repo, key, defValue)
    }

    override fun getBoolean(repo: String, key: String, defValue: Boolean): Boolean {
        return store.getBoolean(repo, key, defValue)
    }

    override fun getBytes(repo: String, key: String, defValue: ByteArray): ByteArray {
        return store.getBytes(repo, key, defValue)
    }

    override fun getStringSet(
        repo: String,
        key: String,
        defValues: MutableSet<String>
    ): MutableSet<String> {
        return store.getStringSet(repo, key, defValues)
    }

    /**
     * Writes go straight to the local FallbackStorage and are not sent to any other process by
     * this class.
     */
    override fun putString(repo: String, key: String, value: String?) {
        store.putString(repo, key, value)
    }

    override fun putInt(repo: String, key: String, value: Int) {
        store.putInt(repo, key, value)
    }

    override fun putLong(repo: String, key: String, value: Long) {
        store.putLong(repo, key, value)
    }

    override fun putFloat(repo: String, key: String, value: Float) {
        store.putFloat(repo, key, value)
    }

    override fun putBoolean(repo: String, key: String, value: Boolean) {
        store.putBoolean(repo, key, value)
    }

    override fun putBytes(repo: String, key: String, value: ByteArray) {
        store.putBytes(repo, key, value)
    }

    override fun putStringSet(repo: String, key: String?, value: MutableSet<String>?) {
        store.putStringSet(repo, key, value)
    }

    override fun remove(repo: String, key: String) {
        store.remove(repo, key)
    }

    override fun contains(repo: String, key: String): Boolean {
        return store.contains(repo, key)
    }

    override fun clear(repo: String) {
        store.clear(repo)
    }

    private fun queryProviderBundle(): Bundle? {
        // The authority is the app package name plus ".library.luffy.provider", so the provider
        // must be registered under exactly that name. It is called with method "request" and no
        // argument or extras.
        val senderStatusUri = Uri.parse("content://${context.packageName}.library.luffy.provider")
        return context.contentResolver.call(senderStatusUri, "request", null, null)
    }

    /**
     * Wraps the possibly null listener as a Runnable so the scheduler can run it later.
     */
    private class UpdateNotifier(
        private val listener: ConfigListenerWrapper?
    ) : Runnable {
        override fun run() {
            listener?.onUpdate()
        }
    }

}
