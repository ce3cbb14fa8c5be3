/*
 * Implements RecordLogger by sending each message to android.util.Log at the matching priority.
 * log picks one of four stored lambdas by level. It then calls that lambda with the tag, message
 * and throwable unchanged.
 */
package com.bytedance.ttgame.replay

import android.util.Log
import jaldalix.optional.screenrecord.RecordLogger

internal class ReplayLogger : RecordLogger {
    private companion object {
        /**
         * Each lambda adapts one Log method to the same function type, so the when expression
         * returns a single callable; the Int is the value Log returns.
         */
        val DebugLogFunction: (tag: String?, msg: String?, throwable: Throwable?) -> Int = {
            tag: String?, msg: String?, throwable: Throwable? ->
            Log.d(tag, msg, throwable)
        }

        val InfoLogFunction: (tag: String?, msg: String?, throwable: Throwable?) -> Int = {
            tag: String?, msg: String?, throwable: Throwable? ->
            Log.i(tag, msg, throwable)
        }

        val WarnLogFunction: (tag: String?, msg: String?, throwable: Throwable?) -> Int = {
            tag: String?, msg: String?, throwable: Throwable? ->
            Log.w(tag, msg, throwable)
        }

        val ErrorLogFunction: (tag: String?, msg: String?, throwable: Throwable?) -> Int = {
            tag: String?, msg: String?, throwable: Throwable? ->
            Log.e(tag, msg, throwable)
        }
    }

    override fun log(level: RecordLogger.LogLevel, tag: String?, msg: String?, throwable: Throwable?) {
        // Covers DEBUG, INFO, WARN and ERROR with no else branch.
        val logFunction = when (level) {
            RecordLogger.LogLevel.DEBUG -> DebugLogFunction
            RecordLogger.LogLevel.INFO -> InfoLogFunction
            RecordLogger.LogLevel.WARN -> WarnLogFunction
            RecordLogger.LogLevel.ERROR -> ErrorLogFunction
        }
        logFunction(tag, msg, throwable)
    }
}
