/*
 * Shows the screen-recording settings page with two switches, quick record and high quality, whose
 * states persist in CachedDataUtils under "record_icon_status" and "record_high_quality_status".
 * Views are found through a per-fragment cache keyed by resource id, filled lazily from the root
 * view and emptied in onDestroyView. Switching quick record on asks
 * ScreenRecordManager.prepareRecord, and its callback then either enables the quality row and
 * shows the floating window or turns the switch back off. Switching it off also forces high
 * quality off. The quality switch is enabled only while quick record is on, and while a recording
 * runs any change to it is undone with a toast.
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
import com.bytedance.ttgame.tob.optional.screenrecord.api.UnionReplayCallback
import com.bytedance.ttgame.tob.optional.screenrecord.api.UnionReplayResult
import com.bytedance.ttgame.tob.optional.screenrecord.impl.ScreenRecordManager
import com.bytedance.ttgame.tob.optional.screenrecord.impl.view.SwitchButton
import jaldalix.optional.screenrecord.ScreenRecordEventLogger
import jaldalix.optional.screenrecord.RecordPaths

class ScreenRecordSettingFragment : Fragment() {
    /**
     * Maps a view id to its view; null until the first getCachedView call, and cleared when the
     * view hierarchy is destroyed so views from an old hierarchy are not handed out.
     */
    private var viewCache: HashMap<Int, View?>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Picks the portrait or landscape layout, both resolved by name through DynamicR at
        // runtime.
        return if (RecordPaths.isPortrait()) {
            val layout = DynamicR.getResId("union_layout_screen_record_setting", "layout")
            inflater.inflate(layout, container, false)
        } else {
            val layout = DynamicR.getResId("union_layout_screen_record_setting_land", "layout")
            inflater.inflate(layout, container, false)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The saved state is applied before the listener is attached below, so restoring it does
        // not run QuickRecordSwitchListener.
        val isSwitchOn = CachedDataUtils.getBoolean("record_icon_status", false)
        (getCachedView(DynamicR.getResId("sb_quick_record", "id")) as SwitchButton).isChecked = isSwitchOn
        // With quick record off, the quality row is drawn at alpha 0.5 and its switch is disabled.
        updateQualityView((getCachedView(DynamicR.getResId("sb_quick_record", "id")) as SwitchButton).isChecked)
        (getCachedView(DynamicR.getResId("sb_quick_record", "id")) as SwitchButton).setOnCheckedChangeListener(QuickRecordSwitchListener(this))

        val isHighQuality = CachedDataUtils.getBoolean("record_high_quality_status", false)
        (getCachedView(DynamicR.getResId("sb_quality_record", "id")) as SwitchButton).isChecked = isHighQuality
        (getCachedView(DynamicR.getResId("sb_quality_record", "id")) as SwitchButton).setOnCheckedChangeListener(object : SwitchButton.OnCheckedChangeListener {
            override fun onCheckedChanged(checked: Boolean) {
                val recorder = ScreenRecordManager.getInstance()
                // A running recording blocks the change: the switch is put back to !checked, its
                // value before the tap, and nothing is stored.
                if (recorder.isRecording()) {
                    (getCachedView(DynamicR.getResId("sb_quality_record", "id")) as SwitchButton).isChecked = !checked
                    CustomToast.showToast(context, DynamicR.getResId("union_record_switch_quality_prompt", "string"));
                } else {
                    if (checked) {
                        // The last two log arguments are the old and the new state.
                        ScreenRecordEventLogger.sendRecordButtonClickLog("record_setting", arguments?.getString("enter_from"), "high_definition", "off", "on")
                        CachedDataUtils.putBoolean("record_high_quality_status", true)
                    } else {
                        ScreenRecordEventLogger.sendRecordButtonClickLog("record_setting", arguments?.getString("enter_from"), "high_definition", "on", "off")
                        CachedDataUtils.putBoolean("record_high_quality_status", false)
                    }
                    // Called only after the new quality value has been stored.
                    recorder.initRecorder()
                }
            }
        })

        (getCachedView(DynamicR.getResId("iv_back", "id")) as ImageView).setOnClickListener {
            activity?.finish()
        }

        (getCachedView(DynamicR.getResId("iv_my_videos", "id")) as ImageView).setOnClickListener {
            // When fragmentManager is null, no page is opened, but the click is still logged
            // below.
            val fragmentManager = fragmentManager
            if (fragmentManager != null) {
                val newFragment = ScreenRecordVideoFragment()
                val bundle = Bundle()
                bundle.putString("enter_from", "record_setting")
                newFragment.arguments = bundle
                // The video list replaces this page in fl_fragment and is added to the back stack,
                // so Back returns here; commitAllowingStateLoss avoids an exception if the state
                // has already been saved.
                fragmentManager.beginTransaction()?.replace(DynamicR.getResId("fl_fragment", "id"), newFragment)?.addToBackStack(null)?.commitAllowingStateLoss()
            }

            ScreenRecordEventLogger.sendMyVideoButtonClickLog("record_setting", arguments?.getString("enter_from"))
        }
    }

    /**
     * Runs on every resume, logging the page view and the current on/off state of both switches as
     * shown at that moment.
     */
    override fun onResume() {
        super.onResume()
        ScreenRecordEventLogger.sendPageShowLog("record_setting", arguments?.getString("enter_from"))
        val globalOpenStatus = if ((getCachedView(DynamicR.getResId("sb_quick_record", "id")) as SwitchButton).isChecked) "on" else "off"
        ScreenRecordEventLogger.sendRecordButtonShowLog("record_setting", arguments?.getString("enter_from"), "free", globalOpenStatus)
        val qualityOpenStatus = if ((getCachedView(DynamicR.getResId("sb_quality_record", "id")) as SwitchButton).isChecked) "on" else "off"
        ScreenRecordEventLogger.sendRecordButtonShowLog("record_setting", arguments?.getString("enter_from"), "high_definition", qualityOpenStatus)
    }

    /**
     * The nullable casts make this a no-op for any view that cannot be found, for example before
     * the view exists.
     */
    private fun updateQualityView(isOpen: Boolean) {
        if (isOpen) {
            (getCachedView(DynamicR.getResId("rl_quality_record", "id")) as RelativeLayout?)?.alpha = 1.0f
        } else {
            (getCachedView(DynamicR.getResId("rl_quality_record", "id")) as RelativeLayout?)?.alpha = 0.5f
        }

        (getCachedView(DynamicR.getResId("sb_quality_record", "id")) as SwitchButton?)?.setEnable(isOpen)
    }

    /**
     * A nested, not inner, class, so it reaches the fragment only through the reference passed in.
     */
    class QuickRecordSwitchListener(private val fragment: ScreenRecordSettingFragment): SwitchButton.OnCheckedChangeListener {
        override fun onCheckedChanged(checked: Boolean) {
            if (checked) {
                ScreenRecordEventLogger.sendRecordButtonClickLog("record_setting", fragment.arguments?.getString("enter_from"), "free", "off", "on")

                // With no activity from the manager, prepareRecord is not called and no state is
                // stored, though the switch stays checked.
                ScreenRecordManager.getInstance().getActivity()?.let {
                    val callback: UnionReplayCallback = ReplayPermissionCallback(this@QuickRecordSwitchListener)
                    ScreenRecordManager.getInstance().prepareRecord(it, callback)
                }
            } else {
                // Turning quick record off also turns high quality off and stores false, so both
                // keys agree on the next load.
                fragment.updateQualityView(false)
                (fragment.getCachedView(DynamicR.getResId("sb_quality_record", "id")) as SwitchButton).isChecked = false
                CachedDataUtils.putBoolean("record_high_quality_status", false)

                ScreenRecordEventLogger.sendRecordButtonClickLog("record_setting", fragment.arguments?.getString("enter_from"), "free", "on", "off")

                val recorder = ScreenRecordManager.getInstance()
                // The floating record window is hidden before the off state is stored.
                recorder.hideFloatingWindow()
                CachedDataUtils.putBoolean("record_icon_status", false)
            }
        }

        /**
         * Receives the outcome of prepareRecord. On success it shows the floating window and
         * stores the on state; on failure it only unchecks the quick record switch.
         */
        class ReplayPermissionCallback(private val listener: QuickRecordSwitchListener) : UnionReplayCallback {
            override fun onPrepareResult(prepare: Boolean, errorCode: Int) {
                // DISK_SPACE_NOT_ENOUGH still turns quick recording on
                if (prepare || errorCode == UnionReplayCallback.DISK_SPACE_NOT_ENOUGH) {
                    listener.fragment.updateQualityView(true)
                    ScreenRecordManager.getInstance().showFloatingWindow()
                    CachedDataUtils.putBoolean("record_icon_status", true)

                    ScreenRecordEventLogger.sendRecordRequestResultLog("record_setting", listener.fragment.arguments?.getString("enter_from"), "admit")
                } else {
                    (listener.fragment.getCachedView(DynamicR.getResId("sb_quick_record", "id")) as SwitchButton?)?.isChecked = false

                    ScreenRecordEventLogger.sendRecordRequestResultLog("record_setting", listener.fragment.arguments?.getString("enter_from"), "cancel")
                }
            }

            override fun onResult(result: UnionReplayResult?) {

            }
        }
    }

    fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * On a miss, looks the id up in the fragment's root view and stores the result; returns null
     * with no view. A null result is stored but counts as a miss, so later calls search again.
     */
    fun getCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }

        if (viewCache!![id] == null) {
            val rootView: View = view ?: return null
            viewCache!![id] = rootView.findViewById(id)
        }

        return viewCache!![id]
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Drops views from the destroyed hierarchy so a recreated view gets fresh lookups.
        clearViewCache()
    }
}
