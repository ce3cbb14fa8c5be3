/*
 * Encodes raw PCM audio into AAC with MediaCodec on a dedicated HandlerThread and hands each
 * compressed buffer to an EncoderListener. Callers invoke start(), then pushAudioData or sendFrame
 * for each chunk, then stop(). Each step posts a message, so codec creation, frame encoding and
 * release run in posting order on the encoder thread. The one exception is stop() when that thread
 * is not alive: it then releases on the caller's thread. Incoming bytes are copied into pooled
 * AudioFrame objects. For each frame the encoder first retries frames that earlier found no free
 * codec input buffer, then feeds the new frame, then drains the output that is ready. The state
 * value, the frame counters and the pool are shared between the calling thread and the encoder
 * thread.
 */
package jaldalix.optional.screenrecord;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An instance can be started again once release has set the state back to idle. The encoder thread
 * created on the first start is kept and reused.
 */
public class AudioEncoder {
    /**
     * Number of consecutive failed input-buffer dequeues that triggers one monitor event.
     */
    public static final int INPUT_UNAVAILABLE_LIMIT = 10;
    private static final String TAG = "AudioEncoder";
    private static final String MIME_TYPE = "audio/mp4a-latm";
    /**
     * Lifecycle values for mState. start() only proceeds from STATE_IDLE, so it refuses to start
     * again from STARTING, RUNNING, ERROR or STOPPING until a release sets IDLE.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_STARTING = 1;
    private static final int STATE_RUNNING = 2;
    private static final int STATE_ERROR = 3;
    private static final int STATE_STOPPING = 4;
    /**
     * Message codes handled by EncoderHandler on the encoder thread.
     */
    private static final int MSG_START = 1;
    private static final int MSG_FRAME = 2;
    private static final int MSG_STOP = 3;
    /**
     * Timeout for dequeueInputBuffer and dequeueOutputBuffer. MediaCodec reads it in microseconds,
     * so each wait lasts at most one millisecond.
     */
    private static final int DEQUEUE_TIMEOUT = 1000;

    /**
     * Volatile because caller threads read it through getCodec while the encoder thread creates
     * and clears it.
     */
    private volatile MediaCodec codec;
    @NonNull
    private AudioEncoderConfig config;
    @Nullable
    private volatile HandlerThread encoderThread;
    @Nullable
    private EncoderHandler handler;
    @Nullable
    private volatile EncoderListener listener;

    protected String traceTotalName;
    private String traceConsumeName;

    /**
     * Written both from the caller thread (start, stop) and from the encoder thread (startCodec,
     * releaseEncoder).
     */
    private volatile int mState = STATE_IDLE;

    /**
     * Reused for every output dequeue; drainEncoderData resets it before each call.
     */
    private MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

    /**
     * Counts MSG_FRAME messages posted by sendFrame that handleFrame has not yet taken; it is read
     * only for logging.
     */
    private volatile AtomicInteger pendingFrameCount = new AtomicInteger(0);
    /**
     * Incremented once per drainEncoderData call, not once per output buffer.
     */
    private volatile AtomicInteger outputFrameCount = new AtomicInteger(0);
    // 等待池的数量
    private AtomicInteger poolFrameCount = new AtomicInteger();
    /**
     * Consecutive failed input dequeues; zeroed on every successful dequeue and in reset.
     */
    private int inputUnavailableCount;
    // built-in pool holding audioFrame objects
    private Queue<AudioFrame> framePool;
    /**
     * Frames that found no free codec input buffer, kept in arrival order. flushPendingFrames
     * feeds from the head before any newer frame, so the codec receives frames in the order they
     * arrived.
     */
    private Queue<AudioFrame> pendingFrames = new ConcurrentLinkedQueue<>();
    // 连续未消费记录
    private int unconsumedFrameCount = 0;
    /**
     * Scratch copy of the latest frame's bytes. It is reallocated only when the frame length
     * changes and is dropped on release.
     */
    private byte[] mData;

    /**
     * Capacity of pendingFrames; start() overwrites it from settings.
     */
    private int maxPendingFrames = 10;
    /**
     * Counts overflows in queuePendingFrame; its remainder against dropInterval decides which
     * frame is dropped.
     */
    private int skipCounter = 0;
    /**
     * Every dropInterval-th overflow evicts the oldest pending frame instead of discarding the new
     * one. start() reads the value from settings and falls back to 2 when the setting is not
     * positive.
     */
    private int dropInterval = 2;
    /**
     * Largest pendingFrames size seen since start; it is sent as a monitor event on release.
     */
    private int maxPendingSize = 0;
    /**
     * Timestamp of the last frame fed, used only to log out-of-order pts; reset() sets it to 0.
     */
    long lastPtsUs = -1;

