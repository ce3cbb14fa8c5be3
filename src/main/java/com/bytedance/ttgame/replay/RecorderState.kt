/*
 * Bundles one recording step's settings with the encoder, muxer and virtual display that
 * SessionRecorder creates for it, so one reset can free all of them. Instances come only from
 * create or idle. An idle state has no config, so applyState ignores it.
 */
package com.bytedance.ttgame.replay

import android.hardware.display.VirtualDisplay
import android.media.MediaFormat
import android.media.projection.MediaProjection

/**
 * One step of a SessionRecorder: what it records with (config) and where it goes (status 1
 * recording, 2 stopping). The resources made for it are kept here so reset can free them.
 */
class RecorderState private constructor(val config: Config?, var status: Int) {

    class Config(
        val outputPath: String,
        val format: MediaFormat,
        val projection: MediaProjection,
        val width: Int,
        val height: Int
    )

    internal var encoder: CodecWrapper? = null
    internal var muxer: MediaMuxerWrapper? = null
    var virtualDisplay: VirtualDisplay? = null

    /**
     * Frees what the state still holds; an idle state holds nothing.
     */
    fun reset() {
        // The display is released before the encoder because it draws into the encoder's input
        // surface.
        virtualDisplay?.release()
        virtualDisplay = null
        try {
            encoder?.release()
        } catch (e: IllegalStateException) {
            ReplayReporter.logger.logDebug("encoder already released", e)
        }
        encoder = null
        // The muxer is only dropped here, not stopped; SessionRecorder's stopping step is what
        // ends the file.
        muxer = null
        status = 0
    }

    companion object {
        const val STATUS_RECORDING = 1
        const val STATUS_STOPPING = 2

        fun create(config: Config?, status: Int): RecorderState = RecorderState(config, status)

        fun idle(): RecorderState = RecorderState(null, 0)
    }
}
