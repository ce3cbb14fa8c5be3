/*
 * Both methods answer through callbacks instead of return values, so an implementation may finish
 * asynchronously.
 */
package com.bytedance.ttgame.tob.common.plugin.api

import android.app.Activity

/**
 * The channel the SDK initialises through: preInit may refuse init, init reports success or an
 * error code.
 */
interface IChannel {
    fun preInit(activity: Activity, callback: (Boolean, String?) -> Unit)

    fun init(activity: Activity, onSuccess: () -> Unit, onFailed: (Int, String?) -> Unit)
}
