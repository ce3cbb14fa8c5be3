/*
 * Runs the in-game screen recorder as one shared object: it stores the engine choices, hands
 * recording work to ScreenRecordFacade and keeps a small amount of state for the recording UI. An
 * auto recording is checked, then prepared; a successful prepare starts the recorder, arms a
 * one-second timer on the main looper and sets isRecording. The timer copies the facade's duration
 * into recordDurationValue and stops the recording on a one-hour limit, low disk space or a
 * background switch on the default video engine. The switches and the icon are persisted through
 * CachedDataUtils under record_icon_status and auto_record_icon_status, which the switch methods
 * keep mutually exclusive when one is turned on. Saving copies the temp directory into the record
 * directory and then clears the temp directory.
 */
package com.bytedance.ttgame.tob.optional.screenrecord.impl

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.StatFs
import android.util.Log

import com.bytedance.ttgame.tob.common.host.base.api.applog.IAppLogService
import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService
import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger
import com.bytedance.ttgame.tob.common.host.framework.cache.CachedDataUtils
import com.bytedance.ttgame.tob.common.host.framework.lifecycle.AppLifecycleManager
import com.bytedance.ttgame.tob.common.host.framework.util.CustomToast
import com.bytedance.ttgame.tob.common.host.framework.util.FileUtils
import com.bytedance.ttgame.tob.framework.dynamic_r.DynamicR
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager
import com.bytedance.ttgame.tob.optional.screenrecord.api.IScreenRecordService
import com.bytedance.ttgame.tob.optional.screenrecord.api.RecordSwitchCallback
import com.bytedance.ttgame.tob.optional.screenrecord.api.UnionReplayCallback
import com.bytedance.ttgame.tob.optional.screenrecord.api.UnionReplayResult
import com.bytedance.ttgame.tob.optional.screenrecord.api.UnionSaveCallback
import com.bytedance.ttgame.tob.optional.screenrecord.api.model.UnionAudioEngineType
import com.bytedance.ttgame.tob.optional.screenrecord.api.model.UnionQuality
import com.bytedance.ttgame.tob.optional.screenrecord.api.model.UnionVideoEngineType
import com.bytedance.ttgame.tob.optional.screenrecord.impl.activity.ScreenRecordActivity
import com.bytedance.ttgame.tob.optional.screenrecord.impl.floating.ScreenRecordFloatingView
import com.bytedance.ttgame.tob.optional.screenrecord.impl.floating.RecordFloatingWindow

import jaldalix.optional.screenrecord.RecordConfig
import jaldalix.optional.screenrecord.ScreenRecordFacade
import jaldalix.optional.screenrecord.RecordPrepareListener
import jaldalix.optional.screenrecord.RecordPaths
import jaldalix.optional.screenrecord.ScreenRecordEventLogger
import jaldalix.optional.screenrecord.ReplayResult

import java.io.File
import java.util.LinkedHashMap

/**
 * Holds two separate UI handles: floatingView, driven by showFloatingView and hideFloatingView,
 * and floatingWindow, which is tied to the free-record switch.
 */
class ScreenRecordManager {
    private var floatingView: ScreenRecordFloatingView? = null

    private var floatingWindow: RecordFloatingWindow? = null

    /**
     * Host game activity picked up in initialize and cleared by releaseActivity; toasts, the
     * floating window, the temp path and stopRecord all read it, so a null value turns those into
     * no-ops or skips them.
     */
    private var activity: Activity? = null
    private var lifecycleCallbacks: ScreenRecordLifecycleCallbacks? = null

    fun setFloatingView(view: ScreenRecordFloatingView?) {
        this.floatingView = view
    }

    fun getFloatingView(): ScreenRecordFloatingView? {
        return floatingView
    }

    /**
     * Path of the last finished video; saveRecord uses only its file name to build the saved path,
     * and startAutoRecord's result callback sets it.
     */
    private var tempPath: String? = null

    fun setTempPath(path: String?) {
        this.tempPath = path
    }

    fun getTempPath(): String? {
        return tempPath
    }

    /**
     * Last duration copied from the facade by the timer tick, in milliseconds; startAutoRecord
     * resets it to 0 on each start.
     */
    private var recordDurationValue = 0L
    private var isRecording = false
    private val TAG = "ScreenRecordManager"
    private var videoEngineType = UnionVideoEngineType.DEFAULT
    private var audioEngineType = UnionAudioEngineType.DEFAULT
    /**
     * Bound to the main looper, so every duration tick runs on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var timerRunnable: Runnable? = null
    /**
     * Minimum free space in megabytes on the data partition needed to start or keep recording.
     */
    private val minFreeSpaceMb = 1024L

