/*
 * Wraps a hardware AVC encoder that takes its input from a Surface and runs all codec work on its
 * own HandlerThread. start() creates the thread and posts a start message that creates, configures
 * and starts the codec. Each onFrame call posts a frame message that drains whatever encoded
 * output is ready and hands it to the callback. stop() posts a stop message that signals end of
 * input, drains to end of stream and releases the codec, then quits the looper safely so queued
 * messages still run. Every EncoderCallback method is invoked on the encoder thread.
 */
package jaldalix.optional.screenrecord;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Surface;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;

@SuppressLint("NewApi")
public class HwVideoEncoder {

    public static final int TYPE_VIDEO = 0;
    private static final String TAG = "HWVideoEncoder";
    private static final int MSG_START = 1;
    private static final int MSG_FRAME = 2;
    private static final int MSG_STOP = 3;
    /**
     * Timeout in microseconds, so each dequeue waits at most 1 ms for output.
     */
    private static final int DEQUEUE_TIMEOUT_US = 1000;
    /**
     * Volatile because it is created and released on the encoder thread, while isStarted and
     * createInputSurface read it from other threads.
     */
    private volatile MediaCodec mediaCodec;
    /**
     * Reused for every dequeue on the encoder thread; the instance passed to onEncodedBuffer is
     * overwritten on the next loop pass, so consumers must copy anything they keep.
     */
    private MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    private volatile HandlerThread handlerThread;
    private EncoderHandler handler;

    public interface EncoderCallback {
        void onOutputFormatChanged(HwVideoEncoder encoder, final MediaFormat newFormat);

        void onEncoderStarted(HwVideoEncoder encoder, int code);

        void onEncoderReleased(HwVideoEncoder encoder);

        void onEncoderConfigured(HwVideoEncoder encoder);

        void onEncodedBuffer(HwVideoEncoder encoder, ByteBuffer encodedData, MediaCodec.BufferInfo info);
    }

    private volatile EncoderCallback listener;
    /**
     * frameCount and lastPtsNs are written by the thread calling onFrame and feed
     * calculateAverageFps; outputCount is written only on the encoder thread.
     */
    private long frameCount;
    private long outputCount;
    private long lastPtsNs;

    private VideoEncoderConfig videoConfig;

    private static final String MIME_AVC = "video/avc";

    /**
     * Frame messages posted but not yet handled, used only for logging; a new instance is made on
     * each start.
     */
    private volatile AtomicInteger pendingFrameCount;

    /**
     * Set once end of input was signalled; the drain then waits for the codec's end of stream.
     */
    private boolean endOfStream;

    public HwVideoEncoder(VideoEncoderConfig config, EncoderCallback listener) {
        this.listener = listener;
        setVideoConfig(config);
    }

    /**
     * Needs a prior start(); otherwise the frame is dropped and reported with its timestamp
     * converted from nanoseconds to microseconds.
     */
    public void onFrame(long ptsNs) {
        EncoderHandler handler = this.handler;
        if (handlerThread == null || handler == null) {
            ByteRecLogger.w(TAG, "Encoder is not start");
            RecorderMonitor.getInstance().reportEncodeError(ptsNs / 1000, TYPE_VIDEO, 2400, null);
            return;
        }
        // The message carries no data; each one only triggers a non-blocking drain of output the
        // surface has already produced.
        Message.obtain(handler, MSG_FRAME).sendToTarget();
        frameCount++;
        lastPtsNs = ptsNs;
        pendingFrameCount.incrementAndGet();
        if (ByteRecLogger.enable()) {
            ByteRecLogger.d(TAG, "onFrame, uhcount = " + pendingFrameCount +
                    " send pts(ns): " + ptsNs + ", count:"+frameCount);
        }
    }

    public VideoEncoderConfig getVideoConfig() {
        return videoConfig;
    }