    /**
     * The listener may be null; every callback site checks it before calling.
     */
    public AudioEncoder(AudioEncoderConfig config, EncoderListener listener) {
        this.listener = listener;
        this.config = config;
    }

    @NonNull
    public AudioEncoderConfig getConfig() {
        return this.config;
    }

    /**
     * Sends the peak pending-queue size as a monitor event; a JSON error just skips the report.
     */
    private void reportMaxBufferUsed(int usedSize) {
        try {
            JSONObject param = new JSONObject();
            param.put("used_buffer_size", usedSize);
            MonitorLog.monitorEvent("grecorder_max_audio_buffer_used_size", null, param, null);
        } catch (JSONException e) {
        }
    }

    /**
     * Integer division truncates: 1_500_999 ns becomes 1500 us.
     */
    protected long getFramePtsUs(AudioFrame frame) {
        return frame.ptsNs / 1_000;
    }

    /**
     * Returns a shared array that the next call may overwrite, which works because feedInputBuffer
     * copies it into the codec buffer at once. Equal lengths reuse the array: frames of 4096, 4096
     * and 2048 bytes allocate only twice.
     */
    protected byte[] copyFrameData(@NonNull AudioFrame frame) {
        if (mData == null || mData.length != frame.length) {
            mData = new byte[frame.length];
        }
        System.arraycopy(frame.data, 0, mData, 0, frame.length);
        return mData;
    }

    /**
     * return false if any exception during feed data.
     */
    protected boolean feedFrame(boolean EOS, @Nullable AudioFrame frame) {
        // Pending frames go first so the codec sees arrival order. The new frame is offered only
        // if the queue emptied; otherwise it joins the queue behind them. With EOS the
        // end-of-stream buffer is offered even when frames remain pending, and those are cleared
        // on release. Returns true only when the queue emptied and the current offer succeeded.
        boolean pendingFeedSucc = flushPendingFrames(EOS);

        boolean curFeedSuc = false;
        if (pendingFeedSucc || EOS) {
            curFeedSuc = offerFrame(EOS, frame);
        } else {
            queuePendingFrame(frame); // queue current frame
        }
        return pendingFeedSucc && curFeedSuc;
    }

    /**
     * On success the frame's bytes are already inside the codec, so the object goes back to the
     * pool and the in-flight count drops. On failure the frame is kept for a later retry. A null
     * frame, as in the EOS call, is neither pooled nor queued.
     */
    private boolean offerFrame(boolean EOS, @Nullable AudioFrame frame) {
        boolean ret = feedInputBuffer(EOS, frame);
        if (ret) {
            if (framePool != null && frame != null) {
                framePool.offer(frame);
                poolFrameCount.decrementAndGet();
            }
        } else {
            if (frame != null) {
                queuePendingFrame(frame);
            }
        }
        return ret;
    }

    /**
     * Runs on the encoder thread in response to MSG_START. The listener receives the same code, so
     * a nonzero value tells it which codec step failed.
     */
    protected int startCodec() {
        int ret = startEncoder();
        // The result goes to the listener; 0 means the codec is running, and any other value is
        // the failure code from startEncoder.
        mState = ret == 0 ? STATE_RUNNING : STATE_ERROR;
        if (listener != null) {
            listener.onEncoderStarted(this, ret);
        }
        return ret;
    }

    /**
     * queue pending frame, if cache count reaches limit, drop 1
     */
    private void queuePendingFrame(AudioFrame frame) {
        // Below capacity the frame is simply appended.
        if (pendingFrames.size() < maxPendingFrames) {
            pendingFrames.offer(frame);
        } else {
            // At capacity with dropInterval 2, the first overflow discards the incoming frame. The
            // second evicts the head and appends the incoming frame, the third discards again, and
            // so on. Either way one frame leaves the in-flight count.
            skipCounter++;
            if (skipCounter % dropInterval == 0) {
                logUnconsumedFrames();
                AudioFrame head = pendingFrames.poll();
                if (framePool != null && head != null) {
                    framePool.offer(head);
                }
                poolFrameCount.decrementAndGet();
                // 丢头入尾
                pendingFrames.offer(frame);
            } else {
                if (framePool != null && frame != null) {
                    framePool.offer(frame);
                }
                poolFrameCount.decrementAndGet();
            }
        }

        // Peak tracking for the monitor report in releaseEncoder.
        if (maxPendingSize < pendingFrames.size()) {
            maxPendingSize = pendingFrames.size();
        }
    }