    fun getRecordDurationValue(): Long {
        return recordDurationValue
    }

    fun setRecordDurationValue(value: Long) {
        recordDurationValue = value
    }

    companion object {
        /**
         * Created eagerly when the companion is initialised, so every getInstance call returns
         * this same object.
         */
        private val holder = ScreenRecordManager()

        @JvmStatic
        fun getInstance(): ScreenRecordManager {
            return holder
        }
    }

    fun isRecording(): Boolean {
        return isRecording
    }

    fun setRecording(recording: Boolean) {
        this.isRecording = recording
    }

    fun getMinFreeSpaceMb(): Long {
        return minFreeSpaceMb
    }

    /**
     * The engine types must be stored before initRecorder, which reads them into the RecordConfig.
     */
    fun initialize(videoType: UnionVideoEngineType, audioType: UnionAudioEngineType) {
        videoEngineType = videoType
        audioEngineType = audioType
        activity = ServiceManager.getService(ICoreDataService::class.java).gameActivity
        // This runs after activity is set, because showFloatingWindow returns early without a live
        // activity; it shows the window again if the free-record switch was left on.
        if (CachedDataUtils.getBoolean("record_icon_status", false)) {
            showFloatingWindow()
        }
        initRecorder()

        // A second initialize replaces this field, so unregisterLifecycleCallbacks afterwards sees
        // only the newest instance.
        lifecycleCallbacks = ScreenRecordLifecycleCallbacks()
        // The same instance must be passed to unregisterLifecycleCallbacks, which then drops it.
        activity?.application?.registerActivityLifecycleCallbacks(lifecycleCallbacks)

    }

    /**
     * Stops a running recording and removes the floating button from the activity that goes away.
     */
    fun releaseRecorder() {
        stopRecord()
        hideFloatingWindow()
    }

    /**
     * Unregisters the callbacks and drops the stored activity only when it is the same one, so
     * releasing some other activity keeps the game activity.
     */
    fun releaseActivity(activity: Activity) {
        unregisterLifecycleCallbacks(activity)
        if (this.activity == activity) {
            this.activity = null
        }
    }

    /**
     * hideFloatingWindow already dropped the reference before the window's removal was posted, so
     * a window shown again in the meantime is kept.
     */
    fun onFloatingWindowDestroyed() {
        ALogger.d(TAG, "floating window removed")
    }

    /**
     * One hour in milliseconds (60 × 60 × 1000 = 3600000), the same limit the timer and the
     * auto-record result use.
     */
    fun getMaxRecordDuration(): Long {
        return 3600000L
    }

