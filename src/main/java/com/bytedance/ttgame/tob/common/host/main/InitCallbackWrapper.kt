/*
 * Decorates an InitCallback so that each outcome is first sent to JALDALIXMonitor as the SDK_INIT
 * event and only then reaches the wrapped callback. result_type is "1" for onSuccess and "0" for
 * onFailed. wrap returns null unchanged and returns a Reporting instance as it is, so a callback
 * never gets a second layer and each outcome is reported once.
 */
package com.bytedance.ttgame.tob.common.host.main

import com.bytedance.ttgame.tob.common.host.api.callback.InitCallback
import com.bytedance.ttgame.tob.common.host.base.api.monitor.JALDALIXMonitor

/**
 * Reports the init result and its cost as the "sdk_init" monitor event, then hands it on.
 */
object InitCallbackWrapper {
    fun wrap(callback: InitCallback?, startTime: Long): InitCallback? {
        // Init re-entered through the AppLog init service brings the callback wrapped already.
        if (callback == null || callback is Reporting) return callback
        return Reporting(callback, startTime)
    }

    private class Reporting(private val callback: InitCallback, private val startTime: Long) : InitCallback {
        override fun onSuccess() {
            report("1", startTime)
            callback.onSuccess()
        }

        override fun onFailed(code: Int, msg: String?) {
            report("0", startTime)
            callback.onFailed(code, msg)
        }
    }

    private fun report(resultType: String, startTime: Long) {
        JALDALIXMonitor.monitorEvent(
            JALDALIXMonitor.SDK_INIT,
            mapOf("result_type" to resultType),
            mapOf("cost" to (System.currentTimeMillis() - startTime).toDouble())
        )
    }
}
