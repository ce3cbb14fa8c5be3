package com.bytedance.ttgame.replay

import jaldalix.optional.screenrecord.LogSink
import jaldalix.optional.screenrecord.Logger

/**
 * Process-wide settings. The logger defaults to ReplayLogger and may be set to null.
 */
object ReplayConfig {
     @JvmStatic
     var logger: Logger? = ReplayLogger()
     @JvmStatic
     var logSink: LogSink? = null
     @JvmStatic
     var logTag: String? = null
}
