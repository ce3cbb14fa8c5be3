/*
 * Supplies the IPlayerService class that OptionalServiceManager.getService uses to find the player
 * service and hand it to a callback.
 */
package com.bytedance.ttgame.tob.optional.screenrecord.impl.activity

import com.bytedance.ttgame.tob.common.host.base.api.service.OptionalServiceManager
import com.bytedance.ttgame.tob.optional.player.api.IPlayerService

object PlayerServiceGetTarget : OptionalServiceManager.ServiceTarget<IPlayerService> {
    override fun get(): Class<IPlayerService> {
        return IPlayerService::class.java
    }
}
