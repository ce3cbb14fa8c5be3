/*
 * Holds the settings of the remote config repository exactly as they were passed in: the
 * requesters that fetch configs, the main storage and its fallbacks, a list of key filters, a log
 * adapter and an executor. Every argument may be null, and the getters return each one unchanged.
 * io() is the getter that returns the requesters.
 */
package com.bytedance.ttgame.library.luffy

import com.bytedance.ttgame.library.luffy.adapter.ConfigRequester
import com.bytedance.ttgame.library.luffy.adapter.LogAdapter
import com.bytedance.ttgame.library.luffy.adapter.StorageAdapter
import java.util.concurrent.Executor

/**
 * How the remote config repository runs: its requesters, storages, key filter, log and executor.
 */
class LuffyConfig(
    private val requesters: List<ConfigRequester>?,
    private val storageAdapter: StorageAdapter?,
    private val fallbackStorageAdapters: List<StorageAdapter>? = null,
    private val filters: MutableList<String>? = null,
    private val logAdapter: LogAdapter? = null,
    val executor: Executor? = null
) {
    fun io(): List<ConfigRequester>? = requesters

    fun logAdapter(): LogAdapter? = logAdapter

    fun storageAdapter(): StorageAdapter? = storageAdapter

    fun fallbackStorageAdapters(): List<StorageAdapter>? = fallbackStorageAdapters

    fun filters(): MutableList<String>? = filters
}
