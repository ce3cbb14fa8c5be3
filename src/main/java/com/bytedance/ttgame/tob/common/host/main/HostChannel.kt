/*
 * The IChannel used when no plugin is packaged. preInit always answers true with a null message,
 * and init calls onSuccess at once on the calling thread, so init never waits on it.
 */
package com.bytedance.ttgame.tob.common.host.main

import android.app.Activity
import com.bytedance.ttgame.tob.common.plugin.api.IChannel

/**
 * The channel built into the host (no channel plugin): nothing to set up, so init goes on.
 */
object HostChannel : IChannel {
    override fun preInit(activity: Activity, callback: (Boolean, String?) -> Unit) {
        callback(true, null)
    }

    override fun init(activity: Activity, onSuccess: () -> Unit, onFailed: (Int, String?) -> Unit) {
        onSuccess()
    }
}
