/*
 * startRecording starts the recorder thread and posts the recording step. stop posts the stopping
 * step and blocks until release counts down the latch. applyState builds the encoder, muxer and
 * display, or tears them down. EncoderCallback writes encoded samples and records the first and
 * last presentation times. Failures reach the owner through ErrorCallback. Time stamps and
 * startNanos are volatile because other threads read them while the recorder thread writes them.
 */
package com.bytedance.ttgame.replay

import android.hardware.display.DisplayManager
import android.media.MediaCodec
import android.media.MediaFormat
import android.media.projection.MediaProjection
import android.os.HandlerThread
import jaldalix.optional.screenrecord.RecordError
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Records the screen of a MediaProjection into an MP4: a virtual display mirrors the screen into
 * the input Surface of an AVC encoder whose output goes to the muxer. All steps run on the
 * recorder's own thread through RecorderHandler; the encoder calls back on that thread too.
 */
class SessionRecorder(private val videoPath: String, private val errorCallback: ErrorCallback) {

    interface ErrorCallback {
        fun onError(error: RecordError)
    }

    /**
     * Both stay -1 until the first sample is written, so -1 means no video data has been recorded.
     */
    @Volatile
    private var firstTimeStampUs = -1L
    @Volatile
    private var lastTimeStampUs = -1L
    @Volatile
    private var startNanos = 0L
    private var config: RecorderState.Config? = null
    private var currentState: RecorderState = RecorderState.idle()
    private var handler: RecorderHandler? = null
    private var stopped: CountDownLatch? = null

    /** Milliseconds since the recording started, 0 before. */
    fun getDuration(): Long =
        if (startNanos == 0L) 0L else (System.nanoTime() - startNanos) / 1_000_000

    fun getFirstTimeStampUs(): Long = firstTimeStampUs

    fun getLastTimeStampUs(): Long = lastTimeStampUs

    fun getConfig(): RecorderState.Config? = config

    fun getCurrentState(): RecorderState = currentState

    /** Returns 0 once the recorder thread has the start in hand, -1 if it could not. */
    fun startRecording(path: String, format: MediaFormat, projection: MediaProjection, width: Int, height: Int): Int {
        // A live handler means a start has already run. Only release clears the handler, so a
        // second start without a release is refused.
        if (handler != null) {
            return -1
        }
        return try {
            // config is kept for release, which stops the projection through it. The file is
            // written to path; videoPath appears only in log lines.
            config = RecorderState.Config(path, format, projection, width, height)
            val thread = HandlerThread("session-recorder")
            thread.start()
            handler = RecorderHandler(thread.looper, this)
            handler!!.sendEmptyMessage(RecorderState.STATUS_RECORDING)
            0
        } catch (e: Exception) {
            ReplayReporter.logger.logError("start session recorder failed: $videoPath", e)
            -1
        }
    }

    /**
     * Waits (at most 3 s) for the recorder thread to end the file, so the caller's time stamps and
     * file are final when this returns.
     */
    fun stop() {
        val recorderHandler = handler ?: return
        currentState.status = RecorderState.STATUS_STOPPING
        val ended = CountDownLatch(1)
        // A new latch is stored before the message is posted, so release counts down the same
        // latch this call waits on.
        stopped = ended
        recorderHandler.sendEmptyMessage(RecorderState.STATUS_STOPPING)
        // On timeout the call returns anyway, and the file may not be finished yet.
        if (!ended.await(3, TimeUnit.SECONDS)) {
            ReplayReporter.logger.logWarn("session recorder did not stop in time: $videoPath")
        }
    }

