/*
 * Declares a service that is given a context and a nullable lifecycle event string.
 */
package com.bytedance.ttgame.tob.framework.service.annotation

import android.content.Context

interface ILifecycleService : IService {
    fun onLifecycle(context: Context, event: String?)
}
