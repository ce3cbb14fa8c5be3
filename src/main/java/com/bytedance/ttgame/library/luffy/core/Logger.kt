/*
 * Routes the library's logs through one shared LogAdapter. Each level joins its string arguments
 * into one message and passes it to a single adapter method for that level. A DefaultLogAdapter
 * serves until setImpl installs another. Because this is an object, the adapter is shared by the
 * whole process.
 */
package com.bytedance.ttgame.library.luffy.core

import com.bytedance.ttgame.library.luffy.adapter.LogAdapter
import jaldalix.common.host.DefaultLogAdapter

internal object Logger {
    private var impl: LogAdapter = DefaultLogAdapter()

    /**
     * The arguments are joined with ", ", so logDebug("a", "b") logs "a, b".
     */
    fun logDebug(vararg args: String) {
        impl.d(
            args.joinToString()
        )
    }

    fun logError(vararg args: String) {
        impl.e(
            args.joinToString()
        )
    }

    fun logWarning(vararg args: String) {
        impl.w(
            args.joinToString()
        )
    }

    fun logVerbose(vararg args: String) {
        impl.v(
            args.joinToString()
        )
    }

    /**
     * This replaces the adapter for every later call.
     */
    fun setImpl(impl: LogAdapter) {
        this.impl = impl
    }
}
