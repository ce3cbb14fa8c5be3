/*
 * Holds global, reassignable recording settings: a logger that defaults to ReplayLogger, an event
 * sink and a tag.
 */
package com.bytedance.ttgame.replay

import jaldalix.optional.screenrecord.EventListener
import jaldalix.optional.screenrecord.RecordLogger

object ReplayConfig {
     @JvmStatic
     var logger: RecordLogger? = ReplayLogger()
     @JvmStatic
     var logSink: EventListener? = null
     @JvmStatic
     var logTag: String? = null
}
