/*
 * Contract for setting up config handling from a context and LuffyConfig, then refreshing it.
 */
package com.bytedance.ttgame.library.luffy.core

import android.content.Context
import com.bytedance.ttgame.library.luffy.LuffyConfig

internal interface ConfigInitializer {

    fun init(context: Context?, config: LuffyConfig?)

    fun update()
}
