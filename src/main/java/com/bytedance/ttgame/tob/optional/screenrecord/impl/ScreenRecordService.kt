/*
 * Exposes screen recording to the host as an optional service whose calls are gated and then
 * forwarded to the ScreenRecordManager singleton. Every call first fetches ICoreDataService and
 * stops when its screen switch is off, and most calls also stop when RecordPaths.isAltPageStyle()
 * is true. A return of 0 only means the request was passed on, and results reach the caller later
 * through the replay, save and switch callbacks. The gates are read again on each call, so a
 * switch change applies to the next call without reinitialising.
 */
package com.bytedance.ttgame.tob.optional.screenrecord.impl

import android.app.Activity

import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService
import com.bytedance.ttgame.tob.common.host.base.api.service.AbsOptionalService
import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager
import com.bytedance.ttgame.tob.optional.screenrecord.api.IScreenRecordService
import com.bytedance.ttgame.tob.optional.screenrecord.api.RecordSwitchCallback
import com.bytedance.ttgame.tob.optional.screenrecord.api.UnionReplayCallback
import com.bytedance.ttgame.tob.optional.screenrecord.api.UnionSaveCallback
import com.bytedance.ttgame.tob.optional.screenrecord.api.model.UnionAudioEngineType
import com.bytedance.ttgame.tob.optional.screenrecord.api.model.UnionVideoEngineType

import jaldalix.optional.screenrecord.RecordPaths
import jaldalix.optional.screenrecord.ScreenRecordEventLogger

// Each call returns 0 once it is handed to the record manager and 1 when screen recording is unavailable.
class ScreenRecordService : AbsOptionalService(), IScreenRecordService {
    companion object{
        private const val TAG = "ScreenRecordService"
    }
    override fun getMinHostVersionCode(): Int {
        return 21002
    }

    override fun getVersionCode(): Int {
        return 21002
    }

    override fun getVersionName(): String {
        return "2.1.0.2"
    }

    /**
     * Only the core screen switch is checked here; unlike the calls below, init is not refused
     * when isAltPageStyle() reports true.
     */
    override fun initScreenRecord(videoEngineType: UnionVideoEngineType, audioEngineType: UnionAudioEngineType): Int {
        ALogger.i(TAG,"initScreenRecord $videoEngineType $audioEngineType")
        val coreDataService: ICoreDataService = ServiceManager.getService(ICoreDataService::class.java)
        if(!coreDataService.getScreenSwitch()) return 1
        ScreenRecordManager.getInstance()
            .initialize(videoEngineType, audioEngineType)
        return 0

    }

    /**
     * Like initScreenRecord, the settings page is gated only by the core screen switch, so it
     * still opens when isAltPageStyle() is true.
     */
    override fun openSRSettingPage(activity: Activity): Int {
        val coreDataService: ICoreDataService = ServiceManager.getService(ICoreDataService::class.java)
        if(!coreDataService.getScreenSwitch()) return 1
        ScreenRecordManager.getInstance().openRecordPage(activity)
        return 0
    }

    /**
     * Refused with 1 when the core screen switch is off or when isAltPageStyle() reports
     * true.
     */
    override fun startRecord(callback: UnionReplayCallback): Int {
        val coreDataService: ICoreDataService = ServiceManager.getService(ICoreDataService::class.java)
        // A return of 0 does not mean that recording began; its progress is reported through
        // callback.
        if(!coreDataService.getScreenSwitch() || RecordPaths.isAltPageStyle()) return 1
        ScreenRecordManager.getInstance().startAutoRecord(callback)
        return 0
    }

    override fun stopRecord(): Int {
        val coreDataService: ICoreDataService = ServiceManager.getService(ICoreDataService::class.java)
        if(!coreDataService.getScreenSwitch() || RecordPaths.isAltPageStyle()) return 1

        // The duration is read from the manager before stopRecord() is called on it, and this log
        // is sent whenever the gates pass.
        ScreenRecordEventLogger.sendPopballResultLog("success", ScreenRecordManager.getInstance().getRecordDuration(),"success")
        ScreenRecordManager.getInstance().stopRecord()
        return 0
    }

    override fun saveRecordResult(activity: Activity, saveCallback: UnionSaveCallback): Int {
        val coreDataService: ICoreDataService = ServiceManager.getService(ICoreDataService::class.java)
        if(!coreDataService.getScreenSwitch() || RecordPaths.isAltPageStyle()) return 1
        // The save result is not returned here; saveCallback is passed through to the manager
        // together with activity.
        ScreenRecordManager.getInstance().saveRecord(activity, saveCallback)
        return 0
    }

    override fun showSaveWindow(activity: Activity, marginBottom: Int, marginEnd: Int): Int {
        val coreDataService: ICoreDataService = ServiceManager.getService(ICoreDataService::class.java)
        if(!coreDataService.getScreenSwitch() || RecordPaths.isAltPageStyle()) return 1
        // marginBottom and marginEnd are passed through unchanged, with no range check at this
        // point.
        ScreenRecordManager.getInstance().showFloatingView(activity, marginBottom, marginEnd)
        return 0
    }

    override fun hideSaveWindow(): Int {
        val coreDataService: ICoreDataService = ServiceManager.getService(ICoreDataService::class.java)
        if(!coreDataService.getScreenSwitch() || RecordPaths.isAltPageStyle()) return 1
        // While isAltPageStyle() is true this call refuses to hide the view.
        // ScreenRecordLifecycleCallbacks still hides it when its host activity ends, because those
        // callbacks call the manager directly.
        ScreenRecordManager.getInstance().hideFloatingView()
        return 0
    }

    override fun openVideosPage(activity: Activity): Int {
        val coreDataService: ICoreDataService = ServiceManager.getService(ICoreDataService::class.java)
        if(!coreDataService.getScreenSwitch() || RecordPaths.isAltPageStyle()) return 1
        // Opens the record page through the floating-view route rather than through
        // openRecordPage, which openSRSettingPage uses.
        ScreenRecordManager.getInstance().openRecordPageFromFloating(activity)
        return 0
    }

    /**
     * isAltPageStyle() only blocks type 1, so other switch types can still be set while it
     * reports true.
     */
    override fun setScreenRecordSwitch(type: Int, isOpen: Boolean): Int {
        val coreDataService: ICoreDataService = ServiceManager.getService(ICoreDataService::class.java)
        if(!coreDataService.getScreenSwitch() || (RecordPaths.isAltPageStyle() && type == IScreenRecordService.AUTO_RECORD_SWITCH_TYPE)) return 1
        ScreenRecordManager.getInstance().setRecordSwitch(type, isOpen)
        return 0
    }

    override fun getScreenRecordSwitch(type: Int, callback: RecordSwitchCallback): Int {
        val coreDataService: ICoreDataService = ServiceManager.getService(ICoreDataService::class.java)
        // Reads use the same gate as setScreenRecordSwitch, so any type that can be set can also
        // be read, and the value arrives through callback.
        if(!coreDataService.getScreenSwitch() || (RecordPaths.isAltPageStyle() && type == IScreenRecordService.AUTO_RECORD_SWITCH_TYPE)) return 1
        ScreenRecordManager.getInstance().getRecordSwitch(type, callback)
        return 0
    }
}
