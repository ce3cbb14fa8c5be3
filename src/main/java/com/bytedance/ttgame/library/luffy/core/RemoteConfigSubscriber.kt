/*
 * Public entry point for registering a listener on a config key, optionally called back on the
 * main thread.
 */
package com.bytedance.ttgame.library.luffy.core

public interface RemoteConfigSubscriber {

    public fun registerListener(key: String, listener: RemoteConfigListener?, callbackOnMain: Boolean)
}
