/*
 * Handles the quick-record switch. Turning it on logs the click and stops a running recording if
 * the auto switch is checked. It then asks the manager to prepare a new recording, whose outcome
 * goes to QuickRecordReplayCallback. Turning it off disables the quality option, hides the
 * floating window and clears the cached quick flag; it does not stop a recording.
 */
package com.bytedance.ttgame.tob.optional.screenrecord.impl.activity

import com.bytedance.ttgame.tob.common.host.framework.cache.CachedDataUtils
import com.bytedance.ttgame.tob.framework.dynamic_r.DynamicR
import com.bytedance.ttgame.tob.optional.screenrecord.impl.ScreenRecordManager
import com.bytedance.ttgame.tob.optional.screenrecord.impl.view.SwitchButton
import jaldalix.optional.screenrecord.ScreenRecordEventLogger

class QuickRecordListener (val fragment: RecordSettingFragment) : SwitchButton.OnCheckedChangeListener {

    override fun onCheckedChanged(checked: Boolean) {
        if (checked) {
            ScreenRecordEventLogger.sendRecordButtonClickLog("record_setting", fragment.arguments?.getString("enter_from"), "free", "off", "on")
            // A running auto recording is stopped before quick recording is requested
            if (ScreenRecordManager.getInstance().isRecording()) {
                // requireView throws if the fragment has no view here, unlike the null-safe
                // lookups in the callbacks.
                if (fragment.requireView().findViewById<SwitchButton>(DynamicR.getResId("sb_auto_record", "id")).isChecked) {
                    ScreenRecordManager.getInstance().stopRecord()
                }
            }

            ScreenRecordManager.getInstance().getActivity()?.let {
                ScreenRecordManager.getInstance().prepareRecord(it, QuickRecordReplayCallback(this))
            }
        } else {
            fragment.updateQualityView(false)
            ScreenRecordEventLogger.sendRecordButtonClickLog("record_setting", fragment.arguments?.getString("enter_from"), "free", "on", "off")
            ScreenRecordManager.getInstance().hideFloatingWindow()
            CachedDataUtils.putBoolean("record_icon_status", false)
        }
    }
}
