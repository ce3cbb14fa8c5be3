/*
 * Hosts the screen-recording settings: switches for quick recording, auto recording and high
 * quality, plus back and my-videos buttons. The layout is chosen by orientation. Each switch is
 * restored from a cached boolean before its listener is attached. The recording listeners and
 * their prepare callbacks share these cache keys and call updateQualityView, so the quality option
 * is enabled only while a recording mode is on. onResume logs the displayed state of every switch.
 */
package com.bytedance.ttgame.tob.optional.screenrecord.impl.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import com.bytedance.ttgame.tob.common.host.framework.cache.CachedDataUtils
import com.bytedance.ttgame.tob.common.host.framework.util.CustomToast
import com.bytedance.ttgame.tob.framework.dynamic_r.DynamicR
import com.bytedance.ttgame.tob.optional.screenrecord.impl.ScreenRecordManager
import com.bytedance.ttgame.tob.optional.screenrecord.impl.view.SwitchButton
import jaldalix.optional.screenrecord.ScreenRecordEventLogger
import jaldalix.optional.screenrecord.RecordPaths

class RecordSettingFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Both layouts must contain every id looked up through requireView below, because those
        // lookups are not null-checked.
        return if (RecordPaths.isPortrait()) {
            inflater.inflate(DynamicR.getResId("union_layout_screen_record_new_setting", "layout"),container, false)
        } else {
            inflater.inflate(DynamicR.getResId("union_layout_screen_record_new_setting_land", "layout"), container, false)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initQuickRecordSwitch()
        initAutoRecordSwitch()
        initQualitySwitch()

        requireView().findViewById<ImageView>(DynamicR.getResId("iv_back", "id"))
            .setOnClickListener {
                activity?.finish()
            }

        requireView().findViewById<ImageView>(DynamicR.getResId("iv_my_videos", "id"))
            .setOnClickListener {
                // With no fragment manager the transaction is skipped, but the my-videos click is
                // still logged.
                fragmentManager?.apply {
                    val videoFragment = ScreenRecordVideoFragment()
                    val bundle = Bundle().apply {
                        putString("enter_from","record_setting")
                    }
                    videoFragment.arguments = bundle
                    // Replacing fl_fragment and adding to the back stack lets Back return here;
                    // commitAllowingStateLoss avoids the exception commit throws after state is
                    // saved.
                    fragmentManager?.beginTransaction()
                        ?.replace(DynamicR.getResId("fl_fragment", "id"), videoFragment)
                        ?.addToBackStack(null)
                        ?.commitAllowingStateLoss()
                }

                ScreenRecordEventLogger.sendMyVideoButtonClickLog("record_setting", arguments?.getString("enter_from"))
            }
    }

    private fun initQualitySwitch() {
        requireView().findViewById<SwitchButton>(DynamicR.getResId("sb_quality_record", "id"))
            .setChecked(CachedDataUtils.getBoolean("record_high_quality_status", false))
        updateQualityView(CachedDataUtils.getBoolean("auto_record_icon_status", false) || CachedDataUtils.getBoolean("record_icon_status", false))

        requireView().findViewById<SwitchButton>(DynamicR.getResId("sb_quality_record", "id"))
            .setOnCheckedChangeListener(object : SwitchButton.OnCheckedChangeListener {
                override fun onCheckedChanged(checked: Boolean) {
                    val manager = ScreenRecordManager.getInstance()
                    // The quality cannot be changed while a recording is running
                    if (manager.isRecording()) {
                        requireView().findViewById<SwitchButton>(DynamicR.getResId("sb_quality_record", "id"))
                            .setChecked(!checked)
                        CustomToast.showToast(context, DynamicR.getResId("union_record_switch_quality_prompt", "string"))
                    } else {
                        if (checked) {
                            ScreenRecordEventLogger.sendRecordButtonClickLog("record_setting", arguments?.getString("enter_from"), "high_definition", "off", "on")
                            CachedDataUtils.putBoolean("record_high_quality_status", true)
                        } else {
                            ScreenRecordEventLogger.sendRecordButtonClickLog("record_setting", arguments?.getString("enter_from"), "high_definition", "on", "off")
                            CachedDataUtils.putBoolean("record_high_quality_status", false)
                        }
                        // initRecorder runs after the new quality value is cached, for both on and
                        // off.
                        manager.initRecorder()
                    }
                }
            })
    }

    private fun initAutoRecordSwitch() {
        requireView().findViewById<SwitchButton>(DynamicR.getResId("sb_auto_record", "id"))
            .setChecked(CachedDataUtils.getBoolean("auto_record_icon_status", false))
        requireView().findViewById<SwitchButton>(DynamicR.getResId("sb_auto_record", "id"))
            .setOnCheckedChangeListener(AutoRecordListener(this))
    }

    private fun initQuickRecordSwitch() {
        requireView().findViewById<SwitchButton>(DynamicR.getResId("sb_quick_record", "id"))
            .setChecked(CachedDataUtils.getBoolean("record_icon_status", false))
        requireView().findViewById<SwitchButton>(DynamicR.getResId("sb_quick_record", "id"))
            .setOnCheckedChangeListener(QuickRecordListener(this))
    }

    /**
     * Runs on every resume, so the page and switch-state logs repeat, reading the current view
     * state rather than the cache.
     */
    override fun onResume() {
        super.onResume()
        ScreenRecordEventLogger.sendPageShowLog("record_setting", arguments?.getString("enter_from"))
        val quickRecordState = requireView().findViewById<SwitchButton>(DynamicR.getResId("sb_quick_record", "id"))
        if (quickRecordState.isChecked) {
            ScreenRecordEventLogger.sendRecordButtonShowLog("record_setting", arguments?.getString("enter_from"), "free", "on")
        } else {
            ScreenRecordEventLogger.sendRecordButtonShowLog("record_setting", arguments?.getString("enter_from"), "free", "off")
        }
        val qualityRecordState = requireView().findViewById<SwitchButton>(DynamicR.getResId("sb_quality_record", "id"))
        if (qualityRecordState.isChecked) {
            ScreenRecordEventLogger.sendRecordButtonShowLog("record_setting", arguments?.getString("enter_from"), "high_definition", "on")
        } else {
            ScreenRecordEventLogger.sendRecordButtonShowLog("record_setting", arguments?.getString("enter_from"), "high_definition", "off")
        }
        val autoRecordState = requireView().findViewById<SwitchButton>(DynamicR.getResId("sb_auto_record", "id"))
        if (autoRecordState.isChecked) {
            ScreenRecordEventLogger.sendRecordButtonShowLog("record_setting", arguments?.getString("enter_from"), "auto", "on")
        } else {
            ScreenRecordEventLogger.sendRecordButtonShowLog("record_setting", arguments?.getString("enter_from"), "auto", "off")
        }
    }

    /**
     * Called with true when a recording mode is accepted and false when one is switched off.
     * Disabling forces high quality off in the view and the cache, so a later enable starts at
     * standard quality. Null-safe lookups still let the cache be cleared when there is no view.
     */
    internal fun updateQualityView(enable: Boolean) {
        if (enable) {
            view?.findViewById<RelativeLayout>(DynamicR.getResId("rl_quality_record", "id"))?.alpha = 1f
        } else {
            view?.findViewById<RelativeLayout>(DynamicR.getResId("rl_quality_record", "id"))?.alpha = 0.5f
            view?.findViewById<SwitchButton>(DynamicR.getResId("sb_quality_record", "id"))?.setChecked(false)
            CachedDataUtils.putBoolean("record_high_quality_status", false)
        }
        // setEnable runs in both branches, so the quality switch is only interactive while enable
        // is true.
        view?.findViewById<SwitchButton>(DynamicR.getResId("sb_quality_record", "id"))?.setEnable(enable)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
