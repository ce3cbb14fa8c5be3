/*
 * Wraps a MediaMuxer that writes an MPEG-4 file with a fixed number of tracks, each keyed by its
 * CodecWrapper. After create, each coder calls addTrack and then startIfReady. Samples written
 * before the muxer starts are dropped. When a coder finishes, it calls stopWhenAllTracksDone once,
 * and the last of these calls stops and releases the muxer.
 */
package com.bytedance.ttgame.replay

import android.media.MediaCodec
import android.media.MediaFormat
import android.media.MediaMuxer
import android.util.Log
import java.nio.ByteBuffer

internal class MediaMuxerWrapper {
    lateinit var muxer: MediaMuxer
    private val trackIndices = mutableMapOf<CodecWrapper, Int>()
    /**
     * Expected number of tracks; both starting and stopping wait until their count reaches this
     * value.
     */
    private var trackCount: Int = 0
    private var started = false
    private var stopCount = 0

    companion object Factory {
        fun create(outputFilePath: String, trackCount: Int): MediaMuxerWrapper {
            val wrapper = MediaMuxerWrapper()
            wrapper.muxer = MediaMuxer(outputFilePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
            wrapper.trackCount = trackCount
            return wrapper
        }
    }

    fun addTrack(outputFormat: MediaFormat, coder: CodecWrapper) {
        trackIndices[coder] = muxer.addTrack(outputFormat)
    }

    // Starts the muxer only once every expected track has been added.
    fun startIfReady() {
        if (started) {
            throw RuntimeException("Mux has already been started.")
        }
        val trackIndicesCount = trackIndices.size
        // With trackCount 2, the first call sees one track and returns without starting; the
        // second call sees two and starts.
        if (trackIndicesCount == trackCount) {
            muxer.start()
            started = true
        }
    }

    fun writeSampleData(coder: CodecWrapper, byteBuffer: ByteBuffer, bufferInfo: MediaCodec.BufferInfo) {
        // This check runs outside the lock.
        if (!started) return
        synchronized(this) {
            // The !! throws if this coder never called addTrack.
            muxer.writeSampleData(trackIndices[coder]!!, byteBuffer, bufferInfo)
        }
    }

    // Each track reports its end; the muxer is stopped and released after the last one.
    fun stopWhenAllTracksDone() {
        synchronized(this) {
            stopCount++
            if (stopCount == trackCount) {
                Log.w("daqi", "Muxer Do the real stop.")
                stopCount = 0
                muxer.stop()
                muxer.release()
            }
        }
    }
}
