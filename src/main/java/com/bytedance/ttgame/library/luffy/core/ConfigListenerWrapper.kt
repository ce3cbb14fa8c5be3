/*
 * Relays onUpdate to the wrapped listener, either on the calling thread or, when callbackOnMain is
 * set, posted to the main looper; a null listener is ignored.
 */
package com.bytedance.ttgame.library.luffy.core

import android.os.Handler
import android.os.Looper

internal class ConfigListenerWrapper(private val listener: RemoteConfigListener?, private val callbackOnMain: Boolean) : RemoteConfigListener {

    override fun onUpdate() {
        if (callbackOnMain) {
            Handler(Looper.getMainLooper()).post {
                listener?.onUpdate()
            }
        } else {
            listener?.onUpdate()
        }
    }
}