    /**
     * Feeds frames from the head and removes each only after the codec accepted it. It stops at
     * the first refusal, so the rest keep their order for the next call. Returns true when nothing
     * is left pending.
     */
    private boolean flushPendingFrames(boolean EOS) {
        while (pendingFrames.size() > 0) {
            AudioFrame frame = pendingFrames.peek();
            boolean ret = feedInputBuffer(false, frame);
            if (!ret) {
                break;
            } else {
                pendingFrames.poll();
                if (framePool != null) {
                    framePool.offer(frame);
                }
                poolFrameCount.decrementAndGet();
            }
        }
        return pendingFrames.size() == 0;
    }

    /**
     * Counts evictions and emits one debug line per ten, so a long overflow does not flood the
     * log.
     */
    private void logUnconsumedFrames() {
        unconsumedFrameCount++;
        // 不要一直打印
        if (unconsumedFrameCount % 10 == 0) {
            unconsumedFrameCount = 0;
            if (ByteRecLogger.enable()) {
                ByteRecLogger.d(TAG, "logUnConsumeFrameEach10Time");
            }
        }
    }


    /**
     * Takes effect at the next startEncoder, because createMediaFormat reads config only when the
     * codec is built.
     */
    public void setAudioConfig(AudioEncoderConfig config) {
        ByteRecLogger.d(TAG, "setAudioConfig:" + config);
        this.config = config;
    }

    /**
     * Returns null before the codec is created and after release.
     */
    @Nullable
    public MediaCodec getCodec() {
        return this.codec;
    }

    /**
     * Returns at once unless the state is IDLE. Otherwise it resets counters and the pending
     * queue, creates the encoder thread and handler on first use, and posts MSG_START so
     * startCodec runs on that thread. start() marks the state STARTING; startCodec records RUNNING
     * or ERROR when it runs.
     */
    @CallSuper
    public final void start() {
        ByteRecLogger.d(TAG, "start()");
        if (mState > STATE_IDLE) {
            ByteRecLogger.w(TAG, "Encoder has been started, state:" + mState);
            return;
        }
        // Leaves framePool untouched; only releaseEncoder clears it.
        this.reset();

        // The thread is not quit or nulled anywhere here, so later start calls reuse it and its
        // handler.
        if (encoderThread == null) {
            encoderThread = new HandlerThread("AudioEncoder");
            encoderThread.start();
            handler = new EncoderHandler(encoderThread.getLooper(), this);
        }
        handler.sendEmptyMessage(MSG_START);
        // Settings are read on each start, so a change applies to the next recording.
        SettingsHolder settings = SettingsManager.getInstance().getSettings();
        maxPendingFrames = settings.getAudioInputBufferLimit();
        dropInterval = settings.getUnConsumeAudioFrameSampleCount() > 0 ? settings.getUnConsumeAudioFrameSampleCount() : 2;
        maxPendingSize = 0;
        mState = STATE_STARTING;
    }

    /**
     * Runs only from start() while IDLE, on the caller thread, before MSG_START is posted.
     */
    private void reset() {
        lastPtsUs = 0;
        inputUnavailableCount = 0;
        skipCounter = 0;
        unconsumedFrameCount = 0;
        outputFrameCount.set(0);
        pendingFrameCount.set(0);
        poolFrameCount.set(0);
        pendingFrames.clear();
        mState = STATE_IDLE;
    }

    /**
     * Synchronized with sendFrame, so once STOPPING is set no further MSG_FRAME is posted.
     * MSG_STOP joins the same queue behind frames already sent, so those frames are encoded before
     * the end-of-stream and the release.
     */
    @CallSuper
    public final synchronized void stop() {
        if (mState == STATE_IDLE) {
            ByteRecLogger.w(TAG, "Encoder is not start");
            return;
        }
        if (mState == STATE_STOPPING) {
            ByteRecLogger.w(TAG, "Alread call stop");
            return;
        }
        if (encoderThread != null && encoderThread.isAlive()) {
            mState = STATE_STOPPING;
            handler.sendEmptyMessage(MSG_STOP);
        } else {
            releaseEncoder();
        }
    }

    /**
     * True in every state except IDLE, including ERROR and STOPPING.
     */
    @CallSuper
    public final boolean isRunning() {
        return mState != STATE_IDLE;
    }