    fun unregisterLifecycleCallbacks(activity: Activity) {
        activity.application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks)
        lifecycleCallbacks = null
    }

    /**
     * Creates the window only once; a second call while one exists does nothing, and a missing or
     * finishing activity only logs an error.
     */
    fun showFloatingWindow() {
        if (floatingWindow != null) {
            return
        }
        if (activity == null || activity!!.isFinishing) {
            ALogger.e(TAG, "homeActivity is null")
            return
        }
        floatingWindow = RecordFloatingWindow(activity as Context)
        floatingWindow?.setWindowShown(true)
    }

    /**
     * Nulls the reference right after asking the window to hide, so the next showFloatingWindow
     * builds a new window.
     */
    fun hideFloatingWindow() {
        if (floatingWindow != null) {
            floatingWindow?.setWindowShown(false)
            floatingWindow = null
        }
    }

    /**
     * Stops only an active recording, after telling the user and logging the stop with the reason
     * "cover".
     */
    fun stopRecordIfAutoVideo() {
        if (isRecording()) {
            CustomToast.showToast(
                activity, activity?.getString(
                    DynamicR.getResId(
                        "union_record_stop_record",
                        "string"
                    )
                )
            )
            ScreenRecordEventLogger.sendPopballResultLog("success", getRecordDuration(), "cover")
            stopRecord()
        }
    }

    /**
     * Skipped while recording so an active session's recorder is not reconfigured; the quality is
     * read from the cached high-quality switch on each call.
     */
    fun initRecorder() {
        if (isRecording()) {
            return
        }
        val tempDir =
            RecordPaths.getTempDir(
                ServiceManager.getService(ICoreDataService::class.java).appContext
            )
        // LinkedHashMap keeps did before host_aid in the order they are inserted.
        val ext: MutableMap<String, Any> =
            LinkedHashMap()
        ext["did"] = ServiceManager.getService(IAppLogService::class.java).did
        ext["host_aid"] = ServiceManager.getService(ICoreDataService::class.java).config.appId
        ScreenRecordFacade.getInstance().initRecorder(
            RecordConfig(
                RecordPaths.toQuality(getQuality()),
                RecordPaths.toVideoEngineType(
                    videoEngineType
                ),
                RecordPaths.toAudioEngineType(audioEngineType),
                false,
                tempDir,
                false,
                ext
            )
        )
    }

    fun isRecordSupported(application: Application): Boolean {
        return ScreenRecordFacade.getInstance().isSupported(application)
    }

    /**
     * Wraps the caller's callback so facade results arrive as UnionReplayResult; a null callback
     * means the results are dropped.
     */
    fun prepareRecord(activity: Activity, replayCallback: UnionReplayCallback?) {
        val callback = ReplayResultAdapter(replayCallback)
        ScreenRecordFacade.getInstance().prepare(
            activity,
            callback
        )
    }

    /**
     * Empties the temp directory for the activity before the facade starts writing into it.
     */
    fun startRecord() {
        val dstPath =
            if (activity != null)
                RecordPaths.getTempDir(activity as Context)
            else null
        FileUtils.deleteFile(File(dstPath))
        ScreenRecordFacade.getInstance().startRecord()
    }

    /**
     * Does nothing unless isRecording is set. The flag and timer are cleared before the facade
     * call, so a stop that throws still leaves the manager idle, and the exception is only
     * printed.
     */
    fun stopRecord() {
        if (!isRecording) {
            return
        }
        isRecording = false
        cancelDurationTimer()
        try {
            ScreenRecordFacade.getInstance().stopRecord(activity)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun getRecordDuration(): Long {
        return ScreenRecordFacade.getInstance().getRecordDuration()
    }

    /**
     * Copies each facade result field into UnionReplayResult in order: code, error, message, path.
     */
    private class ReplayResultAdapter(private val callback: UnionReplayCallback?) :
        RecordPrepareListener {

        override fun onPrepareResult(success: Boolean, error: Int) {
            callback?.onPrepareResult(success, error)
        }

        override fun onResult(replayResult: ReplayResult) {
            callback?.onResult(
                UnionReplayResult(
                    replayResult.resultCode,
                    replayResult.error,
                    replayResult.errorMsg,
                    replayResult.videoPath
                )
            )
        }
    }

    /**
     * True on the cached switch gives HIGH; absent or false gives MEDIUM.
     */
    private fun getQuality(): UnionQuality {
        return if (CachedDataUtils.getBoolean("record_high_quality_status", false))
            UnionQuality.HIGH
        else
            UnionQuality.MEDIUM
    }

    fun getActivity(): Activity? {
        return activity
    }

    fun openRecordPage(activity: Activity) {
        activity.startActivity(Intent(activity, ScreenRecordActivity::class.java))
    }

    /**
     * Replaces any current view: the old one is hidden only if it reports showing, and a new view
     * is built for the given activity with the margins applied before show.
     */
    fun showFloatingView(activity: Activity, marginBottom: Int, marginEnd: Int) {
        if (floatingView != null && floatingView!!.showing) {
            floatingView!!.hide()
        }
        floatingView = ScreenRecordFloatingView(activity)
        floatingView?.setOffset(marginBottom, marginEnd)
        floatingView?.show()
    }

    /**
     * Also deletes the temp directory resolved from the app context, so an unsaved recording is
     * discarded with the view.
     */
    fun hideFloatingView() {
        floatingView?.hide()
        val tempDir =
            RecordPaths.getTempDir(
                ServiceManager.getService(ICoreDataService::class.java).appContext
            )
        FileUtils.deleteFile(File(tempDir))
        floatingView = null
    }

    // Checks support, the auto-record switch and free space before preparing and starting a recording
    fun startAutoRecord(callback: UnionReplayCallback) {
        // With no activity, nothing runs and the callback is never called. The checks run in order
        // (device support, auto switch, free space), and the first that fails reports its error
        // code and stops there.
        activity?.let {
            if (!isRecordSupported(it.application)) {
                callback.onPrepareResult(false, UnionReplayCallback.DEVICE_NOT_SUPPORT)
                return
            }
            if (!CachedDataUtils.getBoolean("auto_record_icon_status", false)) {
                callback.onPrepareResult(false, UnionReplayCallback.NOT_PREPARE)
                return
            }
            // For example, 4096-byte blocks with 200000 free give 781 MB, below 1024, so the user
            // sees a toast and DISK_SPACE_NOT_ENOUGH comes back.
            if (getFreeSpaceMb() < minFreeSpaceMb) {
                CustomToast.showToast(
                    it, it.getString(
                        DynamicR.getResId(
                            "union_floating_record_no_space",
                            "string"
                        )
                    )
                )
                callback.onPrepareResult(false, UnionReplayCallback.DISK_SPACE_NOT_ENOUGH)
                return
            }
            prepareRecord(it, object : UnionReplayCallback {
                override fun onPrepareResult(result: Boolean, error: Int) {
                    // The first tick runs 1 s after arming and returns unless isRecording is true,
                    // which is set at the end of this branch.
                    if (result) {
                        startRecord()
                        startDurationTimer()
                        setRecordDurationValue(0L)
                        setRecording(true)
                    } else {
                        ScreenRecordEventLogger.sendPopballResultLog(
                            "fail",
                            getRecordDurationValue(),
                            "other"
                        )
                    }
                    callback.onPrepareResult(result, error)
                }

                // Picks one error code in fixed precedence: background first, then over an hour,
                // then low disk space; only when none applies does the facade result pass through
                // unchanged. Its success flag, message and path are kept either way.
                override fun onResult(result: UnionReplayResult?) {
                    if (result == null) {
                        return
                    }
                    if (AppLifecycleManager.getInstance().isBackground) {
                        callback.onResult(
                            UnionReplayResult(result.success, UnionReplayCallback.EXIT_OR_OUT_OF_MEMORY, result.errorMsg, result.videoPath)
                        )
                    } else if (getRecordDurationValue() > 3600000) {
                        callback.onResult(
                            UnionReplayResult(result.success, UnionReplayCallback.MORE_THAN_ONE_HOURS, result.errorMsg, result.videoPath)
                        )
                    } else if (getFreeSpaceMb() < getMinFreeSpaceMb()) {
                        callback.onResult(
                            UnionReplayResult(result.success, UnionReplayCallback.DISK_SPACE_NOT_ENOUGH, result.errorMsg, result.videoPath)
                        )
                    } else {
                        callback.onResult(result)
                    }
                    // Stored even when the path is null or empty, which overwrites any earlier
                    // path.
                    setTempPath(result.videoPath)
                    // Lets the save window show the "auto recorded" notice for this recording.
                    if (!result.videoPath.isNullOrEmpty()) {
                        AutoRecordState.autoRecordPending = true
                    }
                    Log.d(TAG, "ByteREC mAdapter.stopRecord failed: $result")
                }
            })
        }
    }

    /**
     * Refuses while recording and returns RECORDING with no path and no file work.
     */
    fun saveRecord(activity: Activity, saveCallback: UnionSaveCallback?) {
        if (isRecording()) {
            saveCallback?.saveResult(UnionSaveCallback.RECORDING, null)
            return
        }
        val tempDir =
            RecordPaths.getTempDir(activity)
        // The whole temp directory is copied, but the path returned is the record directory joined
        // with the name of tempPath; a successful copy with no tempPath still reports FAIL.
        val isSuccess = FileUtils.copyDir(tempDir, RecordPaths.getRecordDir(activity))
        if (isSuccess) {
            if (!tempPath.isNullOrEmpty()) {
                saveCallback?.saveResult(
                    UnionSaveCallback.SUCCESS,
                    RecordPaths.getRecordDir(activity) + "/" + File(tempPath).name
                )
            } else {
                saveCallback?.saveResult(UnionSaveCallback.FAIL, null)

            }
        } else {
            saveCallback?.saveResult(UnionSaveCallback.FAIL, null)
        }
        // Runs after any success or failure result, so a failed copy also loses the temp files.
        FileUtils.deleteFile(File(RecordPaths.getTempDir(activity)))
    }

    /**
     * Same page as openRecordPage, but with open_page_type set to 1 so the activity can tell it
     * was opened from the floating UI.
     */
    fun openRecordPageFromFloating(activity: Activity) {
        val intent = Intent(activity, ScreenRecordActivity::class.java)
        intent.putExtra("open_page_type", 1)
        activity.startActivity(intent)

    }

    /**
     * Each call builds a new runnable and replaces timerRunnable, so cancelDurationTimer can
     * remove only the newest one.
     */
    fun startDurationTimer() {
        timerRunnable = object : Runnable {
            override fun run() {
                if (!isRecording()) {
                    return
                }
                // The facade's duration is the source of truth; recordDurationValue is only a copy
                // refreshed once per tick.
                val recordDuration = getRecordDuration()
                setRecordDurationValue(recordDuration)
                // The default video engine is stopped as soon as the app goes to the background,
                // and this tick ends there.
                if (getVideoEngineType() === UnionVideoEngineType.DEFAULT && AppLifecycleManager.getInstance().isBackground) {
                    stopRecordIfAutoVideo()
                    return
                }
                // Uses a strict comparison, so exactly 3600000 ms keeps going and the stop comes
                // on the next tick.
                if (recordDuration > 3600000) {
                    CustomToast.showToast(
                        activity, activity?.getString(
                            DynamicR.getResId(
                                "union_record_time_max",
                                "string"
                            )
                        )
                    )
                    ScreenRecordEventLogger.sendPopballResultLog(
                        "success",
                        getRecordDurationValue(),
                        "time"
                    )
                    stopRecord()
                    return
                }
                // The time shown on the floating window is updated before the space check, so the
                // last tick still shows a current time.
                floatingWindow?.updateRecordTime(getRecordDurationValue())
                if (getFreeSpaceMb() < getMinFreeSpaceMb()) {
                    ScreenRecordEventLogger.sendPopballResultLog(
                        "success",
                        getRecordDurationValue(),
                        "memory"
                    )
                    stopRecord()
                    CustomToast.showToast(
                        activity, activity?.getString(
                            DynamicR.getResId(
                                "union_floating_record_space_less",
                                "string"
                            )
                        )
                    )
                } else {
                    // The timer re-arms itself only on this branch. Every stop path either returns
                    // early or has already nulled timerRunnable through cancelDurationTimer, which
                    // ends the 1 s loop.
                    timerRunnable?.let { handler.postDelayed(it, 1000L) }
                }
            }
        }
        timerRunnable?.let { handler.postDelayed(it, 1000L) }
    }

    fun cancelDurationTimer() {
        handler.removeCallbacks(timerRunnable)
        timerRunnable = null
    }

    /**
     * Measures the data partition, not external storage, and rounds down to whole megabytes.
     */
    fun getFreeSpaceMb(): Long {
        val file = Environment.getDataDirectory()
        val path = file.path
        val statFs = StatFs(path)
        val availableBlocksLong = statFs.availableBlocksLong
        val blockSizeLong = statFs.blockSizeLong
        // For example, 4096 × 262144 = 1073741824 bytes, / 1024 / 1024 = 1024 MB, which equals the
        // minimum and so is not treated as low.
        return blockSizeLong * availableBlocksLong / 1024 / 1024
    }

    fun getVideoEngineType(): UnionVideoEngineType {
        return videoEngineType
    }

    fun setVideoEngineType(videoEngineType: UnionVideoEngineType) {
        this.videoEngineType = videoEngineType
    }

    /**
     * Turning free on stops a running recording only if auto was on, then turns auto off and shows
     * the window. Turning auto on turns free off and hides the window but does not stop a
     * recording. Turning free off only hides the window, and turning auto off stops an auto
     * recording. Any other type changes nothing.
     */
    fun setRecordSwitch(type: Int, isChecked: Boolean) {
        if (isChecked) {
            if (type == IScreenRecordService.FREE_RECORD_SWITCH_TYPE) {
                if (CachedDataUtils.getBoolean("auto_record_icon_status", false) && isRecording()) {
                    stopRecord()
                }
                CachedDataUtils.putBoolean("record_icon_status", true)
                CachedDataUtils.putBoolean("auto_record_icon_status", false)
                showFloatingWindow()
            } else if (type == IScreenRecordService.AUTO_RECORD_SWITCH_TYPE) {
                CachedDataUtils.putBoolean("record_icon_status", false)
                CachedDataUtils.putBoolean("auto_record_icon_status", true)
                hideFloatingWindow()
            }
        } else {
            if (type == IScreenRecordService.FREE_RECORD_SWITCH_TYPE) {
                CachedDataUtils.putBoolean("record_icon_status", false)
                hideFloatingWindow()
            } else if (type == IScreenRecordService.AUTO_RECORD_SWITCH_TYPE) {
                if (CachedDataUtils.getBoolean("auto_record_icon_status", false) && isRecording()) {
                    stopRecord()
                }
                CachedDataUtils.putBoolean("auto_record_icon_status", false)
            }
        }
    }

    /**
     * For a type other than the two known switches, the callback is never called.
     */
    fun getRecordSwitch(type: Int, callback: RecordSwitchCallback) {
        if (type == IScreenRecordService.FREE_RECORD_SWITCH_TYPE) {
            callback.getResult(CachedDataUtils.getBoolean("record_icon_status", false))
        } else if (type == IScreenRecordService.AUTO_RECORD_SWITCH_TYPE) {
            callback.getResult(CachedDataUtils.getBoolean("auto_record_icon_status", false))
        }
    }
}
