/*
 * Shared constants: the log tag and the storage repo name for fetched remote configs.
 */
package com.bytedance.ttgame.library.luffy.core

internal object LuffyConstants {

    internal const val TAG = "Luffy"

    internal const val REMOTE_CONFIG_REPO = "_gsdk_remote_config_repo"
}
