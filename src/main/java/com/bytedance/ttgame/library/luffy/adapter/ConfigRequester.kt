/*
 * Declares one fetch of remote configs, and its result may be null.
 */
package com.bytedance.ttgame.library.luffy.adapter

/**
 * Fetches one set of remote configs; called on the config executor.
 */
interface ConfigRequester {
    fun request(): RequestData?
}
