/*
 * Drives one recording through a state machine. resultListener sets PREPARED or FAILED when the
 * prepare result comes back. startRecord moves PREPARED to RECORDING, stopRecord moves RECORDING
 * to FINISHED, and reportError moves any state to FAILED. setConfig must be called before prepare,
 * because config is lateinit and reading it earlier throws. Results reach the listener stored at
 * prepare and are posted on the main thread.
 */
package com.bytedance.ttgame.replay

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import jaldalix.optional.screenrecord.RecordConfig
import jaldalix.optional.screenrecord.RecordError
import jaldalix.optional.screenrecord.RecordPrepareListener
import jaldalix.optional.screenrecord.ReplayResult
import jaldalix.optional.screenrecord.VideoInfo
import java.io.File
import com.bytedance.ttgame.replay.ScreenRecordManager.RecordHelper.RecordState

/**
 * The DEFAULT engine: records the screen through MediaProjection. Prepare binds SRService and asks
 * for capture consent in ScreenRecordHandlerActivity; the service records through SessionRecorder
 * into an MP4 in the save folder.
 */
class DefaultRecordController : ScreenRecordController, RecorderEventListener {
    private lateinit var config: RecordConfig
    private var proxy: ScreenRecorderProxy? = null
    private var callback: RecordPrepareListener? = null
    private var state = RecordState.UNPREPARED
    private var outputPath: String = ""

    private val resultListener = object : RecordPrepareListener {
        override fun onPrepareResult(result: Boolean, error: Int) {
            // This is the only place that sets PREPARED, so startRecord can work only after a
            // successful prepare result.
            state = if (result) RecordState.PREPARED else RecordState.FAILED
            callback?.onPrepareResult(result, error)
        }

        override fun onResult(result: ReplayResult) {
            callback?.onResult(result)
        }
    }

    override fun setConfig(config: RecordConfig) {
        this.config = config
    }

    override fun isSupported(application: Application): Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP

    override fun prepare(activity: Activity, listener: RecordPrepareListener) {
        ReplayReporter.logger.reportEvent("prepare", -1)
        // These checks run before the listener is stored. An early failure therefore goes straight
        // to the new listener, and callback keeps the previous one.
        if (!isSupported(activity.application)) {
            listener.onPrepareResult(false, RecordError.DEVICE_NOT_SUPPORT.code)
            return
        }
        if (getAvailableStorage() < 1024L * 1024 * 1024) {
            listener.onPrepareResult(false, RecordError.DISK_SPACE_NOT_ENOUGH.code)
            return
        }
        // Only an active recording blocks a new prepare; PREPARED, FINISHED and FAILED all allow
        // one.
        if (state == RecordState.RECORDING) {
            listener.onPrepareResult(false, RecordError.ALREADY_RECORDING.code)
            return
        }
        callback = listener
        // When no folder is configured, the file goes under GAME_RECORD_DIR in external app
        // storage, or in filesDir when getExternalFilesDir returns null.
        val dir = config.videoSaveDirPath?.let { File(it) }
            ?: File(activity.getExternalFilesDir(null) ?: activity.filesDir, ScreenRecordManager.GAME_RECORD_DIR)
        dir.mkdirs()
        // The millisecond time stamp in the name gives each prepare a new file, so earlier
        // recordings are not overwritten.
        outputPath = File(dir, "${ScreenRecordManager.ORG_RECORD_PREFIX}_${System.currentTimeMillis()}.mp4").absolutePath
        // The proxy is created once, with this controller as its listener, and later prepares
        // reuse it.
        val recorderProxy = proxy ?: ScreenRecorderProxy(this).also { proxy = it }
        recorderProxy.bindService(activity)
        val bundle = Bundle()
        // The proxy travels in the bundle as a binder, so the handler activity receives the very
        // object this controller talks to.
        bundle.putBinder(ReplayConstants.CLIENT_KEY, recorderProxy)
        val intent = Intent(activity, ScreenRecordHandlerActivity::class.java)
        intent.putExtra(ReplayConstants.CLIENT_BUNDLE_KEY, bundle)
        intent.putExtra(ScreenRecordHandlerActivity.EXTRA_QUALITY, config.quality.ordinal)
        activity.startActivity(intent)
    }

    override fun startRecord() {
        ReplayReporter.logger.reportEvent("start", -1)
        if (state != RecordState.PREPARED) {
            reportError(RecordError.NOT_PREPARE)
            return
        }
        // A missing proxy counts as a failure, because any non-zero result aborts the start.
        val ret = proxy?.startRecording(config.quality, outputPath) ?: 11
        if (ret != 0) {
            ReplayReporter.logger.reportEvent("start", 1, message = "proxy start failed", code = ret)
            reportError(RecordError.RECORD_ERROR)
            return
        }
        state = RecordState.RECORDING
        ReplayReporter.logger.reportEvent("start", 0)
    }

    override fun stopRecord(activity: Activity) {
        ReplayReporter.logger.reportEvent("stop", -1)
        // Because of the short-circuit ||, proxy.stop() is called only when the state is
        // RECORDING.
        if (state != RecordState.RECORDING || proxy?.stop() != true) {
            reportError(RecordError.OTHER_ERROR)
            return
        }
        state = RecordState.FINISHED
        proxy?.unbindService(activity)
        // The path is copied here so the posted result keeps this file, even if a new prepare
        // replaces outputPath before the post runs.
        val path = outputPath
        Handler(Looper.getMainLooper()).post {
            callback?.onResult(ReplayResult(0, -1, "", path))
        }
        ReplayReporter.logger.reportEvent("stop", 0)
    }

    override fun getDuration(): Long =
        if (state == RecordState.RECORDING) proxy?.getRecordingTime() ?: 0L else 0L

    override fun getOutputPath(): String = outputPath

    override fun getVideoInfo(): VideoInfo {
        val info = proxy?.videoInfo
        // Each time stamp is -1 when there is no proxy or the proxy has no value for that key.
        return VideoInfo(info?.get(ReplayConstants.KEY_FIRST_TIMESTAMP_US) ?: -1L,
            info?.get(ReplayConstants.KEY_LAST_TIMESTAMP_US) ?: -1L)
    }

    override fun setDebug(debug: Boolean) {
        // This flag is global: it applies to every controller and to ReplayReporter.logDebug.
        RecorderEventListener.debugEnabled = debug
    }

    override fun getResultListener(): RecordPrepareListener = resultListener

    /**
     * A failed recording: the state says so, the file is dropped and the manager hears the code.
     */
    override fun reportError(error: RecordError) {
        ReplayReporter.logger.reportServiceStatus("gsdk_replay_record_status_all", error.code)
        if (state == RecordState.RECORDING) {
            // An active recording is stopped first, so recording has ended before the file is
            // deleted.
            proxy?.stop()
        }
        state = RecordState.FAILED
        File(outputPath).takeIf { it.isFile }?.delete()
        Handler(Looper.getMainLooper()).post {
            callback?.onResult(ReplayResult(-1, error.code, "", ""))
        }
    }
}