    protected MediaFormat createMediaFormat() {
        MediaFormat mediaFormat = MediaFormat.createVideoFormat(MIME_AVC, videoConfig.getWidth(), videoConfig.getHeight());

        // The surface color format tells the codec its input arrives through an input Surface
        // rather than through queued buffers.
        mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, videoConfig.getBitRate());
        mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, videoConfig.getFrameRate());
        // MediaFormat reads this key as seconds between sync frames.
        mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, videoConfig.getFrameInterval()); // sync-frame
        ByteRecLogger.i(TAG, "createMediaFormat:" + mediaFormat);
        return mediaFormat;
    }

    /**
     * True sends end of input on the surface, then drains until the codec marks end of stream.
     * False only drains output that is already available.
     */
    protected void signalEndOfStream(boolean isEOS) {
        if (isEOS) {
            try {
                    mediaCodec.signalEndOfInputStream();
                    ByteRecLogger.d(TAG, "signalEOF");
            } catch (Exception e) {
                ByteRecLogger.e(TAG, "drainEncoderData Encoder.signalEndOfInputStream err:" + e.getMessage());
                // On failure endOfStream stays false and no drain is attempted, so the codec is
                // released without waiting for end of stream.
                RecorderMonitor.getInstance().reportStreamError(-1, TYPE_VIDEO, 2700, null);
                return;
            }
            endOfStream = true;
        }
        drainEncoderData();
    }

    /**
     * Loops until the codec has no output within the timeout (while end of input is not yet
     * signalled) or marks end of stream. Every dequeued index is returned with
     * releaseOutputBuffer, whether or not it was forwarded.
     */
    protected void drainEncoderData() {
        while (true) {
            int encoderStatus = 0;
            // Cleared first so a failure report below does not carry the previous buffer's
            // timestamp.
            bufferInfo.set(0, 0, 0, 0);
            try {
                encoderStatus = mediaCodec.dequeueOutputBuffer(bufferInfo, DEQUEUE_TIMEOUT_US);
            } catch (Exception e) {
                e.printStackTrace();
                ByteRecLogger.e(TAG, "Encoder.dequeueOutputBuffer err:" + e.getMessage());
                RecorderMonitor.getInstance().reportEncodeError(bufferInfo.presentationTimeUs, TYPE_VIDEO, 2710, e.getMessage());
                return;
            }

            if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (ByteRecLogger.enable()) {
                    ByteRecLogger.d(TAG, "drainEncoderData no output available");
                }
                // After end of input, an empty dequeue is not a reason to stop; the loop keeps
                // polling in 1 ms steps until the end-of-stream buffer arrives.
                if (!endOfStream) {
                    return;
                }
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                try {
                    MediaFormat newFormat = mediaCodec.getOutputFormat();
                    ByteRecLogger.d(TAG, "drainEncoderData Output Format changed with mediaFormat:" + mediaCodec.getOutputFormat());
                    if (listener != null) {
                        listener.onOutputFormatChanged(this, newFormat);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ByteRecLogger.e(TAG, "drainEncoderData Encoder.getOutputFormat err" + e.getMessage());
                }
            } else if (encoderStatus < 0) {
                ByteRecLogger.i(TAG, "drainEncoderData unexpected result from encoder.dequeueOutputBuffer: " + encoderStatus);
                // let's ignore it
            } else {
                ByteBuffer encodedData = null;
                try {
                    encodedData = mediaCodec.getOutputBuffer(encoderStatus);
                } catch (Exception e) {
                    e.printStackTrace();
                    ByteRecLogger.e(TAG, "drainEncoderData Encoder.getOutputBuffer err:" + e.getMessage());
                    RecorderMonitor.getInstance().reportEncodeError(bufferInfo.presentationTimeUs, TYPE_VIDEO, 2720, null);
                }
                if (encodedData == null) {
                    ByteRecLogger.reportUnhandled(TAG, new RuntimeException("encoderOutputBuffer " + encoderStatus +
                            " was null"));
                    return;
                }
                // Codec config data (for AVC the parameter sets) is not forwarded as a sample;
                // zeroing the size skips the callback below, and the same data also appears in the
                // format given to onOutputFormatChanged.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    ByteRecLogger.d(TAG, "drainEncoderData ignoring BUFFER_FLAG_CODEC_CONFIG");
                    bufferInfo.size = 0;
                }
                // Buffers with no payload, for example an empty end-of-stream buffer, are released
                // without reaching the callback.
                if (bufferInfo.size != 0) {
                    // limit the buffer to the encoded data described by bufferInfo
                    ((Buffer) encodedData).position(bufferInfo.offset);
                    ((Buffer) encodedData).limit(bufferInfo.offset + bufferInfo.size);
                    if (listener != null) {
                        listener.onEncodedBuffer(this, encodedData, bufferInfo);
                    } else {
                        ByteRecLogger.e(TAG, "comsumer listener null!");
                        RecorderMonitor.getInstance().reportEncodeError(bufferInfo.presentationTimeUs, TYPE_VIDEO, 2730, null);
                    }
                    // The first forwarded buffer is always logged, even when debug logging is off.
                    if (ByteRecLogger.enable() || outputCount == 0) {
                        ByteRecLogger.d(TAG, "drainEncoderData consumer end with BufferInfo: offset=" + bufferInfo.offset + ", size=" + bufferInfo.size + ", pts(us)=" + bufferInfo.presentationTimeUs + ", count=" + outputCount);
                    }
                    outputCount++;
                }
                try {
                    mediaCodec.releaseOutputBuffer(encoderStatus, false);
                } catch (Exception e) {
                    e.printStackTrace();
                    ByteRecLogger.e(TAG, "Encoder.releaseOutputBuffer err:" + e.getMessage());
                    RecorderMonitor.getInstance().reportEncodeError(bufferInfo.presentationTimeUs, TYPE_VIDEO, 2740, e.getMessage());
                }
                // End of stream is checked only after the buffer has been released back to the
                // codec.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    break;
                }
            }
        }
        ByteRecLogger.d(TAG, "drainEncoderData reached end of stream");
    }

    /**
     * MediaCodec allows this only after configure and before start; here that window is the
     * onEncoderConfigured callback on the encoder thread.
     */
    public Surface createInputSurface() {
        return mediaCodec.createInputSurface();
    }

    public void setVideoConfig(VideoEncoderConfig config) {
        videoConfig = config;
        ByteRecLogger.i(TAG, "setVideoConfig:" + config);
    }

    public final void start() {
        if (ByteRecLogger.enable()) {
            ByteRecLogger.d(TAG, "start()");
        }
        // A second start while the thread exists is ignored.
        if (handlerThread != null) {
            ByteRecLogger.w(TAG, "Encoder has been started!");
            return;
        }
        reset();
        pendingFrameCount = new AtomicInteger(0);
        handlerThread = new HandlerThread("HWVideoEncoder");
        handlerThread.start();
        handler = new EncoderHandler(handlerThread.getLooper(), this);
        // The start message is queued before any frame message can be, since handler is assigned
        // just above it.
        handler.sendEmptyMessage(MSG_START);
    }

    private void reset() {
        endOfStream = false;
        frameCount = 0;
        outputCount = 0;
        lastPtsNs = 0;
    }

    /**
     * Returns the average frame rate of this run, or 0 when the encoder was never started.
     */
    public final synchronized int stop() {
        if (handlerThread == null) {
            ByteRecLogger.w(TAG, "Encoder is not start");
            return 0;
        }
        handler.sendEmptyMessage(MSG_STOP);
        // quitSafely lets messages already queued, including the stop message behind any pending
        // frames, finish before the looper exits.
        handlerThread.quitSafely();
        // Clearing these makes later onFrame calls report an error, and lets start() run again.
        handlerThread = null;
        handler = null;
        int fps = calculateAverageFps();
        ByteRecLogger.i(TAG, "Average fps = " + fps);
        return fps;
    }

    /**
     * True from codec creation on the encoder thread until its release, not from the call to
     * start().
     */
    public final boolean isStarted() {
        return mediaCodec != null;
    }

    /**
     * Passes the init result to onEncoderStarted; the return value is 0 in every case.
     */
    protected int startEncoder() {
        ByteRecLogger.d(TAG, "startEncoder.");
        int ret = initEncoder();
        if (listener != null) {
            listener.onEncoderStarted(this, ret);
        }
        return 0;
    }
    /**
     * Codes: 0 success, 11000 codec already exists, 11010 creation failed, 11020 configure or the
     * configured callback threw, 11030 codec start failed.
     */
    private int initEncoder() {
        if(mediaCodec != null) {
            ByteRecLogger.e(TAG, "Encoder has been started!");
            return 11000;
        }
        MediaFormat mediaFormat = createMediaFormat();
        String mime = mediaFormat.getString(MediaFormat.KEY_MIME);
        // An empty MIME type is only reported; creation is still attempted and its failure returns
        // 11010.
        if (TextUtils.isEmpty(mime)) {
            ByteRecLogger.reportUnhandled(TAG, new IllegalStateException("Mine type must not empty!"));
        }
        try {
            ByteRecLogger.d(TAG, "before createEncoderByType");
            mediaCodec = MediaCodec.createEncoderByType(mime);
            ByteRecLogger.d(TAG, "after createEncoderByType");
        } catch (Exception e) {
            e.printStackTrace();
            ByteRecLogger.e(TAG, "Mediacodec createEncoderByType err.");
            return 11010;
        }
        try {
            // No surface is passed, since input comes from createInputSurface; an exception thrown
            // by onEncoderConfigured is caught here and also yields 11020.
            mediaCodec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            if (listener != null) {
                listener.onEncoderConfigured(this);
            }
            ByteRecLogger.d(TAG, "configure() called:"+mediaCodec.getCodecInfo().getName() +", mediaFormat:"+mediaCodec.getOutputFormat());
        } catch (Exception e) {
            e.printStackTrace();
            ByteRecLogger.e(TAG, "Mediacodec configure err.");
            return 11020;
        }

        try {
            mediaCodec.start();
            ByteRecLogger.d(TAG, "startEncoder() called: mEncoder.start end");
        } catch (Exception e) {
            e.printStackTrace();
            ByteRecLogger.e(TAG, " encoder start err:"+e.getMessage());
            return 11030;
        }
        return 0;
    }

    private void handleFrame() {
        int count = pendingFrameCount.decrementAndGet();
        if (ByteRecLogger.enable()) {
            ByteRecLogger.d(TAG, "handleFrame frame message count = " + count);
        }
        // Passing false drains only the output that is ready; this call does not end the stream.
        signalEndOfStream(false);
    }

    private void releaseEncoder() {
        ByteRecLogger.d(TAG, "Encoder release");
        // If codec creation failed, the null codec throws inside signalEndOfStream, where it is
        // reported and the drain skipped.
        signalEndOfStream(true);
        if (mediaCodec != null) {
            try {
                mediaCodec.stop();
            } catch (Exception e) {
                e.printStackTrace();
                ByteRecLogger.e(TAG, "Encoder.stop err:" + e.getMessage());
            } finally {
                // Placed in finally so the codec is released even when stop throws.
                mediaCodec.release();
            }
            mediaCodec = null;
        }
        if (listener != null) {
            // Called even when no codec existed, so the consumer always learns that the stop
            // message was handled.
            listener.onEncoderReleased(this);
        }
    }

    /**
     * Holds the encoder weakly; if the encoder has been collected, queued messages are dropped
     * instead of keeping it alive.
     */
    private static class EncoderHandler extends Handler {

        private WeakReference<HwVideoEncoder> encoderRef;

        private EncoderHandler(Looper looper, HwVideoEncoder encoder) {
            super(looper);
            encoderRef = new WeakReference<>(encoder);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case MSG_START:
                    if(encoderRef.get() != null)
                        encoderRef.get().startEncoder();
                    break;
                case MSG_FRAME:
                    if (ByteRecLogger.enable()) {
                        ByteRecLogger.d(TAG, "handleMsg MSG_FRAME");
                    }
                    if (encoderRef.get() != null) {
                        encoderRef.get().handleFrame();
                    }
                    break;
                case MSG_STOP:
                    if (encoderRef.get() != null) {
                        encoderRef.get().releaseEncoder();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Frames divided by the last timestamp in seconds, so it assumes timestamps start near zero;
     * 300 frames with lastPtsNs of 10,000,000,000 give 300 * 1e9 / 1e10 = 30, and 299 frames
     * truncate to 29.
     */
    private int calculateAverageFps() {
        // frameCount is a long, so the product is computed in long arithmetic; no frames or a
        // non-positive timestamp give 0.
        return ((lastPtsNs > 0 && frameCount != 0) ? (int) (frameCount * 1000 * 1000 * 1000 / lastPtsNs) : 0);
    }
}
