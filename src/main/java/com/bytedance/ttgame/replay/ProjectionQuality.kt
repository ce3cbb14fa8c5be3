/*
 * Computes three encoder sizes from the display metrics and hands out AVC formats for them.
 * setQuality must run first; until then every getter returns null. Each later call recomputes all
 * three sizes from the current metrics. The default can be the very same object as low or high.
 */
package com.bytedance.ttgame.replay

import android.app.Application
import android.media.MediaCodecInfo
import android.media.MediaFormat

/**
 * The three video qualities of a MediaProjection recording, sized from the screen: high is the
 * screen (longer side at most 1280), default three quarters of it, low half of it.
 */
object ProjectionQuality {

    class Quality(private val width: Int, private val height: Int, private val bitRate: Int) {
        fun getWidth(): Int = width

        fun getHeight(): Int = height

        fun getMediaFormat(): MediaFormat {
            val format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height)
            // The encoder takes its input from a Surface, not from buffers; it runs at 30 frames
            // per second and requests a key frame every second.
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface)
            format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate)
            format.setInteger(MediaFormat.KEY_FRAME_RATE, 30)
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1)
            return format
        }
    }

    private var low: Quality? = null
    private var high: Quality? = null
    private var default: Quality? = null

    /**
     * quality is the chosen level (0 low, 1 medium, 2 high): the default quality takes that size.
     */
    fun setQuality(app: Application, quality: Int) {
        val metrics = app.resources.displayMetrics
        val longer = maxOf(metrics.widthPixels, metrics.heightPixels)
        // Example: a 1080x2400 screen has longer = 2400 and scale = 1280/2400, so w = 576 and h =
        // 1280. That makes high 576x1280, low 288x640 and medium 432x960.
        val scale = if (longer > 1280) 1280f / longer else 1f
        val w = metrics.widthPixels * scale
        val h = metrics.heightPixels * scale
        low = create(w * 0.5f, h * 0.5f)
        high = create(w, h)
        default = when (quality) {
            0 -> low
            2 -> high
            else -> create(w * 0.75f, h * 0.75f)
        }
    }

    private fun create(w: Float, h: Float): Quality {
        // Each side is rounded down to a multiple of 16 and never drops below 16. The bit rate is
        // width*height*4, so 576x1280 gives 2,949,120.
        val width = ReplayReporter.logger.roundDownToMultiple(w.toInt(), 16).coerceAtLeast(16)
        val height = ReplayReporter.logger.roundDownToMultiple(h.toInt(), 16).coerceAtLeast(16)
        return Quality(width, height, width * height * 4)
    }

    fun getLowQuality(): Quality? = low

    fun getHighQuality(): Quality? = high

    fun getDefaultQuality(): Quality? = default
}
