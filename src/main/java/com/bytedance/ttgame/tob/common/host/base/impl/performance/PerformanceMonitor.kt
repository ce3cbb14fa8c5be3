/*
 * Kotlin singleton whose init loads PerformanceConfig and logs its thread size and shrink-VM
 * switch.
 */
package com.bytedance.ttgame.tob.common.host.base.impl.performance

import android.content.Context
import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger

/**
 * Turned on by performance_config.godzilla_switch: logs the performance settings in force, once.
 */
object PerformanceMonitor {
    private const val TAG = "PerformanceMonitor"

    @Volatile
    private var initialized = false

    fun init(context: Context) {
        if (initialized) return
        // The flag is set before loading, so later calls return at once even if the first load
        // throws.
        initialized = true
        val config = PerformanceConfig.load()
        ALogger.i(TAG, "performance monitor on, thread_size=${config.threadSize}, shrink_vm=${config.shrinkVmSwitch}")
    }
}
