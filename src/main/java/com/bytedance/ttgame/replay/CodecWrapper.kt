/*
 * Wraps one MediaCodec per instance. The companion factories create a decoder or an encoder by
 * MIME type or by codec name, set an asynchronous callback, configure the codec with no output
 * surface or crypto, and store it in mediaCodec. Callers then use start, getInputSurface and
 * release on the returned wrapper. The codec must come from a factory first, since mediaCodec is
 * lateinit. CodecCallback supplies empty callback bodies to extend.
 */
package com.bytedance.ttgame.replay

import android.media.MediaCodec
import android.media.MediaFormat
import android.view.Surface
import java.io.IOException

class CodecWrapper {
    /**
     * Set only by the factory methods; reading it on a wrapper made with the bare constructor
     * throws UninitializedPropertyAccessException.
     */
    lateinit var mediaCodec: MediaCodec;

    fun start() {
        mediaCodec.start()
    }

    /**
     * Stops and then frees the codec; a released MediaCodec cannot be started again, so the
     * wrapper is finished after this.
     */
    fun release() {
        mediaCodec.stop();
        mediaCodec.release();
    }

    /**
     * MediaCodec allows an input surface only between configure and start, so call this after a
     * factory method and before start().
     */
    fun getInputSurface(): Surface {
        return mediaCodec.createInputSurface();
    }

    companion object CodecFactory {
        const val TAG = "CodecContext";

        @Throws(IOException::class)
        fun createDecoder(mime: String, format: MediaFormat, callback: MediaCodec.Callback): CodecWrapper {
            val wrapper = CodecWrapper()
            val decoder = MediaCodec.createDecoderByType(mime)
            // Setting the callback before configure puts the codec in asynchronous mode, so
            // buffers and errors arrive through the callback.
            decoder.setCallback(callback);
            decoder.configure(format, null, null, 0)
            wrapper.mediaCodec = decoder;
            return wrapper;
        }

        @Throws(IOException::class)
        fun createEncoder(mime: String, format: MediaFormat, callback: MediaCodec.Callback): CodecWrapper {
            val wrapper = CodecWrapper()
            val encoder = MediaCodec.createEncoderByType(mime)
            encoder.setCallback(callback)
            // The encode flag makes configure treat format as the encoder's output format.
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
            wrapper.mediaCodec = encoder
            return wrapper;
        }

        @Throws(IOException::class)
        fun createEncoderFromFormat(name: String, format: MediaFormat, callback: MediaCodec.Callback): CodecWrapper {
            val wrapper = CodecWrapper()
            // The !! throws NullPointerException if format has no MIME key.
            val mime = format.getString(MediaFormat.KEY_MIME)!!
            // An empty name takes the device's default encoder for the MIME type.
            val encoder = if (name.isEmpty()) MediaCodec.createEncoderByType(mime) else MediaCodec.createByCodecName(name)
            encoder.setCallback(callback)
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
            wrapper.mediaCodec = encoder
            return wrapper;
        }
    }

    /**
     * Gives empty overrides of all four abstract callbacks, so a subclass overrides only the
     * events it needs; codec errors are dropped unless onError is overridden.
     */
    abstract class CodecCallback : MediaCodec.Callback() {
        override fun onError(codec: MediaCodec, e: MediaCodec.CodecException) {
        }

        override fun onInputBufferAvailable(codec: MediaCodec, index: Int) {
        }

        override fun onOutputBufferAvailable(codec: MediaCodec, index: Int, info: MediaCodec.BufferInfo) {
        }

        override fun onOutputFormatChanged(codec: MediaCodec, format: MediaFormat) {
        }
    }
}