    fun applyState(state: RecorderState) {
        currentState = state
        val cfg = state.config ?: return
        when (state.status) {
            RecorderState.STATUS_RECORDING -> try {
                // The folder may have been cleared since the prepare.
                File(cfg.outputPath).parentFile?.mkdirs()
                // The muxer is created first so the encoder callback can be given the muxer it
                // writes to.
                val muxer = MediaMuxerWrapper.create(cfg.outputPath, 1)
                state.muxer = muxer
                val encoder = CodecWrapper.createEncoderFromFormat("", cfg.format, EncoderCallback(state, muxer))
                state.encoder = encoder
                val surface = encoder.getInputSurface()
                encoder.start()
                // From Android 14 a projection needs a callback before its virtual display.
                cfg.projection.registerCallback(object : MediaProjection.Callback() {
                    override fun onStop() {
                        ReplayReporter.logger.logDebug("media projection stopped")
                    }
                }, handler)
                state.virtualDisplay = cfg.projection.createVirtualDisplay(
                    "g_screenrecord", cfg.width, cfg.height, 1,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, surface, null, null
                )
                // startNanos is set only after the display exists, so getDuration counts from the
                // moment frames can flow.
                startNanos = System.nanoTime()
            } catch (e: Exception) {
                ReplayReporter.logger.logError("session recorder failed to start", e)
                // A failed start frees whatever was built so far and reports RECORD_ERROR;
                // startNanos stays 0.
                state.reset()
                errorCallback.onError(RecordError.RECORD_ERROR)
            }
            RecorderState.STATUS_STOPPING -> {
                state.virtualDisplay?.release()
                state.virtualDisplay = null
                try {
                    state.encoder?.mediaCodec?.signalEndOfInputStream()
                } catch (e: Exception) {
                    ReplayReporter.logger.logDebug("signal end of stream failed", e)
                }
                // The samples written so far make the file; the muxer ends it now.
                try {
                    state.muxer?.stopWhenAllTracksDone()
                } catch (e: Exception) {
                    ReplayReporter.logger.logError("muxer stop failed", e)
                    errorCallback.onError(RecordError.RECORD_ERROR)
                }
                // Clearing muxer makes EncoderCallback release any later buffers without writing
                // them, because it compares state.muxer with its own muxer.
                state.muxer = null
                startNanos = 0L
            }
        }
    }

    fun release() {
        // Frees the current state's resources and stops the projection. It then clears handler so
        // a new start is allowed, and last opens the latch that stop waits on.
        currentState.reset()
        try {
            config?.projection?.stop()
        } catch (e: Exception) {
            ReplayReporter.logger.logDebug("projection stop failed", e)
        }
        handler = null
        stopped?.countDown()
    }

    private inner class EncoderCallback(
        private val state: RecorderState,
        private val muxer: MediaMuxerWrapper
    ) : CodecWrapper.CodecCallback() {
        override fun onOutputFormatChanged(codec: MediaCodec, format: MediaFormat) {
            // The track is added only while the state still holds the encoder, which means before
            // a reset.
            state.encoder?.let {
                muxer.addTrack(format, it)
                muxer.startIfReady()
            }
        }

        override fun onOutputBufferAvailable(codec: MediaCodec, index: Int, info: MediaCodec.BufferInfo) {
            val coder = state.encoder
            // Codec-config buffers and empty buffers are skipped. So are buffers that arrive after
            // stop has cleared state.muxer.
            if (coder != null && state.muxer === muxer && info.size > 0
                && info.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG == 0) {
                val buffer = codec.getOutputBuffer(index)
                if (buffer != null) {
                    // Example: samples at 33,000 and 66,000 us leave first at 33,000 and last at
                    // 66,000.
                    if (firstTimeStampUs < 0) {
                        firstTimeStampUs = info.presentationTimeUs
                    }
                    lastTimeStampUs = info.presentationTimeUs
                    muxer.writeSampleData(coder, buffer, info)
                }
            }
            // Every buffer goes back to the codec whether it was written or not; otherwise the
            // encoder would run out of output buffers.
            codec.releaseOutputBuffer(index, false)
        }

        override fun onError(codec: MediaCodec, e: MediaCodec.CodecException) {
            ReplayReporter.logger.logError("encoder error", e)
            errorCallback.onError(RecordError.RECORD_ERROR)
        }
    }
}
