/*
 * Manages one screen recording session and its state for the whole process. startRecording needs a
 * start intent already held by SRService and an initialized ProjectionQuality. It then builds a
 * SessionRecorder, gets a MediaProjection from that intent, and sets RECORDING only when the
 * recorder returns 0. stopAndCollectTimestamps marks FINISHED, stops the recorder, gathers its
 * first and last timestamps, and drops the reference, so getDuration returns 0 until the next
 * start.
 */
package com.bytedance.ttgame.replay

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.media.projection.MediaProjectionManager
import androidx.annotation.RequiresApi
import jaldalix.optional.screenrecord.RecordError

/**
 * holder that sets up the [SessionRecorder], and insulate what happen there.
 */
object ScreenRecorderHolder {

    // recorder state
    enum class RecordState {
        /**
         * A failed start leaves the state as it was, so UNINITED also covers devices where
         * recording never began.
         */
        UNINITED, RECORDING, FINISHED
    }

    // current record state
    var state = RecordState.UNINITED

    // underlying recorder
    var recorder: SessionRecorder? = null

    const val TAG = "ScreenRecorderHolder"

    /**
     * Returns 0 before any start and after stopAndCollectTimestamps has cleared the recorder.
     */
    fun getDuration(): Long = if (recorder == null) {
        ReplayReporter.logger.logDebug("没有创建recorder")
        0L
    } else {
        recorder!!.getDuration()
    }

    /**
     * Always sets FINISHED. If no recorder exists, the returned map is empty, otherwise it holds
     * both timestamp keys.
     */
    fun stopAndCollectTimestamps() = run {
        state = RecordState.FINISHED
        recorder?.stop()
        val timestamps = mutableMapOf<String, Long>()
        recorder?.apply {
            timestamps[ReplayConstants.KEY_FIRST_TIMESTAMP_US] = getFirstTimeStampUs()
            timestamps[ReplayConstants.KEY_LAST_TIMESTAMP_US] = getLastTimeStampUs()
        }
        this.recorder = null
        timestamps
    }

    @SuppressLint("WrongConstant")
    @RequiresApi(21)
    fun startRecording(app: Application, quality: Int, videoPath: String,
                       errorCallback: SessionRecorder.ErrorCallback) {
        // Without the stored start intent no MediaProjection can be obtained, so this is checked
        // first.
        if (SRService.getStartIntent() == null) {
            ReplayReporter.logger.logDebug("还没有创建出mpData，无法录屏")
            errorCallback.onError(RecordError.OTHER_ERROR)
            return
        }

        // 如果没有初始化quality，说明之前所有的quality都不支持
        if (ProjectionQuality.getLowQuality() == null) {
            ReplayReporter.logger.logDebug("Quality is not inited. Current device not support.")
            errorCallback.onError(RecordError.OTHER_ERROR)
            return
        }

        // quality is the ordinal of LOW, MEDIUM, HIGH; any value outside 0 to 2 falls back to high.
        val qual = when(quality) {
            0 -> ProjectionQuality.getLowQuality()
            1 -> ProjectionQuality.getDefaultQuality()
            2 -> ProjectionQuality.getHighQuality()
            else -> ProjectionQuality.getHighQuality()
        }

        // The recorder is assigned before starting and stays assigned even if the start fails
        // below.
        recorder = SessionRecorder(videoPath, errorCallback)
        val mediaProjectionManager = app.getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
        val mediaProjection = mediaProjectionManager.getMediaProjection(Activity.RESULT_OK,
                SRService.getStartIntent()!!)
        // startRecording 返回非0表示启动失败
        val ret = recorder!!.startRecording(videoPath, qual!!.getMediaFormat(), mediaProjection,
                qual.getWidth(), qual.getHeight())

        // On failure the projection just obtained is stopped and the error is reported through the
        // callback.
        if (ret != 0) {
            ReplayReporter.logger.logDebug("启动录屏失败，该设备不支持录屏")
            errorCallback.onError(RecordError.OTHER_ERROR)
            mediaProjection.stop()
        } else {
            state = RecordState.RECORDING
        }
    }

}
