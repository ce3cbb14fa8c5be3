package com.bytedance.ttgame.tob.optional.screenrecord.impl.activity

import com.bytedance.ttgame.tob.common.host.framework.cache.CachedDataUtils
import com.bytedance.ttgame.tob.optional.screenrecord.impl.ScreenRecordManager
import com.bytedance.ttgame.tob.optional.screenrecord.impl.view.SwitchButton
import jaldalix.optional.screenrecord.RecordEventLogger

/**
 * Handles the auto-record switch. Turning it on only asks for preparation, and
 * AutoRecordReplayCallback writes the cached flag once the request is admitted.
 */
class AutoRecordListener(val fragment: RecordSettingFragment) :
    SwitchButton.OnCheckedChangeListener {

    override fun onCheckedChanged(checked: Boolean) {
        if (checked) {
            RecordEventLogger.sendRecordButtonClickLog("auto", fragment.arguments?.getString("enter_from"), "free", "off", "on")
            // If there is no current activity, no request is made and the switch stays on without
            // a cached flag.
            ScreenRecordManager.get().getCurrentActivity()?.let {
                ScreenRecordManager.get().prepareRecord(it, AutoRecordReplayCallback(this))
            }
        } else {
            // Turning it off stops any running recording and also disables the quality row.
            ScreenRecordManager.get().stopRecord()
            fragment.updateQualityView(false)
            CachedDataUtils.putBoolean("auto_record_icon_status", false)
            RecordEventLogger.sendRecordButtonClickLog("auto", fragment.arguments?.getString("enter_from"), "free", "on", "off")
        }
    }
}