    /**
     * 提供一个内存池，来监控并复用buff
     */
    public void pushAudioData(int channels, @NonNull byte[] input, int length, int bitsPerSample, long ptsNs) {
        // Read once: a release on the encoder thread may clear the field meanwhile.
        Queue<AudioFrame> pool = framePool;
        // Copies the caller's bytes into a pooled frame, so the caller may reuse its array at
        // once. The pool is created lazily here and discarded on release.
        if (pool == null) {
            framePool = pool = new ConcurrentLinkedQueue<>();
        }
        // poolFrameCount counts frames handed out here that are not yet back in the pool or
        // dropped. At 50 in flight, new data is discarded and reported.
        if (poolFrameCount.get() >= 50) {
            ByteRecLogger.e(TAG, "Pool reach limit,ignore this audio frame.");
            RecorderMonitor.getInstance().reportFrameInfoThrottled(ptsNs / 1_000, 1, 22300, null);
            return;
        }
        poolFrameCount.incrementAndGet();

        // An empty pool yields a new frame sized to this chunk; otherwise a used frame is
        // recycled.
        AudioFrame frame = pool.poll();
        if (frame == null) {
            frame = new AudioFrame(length);
        }

        // 当数据长度大于frame对象的maxSize时，重新申请一个对象
        if (input.length > frame.maxSize) {
            // A recycled frame too small for the input is not returned to the pool; a new one
            // sized to input.length replaces it.
            ByteRecLogger.w(TAG, "Length not match, object from pool = " + frame.maxSize + ", data length = " + input.length);
            frame = new AudioFrame(input.length);
        }

        // Only length bytes are copied, and frame.length records that count, so later steps ignore
        // the rest of a larger frame's array.
        System.arraycopy(input, 0, frame.data, 0, length);
        frame.length = length;
        frame.ptsNs = ptsNs;
        this.sendFrame(ptsNs, frame);
    }

    /**
     * Posts the frame to the encoder thread. A frame sent before start, after release or while
     * stopping is dropped and a monitor report is sent. Synchronization with stop keeps the state
     * check and the post from interleaving with the switch to STOPPING.
     */
    public final synchronized void sendFrame(long ptsNs, AudioFrame frame) {
        if (encoderThread == null || handler == null || mState == STATE_IDLE) {
            ByteRecLogger.w(TAG, "Encoder is not start");
            RecorderMonitor.getInstance().reportFrameInfoThrottled(ptsNs / 1_000, 1, 2400, null);
            return;
        }

        if (mState == STATE_STOPPING) {
            ByteRecLogger.w(TAG, "Encoder is stopping");
            RecorderMonitor.getInstance().reportFrameInfoThrottled(ptsNs / 1_000, 1, 2650, null);
            return;
        }

        // The Handler queue is first in, first out, so frames are encoded in the order of
        // sendFrame calls.
        Message.obtain(handler, MSG_FRAME, frame).sendToTarget();
        pendingFrameCount.incrementAndGet();
        if (ByteRecLogger.enable()) {
            ByteRecLogger.d(TAG, "onFrame send message, unhandlecount = "
                    + pendingFrameCount + " send pts(ns): " + ptsNs);
        }
    }

    //----------------编码相关定制-----------------------

    protected int startEncoder() {
        // Returns 0 on success or a code for the failing step: 22000 when a codec already exists,
        // 22010 for creation, 22020 for configure and 22030 for start.
        ByteRecLogger.d(TAG, "startEncoder.");
        if (codec != null) {
            ByteRecLogger.e(TAG, "Encoder has been started!");
            return 22000;
        }
        MediaFormat mediaFormat = createMediaFormat();
        // mimeType 为空时记录异常日志
        String mimeType = mediaFormat.getString(MediaFormat.KEY_MIME);
        // An empty mime type is only logged, and the method goes on to create the codec.
        if (TextUtils.isEmpty(mimeType)) {
            ByteRecLogger.logException(TAG, new IllegalStateException("Mine type must not empty!"));
        }

        // The trace names become BaseEncoder#encodeTotal-audio and
        // BaseEncoder#encodeConsume-audio, which TimeCostTool uses while logging is enabled.
        traceTotalName = "BaseEncoder#encodeTotal";
        traceConsumeName = "BaseEncoder#encodeConsume";
        traceTotalName += "-audio";
        traceConsumeName += "-audio";

        try {
            ByteRecLogger.d(TAG, "before createEncoderByType");
            codec = MediaCodec.createEncoderByType(mimeType);
            ByteRecLogger.d(TAG, "after createEncoderByType");
        } catch (Exception e) {
            e.printStackTrace();
            ByteRecLogger.e(TAG, "Mediacodec createEncoderByType err.");
            return 22010;
        }

        try {
            // Configured as an encoder with no surface and no crypto, so input arrives through
            // input buffers.
            codec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            ByteRecLogger.d(TAG, "configure() called:" + this.codec.getCodecInfo().getName() + ", mediaFormat:" + codec.getOutputFormat());
        } catch (Exception e) {
            e.printStackTrace();
            ByteRecLogger.e(TAG, "Mediacodec configure err.");
            return 22020;
        }

        try {
            codec.start();
            ByteRecLogger.d(TAG, "startEncoder() called: mEncoder.start end");
        } catch (Exception e) {
            e.printStackTrace();
            ByteRecLogger.e(TAG, " encoder start err:" + e.getMessage());
            return 22030;
        }
        return 0;
    }

