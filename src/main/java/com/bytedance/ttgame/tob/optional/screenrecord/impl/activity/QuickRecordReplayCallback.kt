/*
 * Applies the outcome of a quick-record prepare request to the settings screen. On failure, other
 * than the disk-space and already-recording errors, the quick switch is unchecked and a cancel is
 * logged. Otherwise the quality option is enabled, the auto switch is unchecked and the floating
 * window is shown. The cache then marks quick on and auto off, and an admit is logged. It mirrors
 * the auto callback with the roles swapped.
 */
package com.bytedance.ttgame.tob.optional.screenrecord.impl.activity

import com.bytedance.ttgame.tob.common.host.framework.cache.CachedDataUtils
import com.bytedance.ttgame.tob.framework.dynamic_r.DynamicR
import com.bytedance.ttgame.tob.optional.screenrecord.api.UnionReplayCallback
import com.bytedance.ttgame.tob.optional.screenrecord.api.UnionReplayResult
import com.bytedance.ttgame.tob.optional.screenrecord.impl.ScreenRecordManager
import com.bytedance.ttgame.tob.optional.screenrecord.impl.view.SwitchButton
import jaldalix.optional.screenrecord.ScreenRecordEventLogger

class QuickRecordReplayCallback(private val listener: QuickRecordListener) : UnionReplayCallback {

    override fun onPrepareResult(result: Boolean, error: Int) {
        // Error codes 7 and 5 are handled like an accepted request
        if (!result && error != UnionReplayCallback.DISK_SPACE_NOT_ENOUGH && error != UnionReplayCallback.ALREADY_RECORDING) {
            listener.fragment.view?.findViewById<SwitchButton>(DynamicR.getResId("sb_quick_record", "id"))?.setChecked(false)
            ScreenRecordEventLogger.sendRecordRequestResultLog("record_setting", listener.fragment.arguments?.getString("enter_from"), "cancel")
        } else {
            listener.fragment.updateQualityView(true)
            listener.fragment.view?.findViewById<SwitchButton>(DynamicR.getResId("sb_auto_record", "id"))?.setChecked(false)
            ScreenRecordManager.getInstance().showFloatingWindow()
            CachedDataUtils.putBoolean("record_icon_status", true)
            // Both flags are written so that rebuilding the screen restores at most one mode as
            // on.
            CachedDataUtils.putBoolean("auto_record_icon_status", false)
            ScreenRecordEventLogger.sendRecordRequestResultLog("record_setting", listener.fragment.arguments?.getString("enter_from"), "admit")
        }
    }

    override fun onResult(result: UnionReplayResult?) {}

}
