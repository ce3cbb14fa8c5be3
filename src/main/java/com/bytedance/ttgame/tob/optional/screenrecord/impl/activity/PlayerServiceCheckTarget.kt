/*
 * Supplies the IPlayerService class so OptionalServiceManager can check whether the optional
 * player service is present.
 */
package com.bytedance.ttgame.tob.optional.screenrecord.impl.activity

import com.bytedance.ttgame.tob.common.host.base.api.service.OptionalServiceManager
import com.bytedance.ttgame.tob.optional.player.api.IPlayerService

object PlayerServiceCheckTarget : OptionalServiceManager.ServiceTarget<IPlayerService> {
    override fun get(): Class<IPlayerService> {
        return IPlayerService::class.java
    }
}