    protected MediaFormat createMediaFormat() {
        MediaFormat mediaFormat = MediaFormat.createAudioFormat(MIME_TYPE, this.config.sampleRate, this.config.channelCount);
        mediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, config.profile);
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, config.bitRate);
        // Max input size is one second of audio at two bytes per sample: 44100 Hz with 2 channels
        // gives 44100 * 2 * 2 = 176400 bytes.
        mediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, config.sampleRate * config.channelCount * 2);
        if (ByteRecLogger.enable()) {
            ByteRecLogger.d(TAG, "format = " + mediaFormat);
        }
        return mediaFormat;
    }

    /**
     * Runs on the encoder thread for each MSG_FRAME.
     */
    private void handleFrame(AudioFrame frame) {
        int count = pendingFrameCount.decrementAndGet();
        if (ByteRecLogger.enable()) {
            ByteRecLogger.d(TAG, "handleFrame frame message count = " + count);
        }
        encodeFrame(false, frame);
    }

    /**
     * Runs for MSG_STOP. It tries the pending frames, queues end-of-stream and releases.
     * encodeFrame skips the drain step for EOS, so release follows directly.
     */
    private void stopEncoder() {
        ByteRecLogger.d(TAG, "stopEncoder");
        encodeFrame(true, null);
        releaseEncoder();
    }

    /**
     * Also reached from stop() on the caller's thread when the encoder thread is not alive.
     * release() sits in finally, so the codec is freed even if stop() throws.
     */
    private void releaseEncoder() {
        if (codec != null) {
            try {
                codec.stop();
            } catch (Exception e) {
                e.printStackTrace();
                ByteRecLogger.e(TAG, "Encoder.stop err:" + e.getMessage());
            } finally {
                codec.release();
            }
            // Cleared even when stop threw, so a later start can create a new codec.
            codec = null;
        }
        // Reports this run's peak pending size before the counters are cleared.
        reportMaxBufferUsed(maxPendingSize);

        // Frames still pooled or pending are discarded, and the next pushAudioData builds a new
        // pool.
        if (framePool != null) {
            framePool.clear();
            poolFrameCount.set(0);
            framePool = null;
        }
        pendingFrames.clear();
        mData = null;
        AudioTools.getInstance().release();
        // The state returns to IDLE so start() is accepted again. The listener is told last, after
        // all resources are dropped.
        mState = STATE_IDLE;
        if (listener != null) {
            listener.onEncoderReleased(this);
        }
    }

    /**
     * 循环编码  frame将被编码到mEncoder中，编码产生的data数据
     */
    protected void encodeFrame(boolean EOS, @Nullable AudioFrame frame) {
        // If the codec is missing, because start failed or the codec was already released, the
        // frame is dropped with a one-time report.
        if (codec == null) {
            ByteRecLogger.w(TAG, "onHandleFrame meet mEncoder == null!");
            RecorderMonitor.getInstance().reportFrameInfoOnce(0, 1, 2600, null);
            return;
        }
        if (ByteRecLogger.enable()) {
            TimeCostTool.begin(traceTotalName);
        }

        // step2: feed data fo encoder
        feedFrame(EOS, frame);

        // step3. drain encoded data
        if (!EOS) {
            // Draining after every data frame collects ready output after each input.
            drainEncoderData();
        }

        if (ByteRecLogger.enable()) {
            TimeCostTool.endOnce(traceTotalName);
        }
    }

    /**
     * 把frame传到编码器
     *
     * @return true: success, false: failed with full.
     */
    @SuppressLint("NewApi")
    protected boolean feedInputBuffer(boolean EOS, @Nullable AudioFrame frame) {
        // A data call without a frame fails at once.
        if (!EOS && frame == null) {
            if (ByteRecLogger.enable()) {
                ByteRecLogger.w(TAG, "inputBufferByMediaCodec frame == null.");
            }
            return false;
        }
        // The only EOS call, from stopEncoder, passes a null frame, so the end-of-stream buffer
        // carries pts 0.
        long ptsUs = 0;
        int length = 0; //IIMPROTANT ! ENSURE every buffer you put into encoder has been cleared !!!

        byte[] data = null;
        //对于Encoder的输入来说，null表示inputBuffer下文将signalEOF
        if (frame != null) {
            //fill inputBuffer and queue
            ptsUs = getFramePtsUs(frame);
            if (ByteRecLogger.enable()) {
                ByteRecLogger.d(TAG, "dequeueInputBuffer pts(us): " + ptsUs);
            }

            // Out-of-order timestamps are logged but still fed to the codec.
            if (lastPtsUs > ptsUs) {
                ByteRecLogger.e(TAG, "dequeueInputBuffer get err pts(us), last:" + lastPtsUs + " > cur:" + ptsUs);
            }
            lastPtsUs = ptsUs;

            // The copy is made before the codec check and the dequeue, so a refused frame is
            // copied again on its retry.
            data = copyFrameData(frame);
            if (data == null) {
                ByteRecLogger.e(TAG, "dequeueInputBuffer failed to extract data from frame object");
                return false;
            }
        }

        // Checked again because a release can clear the codec between frames.
        if (codec == null) {
            ByteRecLogger.w(TAG, "Encoder might be release!");
            RecorderMonitor.getInstance().reportFrameInfoOnce(ptsUs, 1, 2600, null);
            return false;
        }

        //dequeue input buffer line
        int index = -1;
        // Waits up to DEQUEUE_TIMEOUT. A negative index means no input buffer freed in time, and
        // the callers then keep the frame pending.
        try {
            //当没有编码器buf数据需要处理的时候，编码器会阻塞在这里
            index = codec.dequeueInputBuffer(DEQUEUE_TIMEOUT);
        } catch (Exception e) {
            e.printStackTrace();
            ByteRecLogger.e(TAG, " BaseEncoder dequeueInputBuffer err:" + e.getMessage());
            RecorderMonitor.getInstance().reportFrameInfoOnce(ptsUs, 1, 2610, null);
            return false;
        }

        if (index >= 0) {
            // reset last available count
            if (EOS) {
                try {
                    // An empty buffer flagged END_OF_STREAM tells the codec that no more input
                    // follows.
                    codec.queueInputBuffer(index, 0, 0, ptsUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    if (ByteRecLogger.enable()) {
                        ByteRecLogger.w(TAG, "inputBuffer signEOF");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ByteRecLogger.e(TAG, "dequeueInputBuffer queueInputBuffer err:" + e.getMessage());
                    RecorderMonitor.getInstance().reportFrameInfoOnce(ptsUs, 1, 2640, null);
                }
            } else {

                length = data.length;
                ByteBuffer inputBuffer;
                try {
                    inputBuffer = codec.getInputBuffer(index);
                    // clear() resets position and limit so put writes from offset 0. If the data
                    // exceeds the buffer's capacity, put throws, the catch reports it and the
                    // frame stays pending.
                    inputBuffer.clear();  //!!!

                    inputBuffer.put(data);

                } catch (Exception e) {
                    e.printStackTrace();
                    ByteRecLogger.e(TAG, "dequeueInputBuffer getInputBuffer err:" + e.getMessage() + ", index:" + index);
                    RecorderMonitor.getInstance().reportFrameInfoOnce(ptsUs, 1, 2630, null);
                    return false;
                }

                try {
                    codec.queueInputBuffer(index, 0, length, ptsUs, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                    ByteRecLogger.e(TAG, " encoder queueInputBuffer err:" + e.getMessage());
                    RecorderMonitor.getInstance().reportFrameInfoOnce(ptsUs, 1, 2620, null);
                    return false;
                }

                if (ByteRecLogger.enable()) {
                    ByteRecLogger.d(TAG, "encode: with index: " + index + ", length(byte):" + length + ", pts(us):" + ptsUs);
                }
            }

            // Any successful dequeue, for data or EOS, ends the streak of unavailable inputs.
            inputUnavailableCount = 0;
            return true;
        } else {
            if (ByteRecLogger.enable()) {
                ByteRecLogger.i(TAG, "input buffer not available");
            }

            inputUnavailableCount++;
            // Equality rather than >= means a streak of 10, 11, 12 and more failures reports
            // exactly once.
            if (inputUnavailableCount == INPUT_UNAVAILABLE_LIMIT) {
                reportInputUnavailable(INPUT_UNAVAILABLE_LIMIT, "audio");
            }
            return false;
        }
    }

    /**
     * Sends one monitor event with the stream type and the count; JSON errors are printed and
     * ignored.
     */
    private void reportInputUnavailable(int errCount, String type) {
        ByteRecLogger.i(TAG, type + " onInputBufferCountErrEvent errCount" + errCount);
        try {
            JSONObject param = new JSONObject();
            param.put("type", type);
            param.put("errCount", errCount);
            MonitorLog.monitorEvent("grecorder_err_input_no_available_many_time", param, null, null);
        } catch (Exception e) {
            //ignore exeception..
            e.printStackTrace();
        }
    }

    /**
     * 返回获取的Encoder的数据
     */
    protected void drainEncoderData() {
        // Pulls every output buffer that is ready and hands each to the listener, ending when the
        // codec has nothing within the timeout. On API 21 and below, buffers come from the array
        // returned by getOutputBuffers; newer releases fetch each buffer by index.
        ByteBuffer[] outputBuffers = null;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            try {
                outputBuffers = codec.getOutputBuffers();
            } catch (Exception e) {
                e.printStackTrace();
                ByteRecLogger.e(TAG, "drainEncoderData Encoder.signalEndOfInputStream err" + e.getMessage());
            }
        }
        while (true) {
            if (ByteRecLogger.enable()) {
                TimeCostTool.begin("audio dequeueOutputBuffer");
            }

            // Cleared so that a failed dequeue does not leave the previous buffer's pts in the
            // reports below.
            bufferInfo.set(0, 0, 0, 0);
            int index = -1;
            try {
                index = codec.dequeueOutputBuffer(bufferInfo, DEQUEUE_TIMEOUT);
            } catch (Exception e) {
                e.printStackTrace();
                ByteRecLogger.e(TAG, "Encoder.dequeueOutputBuffer err:" + e.getMessage());
                RecorderMonitor.getInstance().reportFrameInfoThrottled(bufferInfo.presentationTimeUs, 1, 2710, e.getMessage());
                // An error ends this drain pass, as when no output is ready.
                index = MediaCodec.INFO_TRY_AGAIN_LATER;
            }
            if (ByteRecLogger.enable()) {
                TimeCostTool.endSession("audio dequeueOutputBuffer");
            }

            // No output within the timeout ends this pass; the next frame drains again.
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (ByteRecLogger.enable()) {
                    ByteRecLogger.d(TAG, "drainEncoderData no output available");
                }
                break;
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The new output format goes to the listener, then the loop keeps dequeuing.
                try {
                    MediaFormat mediaFormat = codec.getOutputFormat();
                    if (ByteRecLogger.enable()) {
                        ByteRecLogger.d(TAG, "drainEncoderData Output Format changed with mediaFormat:" + codec.getOutputFormat());
                    }
                    if (listener != null) {
                        listener.onOutputFormatChanged(this, mediaFormat);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ByteRecLogger.e(TAG, "drainEncoderData Encoder.getOutputFormat err" + e.getMessage());
                }
                continue;
            } else if (index < 0) {
                // Other negative codes, such as buffers-changed on older releases, are logged and
                // the loop tries again.
                ByteRecLogger.i(TAG, "drainEncoderData unexpected result from encoder.dequeueOutputBuffer: " + index);
                continue;
            }
            if (ByteRecLogger.enable()) {
                ByteRecLogger.d(TAG, "drainEncoderData dequeueOutputBuffer: dequeue counts: " + outputFrameCount + ", pts(us):" + bufferInfo.presentationTimeUs);
            }

            ByteBuffer buffer = null;
            try {
                buffer = Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP ? outputBuffers[index] : codec.getOutputBuffer(index);
            } catch (Exception e) {
                e.printStackTrace();
                ByteRecLogger.e(TAG, "drainEncoderData Encoder.getOutputBuffer err:" + e.getMessage());
                RecorderMonitor.getInstance().reportFrameInfoThrottled(bufferInfo.presentationTimeUs, 1, 2720, null);
            }

            // A missing buffer stops this pass.
            if (buffer == null) {
                ByteRecLogger.logException(TAG, new RuntimeException("encoderOutputBuffer " + index + " was null"));
                break;
            }

            //this is codec specific data.
            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                ByteRecLogger.d(TAG, "drainEncoderData ignoring BUFFER_FLAG_CODEC_CONFIG");
                // Codec-specific config data is not delivered: zeroing the size skips the listener
                // call, but the buffer is still released below.
                bufferInfo.size = 0;
            }

            if (bufferInfo.size != 0) {
                if (ByteRecLogger.enable()) {
                    TimeCostTool.begin(traceConsumeName);
                }
                // Position and limit bound exactly the encoded bytes for the listener; offset 0
                // with size 371, for example, gives position 0 and limit 371.
                buffer.position(bufferInfo.offset);
                buffer.limit(bufferInfo.offset + bufferInfo.size);
                if (listener != null) {
                    listener.onOutputBuffer(this, buffer, bufferInfo);
                } else {
                    ByteRecLogger.e(TAG, "comsumer listener null!");
                    RecorderMonitor.getInstance().reportFrameInfoThrottled(bufferInfo.presentationTimeUs, 1, 2730, null);
                }

                if (ByteRecLogger.enable()) {
                    TimeCostTool.endOnce(traceConsumeName);
                }

                if (ByteRecLogger.enable()) {
                    ByteRecLogger.d(TAG, "drainEncoderData consumer end with BufferInfo: " +
                            "offset=" + bufferInfo.offset +
                            ", size=" + bufferInfo.size +
                            ",pts(us)=" + bufferInfo.presentationTimeUs);
                }
            }

            try {
                // Every dequeued buffer goes back to the codec, whether it was delivered or not,
                // so the codec can reuse it for later output.
                codec.releaseOutputBuffer(index, false);
            } catch (Exception e) {
                e.printStackTrace();
                ByteRecLogger.e(TAG, "Encoder.releaseOutputBuffer err:" + e.getMessage());
                RecorderMonitor.getInstance().reportFrameInfoThrottled(bufferInfo.presentationTimeUs, 1, 2740, e.getMessage());
            }

            // An end-of-stream flag ends the loop. Drain is not called after EOS input, so this is
            // logged as unexpected.
            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                ByteRecLogger.e(TAG, "drainEncoderData reached end of stream unexpectedly");
                break;
            }
        }
        outputFrameCount.incrementAndGet();
    }

    /**
     * Callbacks run on the encoder thread, except that onEncoderReleased may run on the caller of
     * stop when that thread is not alive. The buffer given to onOutputBuffer belongs to the codec
     * and is released right after the call returns, so the listener must use its bytes before
     * returning.
     */
    public interface EncoderListener {
        void onEncoderStarted(AudioEncoder encoder, int ret);

        void onOutputFormatChanged(AudioEncoder encoder, MediaFormat mediaFormat);

        void onOutputBuffer(AudioEncoder encoder, ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo);

        void onEncoderReleased(AudioEncoder encoder);
    }

    /**
     * Holds the encoder weakly so queued messages do not keep it alive. A message that arrives
     * after the encoder is collected is ignored.
     */
    private static class EncoderHandler extends Handler {
        private WeakReference<AudioEncoder> encoderRef;

        private EncoderHandler(Looper looper, AudioEncoder encoder) {
            super(looper);
            encoderRef = new WeakReference<>(encoder);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case MSG_START:
                    if (encoderRef.get() != null) {
                        encoderRef.get().startCodec();
                    }
                    break;
                case MSG_FRAME:
                    if (ByteRecLogger.enable()) {
                        ByteRecLogger.d(TAG, "handleMsg MSG_FRAME");
                    }
                    if (encoderRef.get() != null) {
                        encoderRef.get().handleFrame((AudioFrame) msg.obj);
                    }
                    break;
                case MSG_STOP:
                    if (encoderRef.get() != null) {
                        encoderRef.get().stopEncoder();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * audioFrame holds the raw audio data
     */
    static class AudioFrame {
        /**
         * Capacity of data, fixed at construction; pushAudioData compares the input length against
         * it to decide whether a pooled frame can be reused.
         */
        private final int maxSize;
        /**
         * Number of valid bytes in data; it may be less than maxSize.
         */
        int length;
        byte[] data;
        /**
         * Capture time in nanoseconds, converted to microseconds for the codec.
         */
        long ptsNs;

        private AudioFrame(int size) {
            data = new byte[size];
            maxSize = size;
        }
    }
}
