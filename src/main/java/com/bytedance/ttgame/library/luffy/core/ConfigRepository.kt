/*
 * Config storage that can also refresh from remote and hold per-key update listeners.
 */
package com.bytedance.ttgame.library.luffy.core

import com.bytedance.ttgame.library.luffy.adapter.ConfigStorage

internal interface ConfigRepository : ConfigStorage {

    fun update()

    fun addRemoteConfigListener(key: String, listener: ConfigListenerWrapper?)
}
