/*
 * The contract that DefaultRecordController implements, plus a process-wide debug flag in the
 * companion. setDebug writes that flag and ReplayReporter.logDebug reads it.
 */
package com.bytedance.ttgame.replay

import jaldalix.optional.screenrecord.RecordError
import jaldalix.optional.screenrecord.RecordPrepareListener

/**
 * What the MediaProjection proxy reports to: the prepare result goes to the result listener,
 * recorder errors to reportError. Debug logs are written while debug is on.
 */
interface RecorderEventListener {
    fun getResultListener(): RecordPrepareListener?

    fun reportError(error: RecordError)

    companion object {
        var debugEnabled = false

        fun isDebugEnabled(): Boolean = debugEnabled
    }
}
