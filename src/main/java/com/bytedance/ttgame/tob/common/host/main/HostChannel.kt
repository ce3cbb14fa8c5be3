package com.bytedance.ttgame.tob.common.host.main

import android.app.Activity
import com.bytedance.ttgame.tob.common.plugin.api.IChannel

/**
 * The channel built into the host (no channel plugin): it lets init go on while the game
 * activity is alive.
 */
object HostChannel : IChannel {
    override fun preInit(activity: Activity, callback: (Boolean, String?) -> Unit) {
        if (activity.isFinishing) {
            callback(false, "game activity is finishing")
        } else {
            callback(true, null)
        }
    }

    override fun init(activity: Activity, onSuccess: () -> Unit, onFailed: (Int, String?) -> Unit) {
        onSuccess()
    }
}
