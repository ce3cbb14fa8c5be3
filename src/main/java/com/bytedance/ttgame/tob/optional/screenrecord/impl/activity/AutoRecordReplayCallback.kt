/*
 * Applies the outcome of an auto-record prepare request to the settings screen. A failed request,
 * other than the disk-space and already-recording errors, unchecks the auto switch and logs a
 * cancel. Otherwise the quality option is enabled and auto recording is cached as on. The floating
 * window is hidden and quick recording is switched off on screen and in the cache, then an admit
 * is logged.
 */
package com.bytedance.ttgame.tob.optional.screenrecord.impl.activity

import com.bytedance.ttgame.tob.common.host.framework.cache.CachedDataUtils
import com.bytedance.ttgame.tob.framework.dynamic_r.DynamicR
import com.bytedance.ttgame.tob.optional.screenrecord.api.UnionReplayCallback
import com.bytedance.ttgame.tob.optional.screenrecord.api.UnionReplayResult
import com.bytedance.ttgame.tob.optional.screenrecord.impl.ScreenRecordManager
import com.bytedance.ttgame.tob.optional.screenrecord.impl.view.SwitchButton
import jaldalix.optional.screenrecord.ScreenRecordEventLogger

class AutoRecordReplayCallback (private val listener: AutoRecordListener) : UnionReplayCallback {
    override fun onPrepareResult(result: Boolean, error: Int) {
        // Error codes 7 and 5 are handled like an accepted request
        if (!result && error != UnionReplayCallback.DISK_SPACE_NOT_ENOUGH && error != UnionReplayCallback.ALREADY_RECORDING) {
            // Without a fragment view the lookup yields null, so only the cancel log is sent.
            listener.fragment.view?.findViewById<SwitchButton>(DynamicR.getResId("sb_auto_record", "id"))?.setChecked(false)
            ScreenRecordEventLogger.sendRecordRequestResultLog("auto", listener.fragment.arguments?.getString("enter_from"), "cancel")
        } else {
            listener.fragment.updateQualityView(true)
            CachedDataUtils.putBoolean("auto_record_icon_status", true)
            ScreenRecordManager.getInstance().hideFloatingWindow()
            listener.fragment.view?.findViewById<SwitchButton>(DynamicR.getResId("sb_quick_record", "id"))?.setChecked(false)
            CachedDataUtils.putBoolean("record_icon_status", false)
            ScreenRecordEventLogger.sendRecordRequestResultLog("auto", listener.fragment.arguments?.getString("enter_from"), "admit")
        }
    }
    override fun onResult(result: UnionReplayResult?) {
    }
}
