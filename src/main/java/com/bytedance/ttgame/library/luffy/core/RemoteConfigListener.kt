/*
 * A callback interface with one method, onUpdate, which takes no arguments and carries no config
 * data itself.
 */
package com.bytedance.ttgame.library.luffy.core

/**
 * Told when the remote configs it waits for are there.
 */
interface RemoteConfigListener {
    fun onUpdate()
}
