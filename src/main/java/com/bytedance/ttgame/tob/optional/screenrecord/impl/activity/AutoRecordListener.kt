/*
 * Handles the auto-record switch. Turning it on logs the click and asks the recording manager to
 * prepare a recording, with the outcome handled by AutoRecordReplayCallback. Turning it off stops
 * recording, disables the quality option and clears the cached auto flag.
 */
package com.bytedance.ttgame.tob.optional.screenrecord.impl.activity

import com.bytedance.ttgame.tob.common.host.framework.cache.CachedDataUtils
import com.bytedance.ttgame.tob.optional.screenrecord.impl.ScreenRecordManager
import com.bytedance.ttgame.tob.optional.screenrecord.impl.view.SwitchButton
import jaldalix.optional.screenrecord.ScreenRecordEventLogger

class AutoRecordListener(val fragment: RecordSettingFragment) :
    SwitchButton.OnCheckedChangeListener {

    override fun onCheckedChanged(checked: Boolean) {
        if (checked) {
            ScreenRecordEventLogger.sendRecordButtonClickLog("auto", fragment.arguments?.getString("enter_from"), "free", "off", "on")
            // With no activity from the manager, nothing is prepared and no callback runs, so the
            // switch stays checked.
            ScreenRecordManager.getInstance().getActivity()?.let {
                ScreenRecordManager.getInstance().prepareRecord(it, AutoRecordReplayCallback(this))
            }
        } else {
            ScreenRecordManager.getInstance().stopRecord()
            fragment.updateQualityView(false)
            CachedDataUtils.putBoolean("auto_record_icon_status", false)
            ScreenRecordEventLogger.sendRecordButtonClickLog("auto", fragment.arguments?.getString("enter_from"), "free", "on", "off")
        }
    }
}
