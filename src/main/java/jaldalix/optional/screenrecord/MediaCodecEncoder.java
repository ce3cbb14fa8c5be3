/*
 * Drives a hardware video encoder and an optional audio encoder for screen recording, and fans
 * their encoded output out to a list of consumers. start resets the consumers and per-run state,
 * then starts the encoders. createInputSurface hands out the video encoder's input surface,
 * pushBytes passes only timestamps, and audio arrives through pushAudioBytes or pushAudioFloats.
 * Once the video format and, if audio is in use, the audio format have arrived, the consumers get
 * the formats, any cached early video output is replayed, and later output goes straight to them.
 * stop halts the encoders; their release callbacks end the consumers, and consumer results go to
 * the stop listener, with volatile flags and the instance monitor ordering format, frame and
 * shutdown handling.
 */
package jaldalix.optional.screenrecord;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * Implements both Encoder and CallbackRegistrar; one instance serves repeated start/stop runs, and
 * reset clears the per-run state at each start.
 */
public class MediaCodecEncoder implements Encoder, CallbackRegistrar {
    private static final String TAG = "UnityMediaCodecEncoder";
    /**
     * Every method checks this patch hook first through PatchProxy; a non-null result means the
     * call was answered there and the rest of the method is skipped.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Copy-on-write list, so the dispatch loops iterate a snapshot and a consumer added or removed
     * meanwhile is only seen by later loops. getConsumers hands out this same list.
     */
    protected List<Consumer> consumers;
    protected String encoderType;
    /**
     * Set by each stop call and read by the consumer callbacks; it stays null until the first
     * stop, so consumer results before then are not forwarded.
     */
    private Encoder.EncoderListener listener;
    protected String trackId;
    private volatile HwVideoEncoder videoEncoder;
    /**
     * Formats come from encoder callbacks on their own threads; reset nulls both at each start, so
     * null means that stream has not reported a format yet in this run.
     */
    private volatile MediaFormat videoFormat;
    /**
     * Stays null when the constructor gets no audio config; every audio path then treats audio as
     * absent.
     */
    private volatile AudioEncoder audioEncoder;
    private volatile MediaFormat audioFormat;
    /**
     * Holds copies of video output produced before the consumers started; cacheFrame fills it,
     * flushPendingFrames drains it, and reset and checkAllStopped clear it.
     */
    private volatile Queue<Pair<ByteBuffer, MediaCodec.BufferInfo>> pendingFrames = new ConcurrentLinkedQueue<>();
    private boolean audioEnabled = true;
    /**
     * True from start until stop or checkAllStopped; pushes made while it is false are reported,
     * not encoded.
     */
    private volatile boolean recording = false;
    /**
     * Set once checkAllStopped has ended the consumers, so a second release callback does nothing.
     */
    private volatile boolean finished = false;
    /**
     * Set only after the formats are sent and cached frames replayed; video output checks it under
     * the monitor to choose between caching and dispatch.
     */
    private volatile boolean consumerStarted = false;
    /**
     * Only cacheFrame sets it true; flushPendingFrames dispatches queued frames only while it is
     * true.
     */
    private volatile boolean videoPending = false;
    /**
     * Told when the video encoder reports it is configured; while null, that report is ignored.
     */
    private EncoderConfiguredCallback callback = null;

    /**
     * Static bridges that let the anonymous callbacks reach the private methods.
     */
    static void accessNotifyIfAllReady(MediaCodecEncoder encoder, String path) {
        if (PatchProxy.proxy(new Object[]{encoder, path}, null, changeQuickRedirect, true, "086388b768c535cd3ce09c626999df05") != null) {
            return;
        }
        encoder.notifyIfAllReady(path);
    }

    static void accessCacheFrame(MediaCodecEncoder encoder, ByteBuffer byteBuffer, MediaCodec.BufferInfo bufferInfo) {
        if (PatchProxy.proxy(new Object[]{encoder, byteBuffer, bufferInfo}, null, changeQuickRedirect, true, "e4a98d479fb4f3f316b8eb556074dc03") != null) {
            return;
        }
        encoder.cacheFrame(byteBuffer, bufferInfo);
    }

    static void accessStartConsumerIfReady(MediaCodecEncoder encoder) {
        if (PatchProxy.proxy(new Object[]{encoder}, null, changeQuickRedirect, true, "0f59c4c7c5861112b92aada1163c3fd5") != null) {
            return;
        }
        encoder.startConsumerIfReady();
    }

    public MediaCodecEncoder(VideoEncoderConfig videoConfig, AudioEncoderConfig audioConfig) {
        this.consumers = new CopyOnWriteArrayList<>();
        this.encoderType = "android_media";
        // The video encoder is built here with callbacks that reach back into this instance, so
        // they are in place before any start.
        this.videoEncoder = new HwVideoEncoder(videoConfig, new HwVideoEncoder.EncoderCallback() {
            public static ChangeQuickRedirect changeQuickRedirect;

            // Empty: start results are reported by start itself through reportEncodeStart.
            @Override
            public void onEncoderStarted(HwVideoEncoder videoEncoder, int code) {
            }

            @Override
            @WorkerThread
            public void onEncoderConfigured(HwVideoEncoder videoEncoder) {
                if (PatchProxy.proxy(new Object[]{videoEncoder}, this, changeQuickRedirect, false, "2e408097be3887206dd7479abe7ba4e2") != null) {
                    return;
                }
                // Runs on the encoder's worker thread, so onDone must not assume the thread that
                // called setCallback.
                if (MediaCodecEncoder.this.callback != null) {
                    MediaCodecEncoder.this.callback.onDone();
                }
            }

            @Override
            public void onOutputFormatChanged(HwVideoEncoder videoEncoder, MediaFormat mediaFormat) {
                if (PatchProxy.proxy(new Object[]{videoEncoder, mediaFormat}, this, changeQuickRedirect, false, "e95f79f40213639ea72a194eca45d160") != null) {
                    return;
                }
                // The format is stored before the monitor is taken. startConsumerIfReady then runs
                // under the same monitor as the video frame check, so the format hand-off and the
                // cache decision never interleave.
                MediaCodecEncoder.this.videoFormat = mediaFormat;
                synchronized (MediaCodecEncoder.this) {
                    MediaCodecEncoder.accessStartConsumerIfReady(MediaCodecEncoder.this);
                }
            }

            @Override
            public void onEncodedBuffer(HwVideoEncoder videoEncoder, ByteBuffer byteBuffer, MediaCodec.BufferInfo bufferInfo) {
                if (PatchProxy.proxy(new Object[]{videoEncoder, byteBuffer, bufferInfo}, this, changeQuickRedirect, false, "a024874c0c240f9c11ae9528318bfdae") != null) {
                    return;
                }
                if (ByteRecLogger.enable()) {
                    ByteRecLogger.d(TAG, "onDataAvailable(video)");
                }
                // Video output that arrives before the consumers have started is cached for
                // startConsumerIfReady rather than dropped; under its monitor, so a frame is not
                // cached after that flush.
                synchronized (MediaCodecEncoder.this) {
                    if (!MediaCodecEncoder.this.consumerStarted) {
                        if (ByteRecLogger.enable()) {
                            ByteRecLogger.i(TAG, "Consumer not start, save it first, type is video");
                        }
                        MediaCodecEncoder.accessCacheFrame(MediaCodecEncoder.this, byteBuffer, bufferInfo);
                        return;
                    }
                }
                // Reached only after consumerStarted was seen true. startConsumerIfReady replays
                // the cache before setting that flag, so every cached frame reaches the consumers
                // ahead of this one.
                MediaCodecEncoder.this.dispatchVideoFrame(byteBuffer, bufferInfo);
            }

            @Override
            public void onEncoderReleased(HwVideoEncoder videoEncoder) {
                if (PatchProxy.proxy(new Object[]{videoEncoder}, this, changeQuickRedirect, false, "678a2ef1ea5f42903d42bafd0fef9985") != null) {
                    return;
                }
                // Both encoders' release callbacks lead here; checkAllStopped decides whether this
                // was the last one.
                MediaCodecEncoder.this.checkAllStopped();
            }
        });
        // Without an audio config no audio encoder exists, so startConsumerIfReady waits for video
        // only and audio pushes are logged as errors.
        if (audioConfig != null) {
            ByteRecLogger.i(TAG, "audioConfig: " + audioConfig.toString());
            this.audioEncoder = new AudioEncoder(audioConfig, new AudioEncoder.EncoderListener() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void onEncoderStarted(AudioEncoder audioEncoder, int code) {
                }

                @Override
                public void onOutputFormatChanged(AudioEncoder audioEncoder, MediaFormat mediaFormat) {
                    if (PatchProxy.proxy(new Object[]{audioEncoder, mediaFormat}, this, changeQuickRedirect, false, "5fdc172e85326455359995bb590601fa") != null) {
                        return;
                    }
                    if (ByteRecLogger.enable()) {
                        ByteRecLogger.d(TAG, "onOutputFormatChanged(audio)");
                    }
                    // Same hand-off as the video format: stored first, then checked under the
                    // monitor, so whichever of the two formats arrives second starts the
                    // consumers.
                    MediaCodecEncoder.this.audioFormat = mediaFormat;
                    synchronized (MediaCodecEncoder.this) {
                        MediaCodecEncoder.accessStartConsumerIfReady(MediaCodecEncoder.this);
                    }
                }

                @Override
                public void onOutputBuffer(AudioEncoder audioEncoder, ByteBuffer byteBuffer, MediaCodec.BufferInfo bufferInfo) {
                    if (PatchProxy.proxy(new Object[]{audioEncoder, byteBuffer, bufferInfo}, this, changeQuickRedirect, false, "89e54cbd7f628b06277e8b019ec4a50e") != null) {
                        return;
                    }
                    if (ByteRecLogger.enable()) {
                        ByteRecLogger.d(TAG, "onDataAvailable(audio)");
                    }
                    // Audio output from before the consumers start is not cached, unlike video;
                    // both returns end the call the same way, and only the logging differs.
                    if (!MediaCodecEncoder.this.consumerStarted) {
                        if (ByteRecLogger.enable()) {
                            ByteRecLogger.d(TAG, "Consumer not start, type is audio");
                            return;
                        }
                        return;
                    }
                    MediaCodecEncoder.this.dispatchAudioFrame(byteBuffer, bufferInfo);
                }

                @Override
                public void onEncoderReleased(AudioEncoder audioEncoder) {
                    if (PatchProxy.proxy(new Object[]{audioEncoder}, this, changeQuickRedirect, false, "4f95b8da8589cbfe98b4d32eff0336ce") != null) {
                        return;
                    }
                    MediaCodecEncoder.this.checkAllStopped();
                }
            });
        } else {
            ByteRecLogger.i(TAG, "audioConfig is null");
        }
    }

    @Override
    public void setVideoConfig(VideoEncoderConfig videoConfig) {
        if (PatchProxy.proxy(new Object[]{videoConfig}, this, changeQuickRedirect, false, "aa9dfd7f7872dc404449d46e43993074") != null) {
            return;
        }
        // Forwards to the video encoder; this class keeps no copy of the config.
        this.videoEncoder.setVideoConfig(videoConfig);
    }

    @Override
    public void setAudioConfig(AudioEncoderConfig audioConfig) {
        if (PatchProxy.proxy(new Object[]{audioConfig}, this, changeQuickRedirect, false, "e03e08166e074e88818be6478392b716") != null) {
            return;
        }
        // Read once into a local because the field is volatile; with no audio encoder the config
        // is ignored.
        AudioEncoder audioEncoder = this.audioEncoder;
        if (audioEncoder != null) {
            audioEncoder.setAudioConfig(audioConfig);
        }
    }

    @Override
    public void setCallback(EncoderConfiguredCallback callback) {
        // Plain field write; the callback fires from the video encoder's onEncoderConfigured.
        this.callback = callback;
    }

    @Override
    public Surface createInputSurface() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "0d86bdfee16850149c4c1fb2e25191ae");
        if (proxy != null) {
            return (Surface) proxy.result;
        }
        return this.videoEncoder.createInputSurface();
    }

    // The audio encoder is only used when audio recording is enabled both globally and for this encoder.
    private AudioEncoder activeAudioEncoder() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "409e14c840bcb3b536e95031136eea95");
        if (proxy != null) {
            return (AudioEncoder) proxy.result;
        }
        // Checked on every call, so a settings change or setMuted takes effect on the next audio
        // push; stop ends the audio encoder that runs either way.
        if (SettingsManager.getInstance().getSettings().isOpenAudio() && this.audioEnabled) {
            return this.audioEncoder;
        }
        return null;
    }

    @Override
    public void setMuted(boolean isMuted) {
        // False keeps the audio encoder in use; true makes audio pushes stop at the next call.
        this.audioEnabled = !isMuted;
    }

    /**
     * Same flag as isRecording: true between start and the end of the run.
     */
    @Override
    public boolean isActive() {
        return this.recording;
    }

    @Override
    @NonNull
    public VideoEncoderConfig getVideoConfig() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "9de37a5f551f0283352ea93e4f8f7042");
        if (proxy != null) {
            return (VideoEncoderConfig) proxy.result;
        }
        return this.videoEncoder.getVideoConfig();
    }

    @Override
    @Nullable
    public AudioEncoderConfig getAudioConfig() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "af97ad198069206261fc4a8685101c87");
        if (proxy != null) {
            return (AudioEncoderConfig) proxy.result;
        }
        // Null when no audio encoder was built, which matches the @Nullable return.
        AudioEncoder audioEncoder = this.audioEncoder;
        if (audioEncoder == null) {
            return null;
        }
        return audioEncoder.getConfig();
    }

    @Override
    public void pushBytes(byte[] frameData, int width, int height, long timestamp) {
        if (PatchProxy.proxy(new Object[]{frameData, new Integer(width), new Integer(height), new Long(timestamp)}, this, changeQuickRedirect, false, "1dc5da1c406ff0303ccc498f7906e565") != null) {
            return;
        }
        if (ByteRecLogger.enable()) {
            ByteRecLogger.d(TAG, "pushFrameData()");
        }
        // When not recording, the frame is only reported to RecorderMonitor with the timestamp
        // divided by 1000, so 5,000,000 becomes 5000. frameData, width and height are not passed
        // on; the video encoder receives only the timestamp.
        if (!this.recording) {
            RecorderMonitor.getInstance().reportFrameInfoOnce(timestamp / 1000, 0, 12200, null);
        } else {
            this.videoEncoder.onFrame(timestamp);
        }
    }

    @Override
    public void pushAudioFloats(int channels, float[] samples, int sampleCount, long timestamp) {
        if (PatchProxy.proxy(new Object[]{new Integer(channels), samples, new Integer(sampleCount), new Long(timestamp)}, this, changeQuickRedirect, false, "a2bd2698d1c97dee2fa4f06aba4b1219") != null) {
            return;
        }
        // Null samples are ignored. The floats are converted to 16-bit PCM at two bytes per
        // sample, so 1024 samples give a length of 2048 bytes at 16 bits per sample.
        if (samples != null) {
            pushAudioBytes(channels, AudioTools.getInstance().toPcm16Bytes(samples, sampleCount), sampleCount * 2, 16, timestamp);
        }
    }

    @Override
    public void pushAudioBytes(int channels, byte[] data, int length, int bitsPerSample, long timestamp) {
        if (PatchProxy.proxy(new Object[]{new Integer(channels), data, new Integer(length), new Integer(bitsPerSample), new Long(timestamp)}, this, changeQuickRedirect, false, "6fcb11d75811103ec68cb2a93617708f") != null) {
            return;
        }
        if (ByteRecLogger.enable()) {
            ByteRecLogger.d(TAG, "pushAudioData()");
        }
        // Checked in order. With no active audio encoder (none built, the audio setting off, or
        // muted) the call only logs. When not recording, the timestamp divided by 1000 is
        // reported. Otherwise the data is encoded.
        if (activeAudioEncoder() == null) {
            ByteRecLogger.e(TAG, "pushAudioData: Audio encoder is null!");
        } else if (!this.recording) {
            RecorderMonitor.getInstance().reportFrameInfoOnce(timestamp / 1000, 1, 22200, null);
        } else {
            tickSampleIfNeeded();
            activeAudioEncoder().pushAudioData(channels, data, length, bitsPerSample, timestamp);
        }
    }

    private void tickSampleIfNeeded() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "9bfd59c2c37835d2e3bcc9b5fe16ccd3") != null) {
            return;
        }
        // Sampling ticks only while the period-log setting is on, and the setting is read on each
        // call.
        if (!SettingsManager.getInstance().getSettings().isOpenPeriodLog()) {
            return;
        }
        ByteRecLogger.tickSampling();
    }

    public boolean isRecording() {
        return this.recording;
    }

    @Override
    public void start() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "c380e4af50f1b8c6329fd71d053122b6") != null) {
            return;
        }
        // Consumers are reset first; reset() then clears the formats, flags and cached frames from
        // the previous run.
        resetConsumers();
        try {
            ByteRecLogger.d(TAG, "start()");
            reset();
            // Set before the encoders start, so pushes and callbacks arriving during start are
            // already treated as recording.
            this.recording = true;
            this.videoEncoder.start();
            // Audio starts only if it is active at this moment. Muting or turning the setting off
            // before start leaves the audio encoder unstarted for this run.
            AudioEncoder activeAudioEncoder = activeAudioEncoder();
            if (activeAudioEncoder != null) {
                activeAudioEncoder.start();
            }
            // Reports status 0 with no message. Any exception from the starts is caught below and
            // reported as status 1 with its message.
            reportEncodeStart(0, null);
        } catch (Exception e) {
            e.printStackTrace();
            ByteRecLogger.reportUnhandled(TAG, e);
            reportEncodeStart(1, e.getMessage());
        }
    }

    private void reset() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "554ab2f6321ce30d2bac7ff5034f46c3") != null) {
            return;
        }
        this.consumerStarted = false;
        this.finished = false;
        this.videoFormat = null;
        this.audioFormat = null;
        // recording is cleared here, and start sets it true right after this returns.
        this.recording = false;
        // Read into a local because the field is volatile; the queue itself is created with the
        // instance.
        Queue<Pair<ByteBuffer, MediaCodec.BufferInfo>> queue = this.pendingFrames;
        if (queue != null) {
            queue.clear();
        }
        this.videoPending = false;
    }

    // Stops the encoders; the listener receives the consumers' result.
    @Override
    public void stop(Encoder.EncoderListener encodeListener) {
        if (PatchProxy.proxy(new Object[]{encodeListener}, this, changeQuickRedirect, false, "dbc76a36b2de2ede1254fa499d21cdd3") != null) {
            return;
        }
        // The listener is replaced before the recording check, so a stop while idle still swaps
        // the listener and returns without any report.
        this.listener = encodeListener;
        int fps = 0;
        try {
            if (ByteRecLogger.enable()) {
                ByteRecLogger.d(TAG, "end()");
            }
            if (!this.recording) {
                return;
            }
            // Cleared first, so new pushes are reported rather than encoded while the encoders
            // stop.
            this.recording = false;
            // The fps value from the video encoder is reported below. If a later step throws, the
            // error report still carries it; if the video stop itself throws, it stays 0.
            fps = this.videoEncoder.stop();
            // Checks the audio encoder directly rather than through activeAudioEncoder, so audio
            // that is running is stopped even if it has since been muted.
            if (this.audioEncoder != null && this.audioEncoder.isRunning()) {
                this.audioEncoder.stop();
            }
            // The consumers are not ended here; that happens in checkAllStopped once the encoders'
            // release callbacks arrive.
            reportEncodeStop(0, null, fps);
        } catch (Exception e) {
            e.printStackTrace();
            reportEncodeStop(1, null, fps);
            ByteRecLogger.reportUnhandled(TAG, e);
        }
    }

    @WorkerThread
    public void checkAllStopped() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "be1641707b9f4e8a5d3c987506c4b353") != null) {
            return;
        }
        synchronized (this) {
            // Finishes only after the video encoder has stopped and the audio encoder, if any, is
            // no longer running. Each encoder's release callback calls this, so the later
            // of the two ends the consumers. The finished flag keeps endConsumers from running
            // twice; reset clears it for the next recording.
            if (!this.finished && !this.videoEncoder.isStarted() && (this.audioEncoder == null || !this.audioEncoder.isRunning())) {
                this.recording = false;
                this.finished = true;
                endConsumers();
                // Cached frames from a run whose consumers never started are discarded here.
                this.pendingFrames.clear();
            }
        }
    }

    // Copies an encoded frame so it can be replayed once the consumers have started.
    @SuppressLint({"NewApi"})
    private void cacheFrame(ByteBuffer byteBuffer, MediaCodec.BufferInfo bufferInfo) {
        if (PatchProxy.proxy(new Object[]{byteBuffer, bufferInfo}, this, changeQuickRedirect, false, "ad428af74e876edce498dd6567837853") != null) {
            return;
        }
        // Copies the remaining bytes, which advances the source buffer's position to its limit;
        // 4096 remaining bytes, for example, become a 4096-byte array.
        byte[] bytes = new byte[byteBuffer.remaining()];
        byteBuffer.get(bytes);
        // A new BufferInfo gets the same offset, size, time and flags, so the cached entry does
        // not depend on the encoder's objects.
        MediaCodec.BufferInfo infoCopy = new MediaCodec.BufferInfo();
        infoCopy.set(bufferInfo.offset, bufferInfo.size, bufferInfo.presentationTimeUs, bufferInfo.flags);
        this.pendingFrames.add(new Pair<>(ByteBuffer.wrap(bytes), infoCopy));
        this.videoPending = true;
    }

    @SuppressLint({"NewApi"})
    private void flushPendingFrames() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "edf5ec59b4b7c69f2b9cd36434231e64") != null) {
            return;
        }
        // Runs under the instance monitor through startConsumerIfReady. Frames are polled in
        // insertion order, so the replay keeps the encoder's output order, and the queue is empty
        // when the loop ends.
        if (this.pendingFrames.size() > 0) {
            ByteRecLogger.i(TAG, "Apply encoded " + (this.videoPending ? "video" : "audio") + " data, size is " + this.pendingFrames.size());
            Pair<ByteBuffer, MediaCodec.BufferInfo> frame = this.pendingFrames.poll();
            while (frame != null) {
                if (this.videoPending) {
                    dispatchVideoFrame(frame.first, frame.second);
                }
                frame = this.pendingFrames.poll();
            }
        }
    }

    private void startConsumerIfReady() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "c90c1b0453437ea28b32f3a7a61316b0") != null) {
            return;
        }
        // Proceeds only when the consumers have not started, a video format exists and, if audio
        // is active, an audio format exists. With audio active, when the video format arrives and
        // audio is still null, a warning is logged and nothing starts; the audio callback's later
        // call finds both formats and starts. With audio inactive, the video format alone is
        // enough.
        if (this.consumerStarted || this.videoFormat == null || (activeAudioEncoder() != null && this.audioFormat == null)) {
            if (this.videoFormat == null) {
                ByteRecLogger.w(TAG, "#startConsumerIfReady mVideoFormat is null.");
            } else if (activeAudioEncoder() != null && this.audioFormat == null) {
                ByteRecLogger.w(TAG, "#startConsumerIfReady record audio,but mAudioFormat is null.");
            }
        } else {
            ByteRecLogger.i(TAG, "#startConsumerIfReady OK!");
            // Order matters: consumers get the formats first, then the cached frames, and only
            // then is consumerStarted set, so live video waiting on the monitor follows the
            // replay.
            notifyFormatChanged(this.videoFormat, this.audioFormat);
            flushPendingFrames();
            this.consumerStarted = true;
        }
    }

    @Override
    public void setTrackId(String trackId) {
        this.trackId = trackId;
    }

    @Override
    public Encoder addConsumer(Consumer consumer) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{consumer}, this, changeQuickRedirect, false, "50b4833de2434d62eb522cbfebfe62c0");
        if (proxy != null) {
            return (Encoder) proxy.result;
        }
        ByteRecLogger.i(TAG, "addConsumer");
        if (consumer != null) {
            // Each consumer gets its own listener that reports back to this encoder. A null
            // consumer is skipped, and the encoder is returned for chaining.
            consumer.setListener(new Consumer.ConsumerListener() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void onSuccess(String path) {
                    if (PatchProxy.proxy(new Object[]{path}, this, changeQuickRedirect, false, "cb55f884e9e2d5775c895f8282748d67") != null) {
                        return;
                    }
                    MediaCodecEncoder.accessNotifyIfAllReady(MediaCodecEncoder.this, path);
                }

                @Override
                public void onError(int code, String message) {
                    if (PatchProxy.proxy(new Object[]{new Integer(code), message}, this, changeQuickRedirect, false, "a304de37bfb71b8c3fb8935571e4e318") != null) {
                        return;
                    }
                    // Code 5 is narrowed by which format never arrived: a missing video format
                    // gives 6, otherwise a missing audio format, when audio is recorded, gives 7.
                    // Video is checked first, so a run with neither format reports 6. Other codes
                    // pass through unchanged.
                    if (code == 5) {
                        boolean noVideo = MediaCodecEncoder.this.videoFormat == null;
                        boolean noAudio = MediaCodecEncoder.this.activeAudioEncoder() != null && MediaCodecEncoder.this.audioFormat == null;
                        if (noVideo) {
                            code = 6;
                            message = "stop err: no video data write. maybe too early to stop";
                        } else if (noAudio) {
                            code = 7;
                            message = "stop err: no audio data write. maybe too early to stop";
                        } else {
                            message = "stop err: other reason";
                        }
                    }
                    if (MediaCodecEncoder.this.listener != null) {
                        MediaCodecEncoder.this.listener.onError(code, message);
                    }
                }
            });
            this.consumers.add(consumer);
        }
        return this;
    }

    // Forwards the result only once no consumer reports itself active.
    private void notifyIfAllReady(String path) {
        if (PatchProxy.proxy(new Object[]{path}, this, changeQuickRedirect, false, "010eb21b26013ab1780a8642fd7638ae") != null) {
            return;
        }
        // With no consumers the loop passes and the path is forwarded at once. While any consumer is
        // active the call is dropped, so the listener only hears a call made after all have
        // ended.
        for (int i = 0; i < this.consumers.size(); i++) {
            if (this.consumers.get(i).isActive()) {
                return;
            }
        }
        // Read once into a local. A null listener means stop has not been called yet, and the path
        // is not forwarded.
        Encoder.EncoderListener encodeListener = this.listener;
        if (encodeListener != null) {
            encodeListener.onSuccess(path);
        }
    }

    @Override
    public Encoder removeConsumer(Consumer consumer) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{consumer}, this, changeQuickRedirect, false, "172378804b82b71f0995a86d65df0c52");
        if (proxy != null) {
            return (Encoder) proxy.result;
        }
        // Null is ignored; returns this for chaining.
        if (consumer != null) {
            this.consumers.remove(consumer);
        }
        return this;
    }

    @Override
    public List<Consumer> getConsumers() {
        // The live list itself, not a copy, so callers can change what this encoder dispatches to.
        return this.consumers;
    }

    @Override
    public String getType() {
        // Always android_media, set in the constructor, and also sent as the type in monitor
        // events.
        return this.encoderType;
    }

    private void resetConsumers() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "66c4890d4e6b56e962d64042f9c00d4e") != null) {
            return;
        }
        for (Consumer consumer : this.consumers) {
            consumer.reset();
        }
    }

    protected void endConsumers() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "d278fc72e439b3cd7de2259ad20c7ec8") != null) {
            return;
        }
        for (Consumer consumer : this.consumers) {
            consumer.end();
        }
    }

    protected void startConsumers() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "fc4dd9451726d39dfc85abab91f33391") != null) {
            return;
        }
        for (Consumer consumer : this.consumers) {
            // Each consumer gets the current track id before it starts.
            consumer.setTrackId(this.trackId);
            consumer.start();
        }
    }

    protected void notifyFormatChanged(MediaFormat videoFormat, MediaFormat audioFormat) {
        if (PatchProxy.proxy(new Object[]{videoFormat, audioFormat}, this, changeQuickRedirect, false, "830a6bd0357634cb63c84aedea0a95c3") != null) {
            return;
        }
        // The track id is set again before the formats, so a setTrackId call made after start is
        // picked up here. audioFormat is null when audio is not active.
        for (Consumer consumer : this.consumers) {
            consumer.setTrackId(this.trackId);
            consumer.onFormatChanged(videoFormat, audioFormat);
        }
    }

    protected void dispatchVideoFrame(ByteBuffer byteBuffer, MediaCodec.BufferInfo bufferInfo) {
        if (PatchProxy.proxy(new Object[]{byteBuffer, bufferInfo}, this, changeQuickRedirect, false, "632608566905291f651ab7b79e313cca") != null) {
            return;
        }
        // With no consumers, the frame is not delivered and only its presentation time is
        // reported. Otherwise the same buffer goes to every consumer in turn.
        if (this.consumers.isEmpty()) {
            ByteRecLogger.e(TAG, "video comsumer list empty.");
            RecorderMonitor.getInstance().reportFrameInfo(bufferInfo.presentationTimeUs, 0, 13100, null);
        } else {
            for (Consumer consumer : this.consumers) {
                consumer.onVideoFrame(byteBuffer, bufferInfo);
            }
        }
    }

    protected void dispatchAudioFrame(ByteBuffer byteBuffer, MediaCodec.BufferInfo bufferInfo) {
        if (PatchProxy.proxy(new Object[]{byteBuffer, bufferInfo}, this, changeQuickRedirect, false, "b8b5c16e79df73399663b38a9f6a0b79") != null) {
            return;
        }
        // Same as video: an empty list reports the frame's time instead of delivering it.
        if (this.consumers.isEmpty()) {
            ByteRecLogger.e(TAG, "audio comsumer list empty.");
            RecorderMonitor.getInstance().reportFrameInfo(bufferInfo.presentationTimeUs, 1, 23100, null);
        } else {
            for (Consumer consumer : this.consumers) {
                consumer.onAudioFrame(byteBuffer, bufferInfo);
            }
        }
    }

    protected void reportEncodeStart(int status, String message) {
        if (PatchProxy.proxy(new Object[]{new Integer(status), message}, this, changeQuickRedirect, false, "855aeff42bd7e7424005aeab55b021d2") != null) {
            return;
        }
        try {
            JSONObject extra = new JSONObject();
            // JSONObject.put with a null value removes the key, so a null trackId leaves track_id
            // out.
            extra.put("track_id", this.trackId);
            // Null or empty messages are left out. Status 0 comes from a successful start, and 1
            // from start's catch block.
            if (!TextUtils.isEmpty(message)) {
                extra.put("message", message);
            }
            JSONObject category = new JSONObject();
            category.put("type", this.encoderType);
            category.put("status", status);
            // Failures while building or sending the event are printed and swallowed, so start
            // never fails because of reporting.
            MonitorLog.monitorEvent("grecorder_encode_start", category, null, extra);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void reportEncodeStop(int status, String message, int fps) {
        if (PatchProxy.proxy(new Object[]{new Integer(status), message, new Integer(fps)}, this, changeQuickRedirect, false, "1453659ec02ef8214d85bac76cffadec") != null) {
            return;
        }
        try {
            JSONObject metric = new JSONObject();
            JSONObject extra = new JSONObject();
            extra.put("track_id", this.trackId);
            if (!TextUtils.isEmpty(message)) {
                extra.put("message", message);
            }
            // fps goes in its own metric object, separate from category and extra. stop passes
            // null messages, so extra holds only the track id.
            metric.put("fps", fps);
            JSONObject category = new JSONObject();
            category.put("type", this.encoderType);
            category.put("status", status);
            MonitorLog.monitorEvent("grecorder_encode_stop", category, metric, extra);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty: the encoders end only through stop and their release callbacks.
     */
    @Override
    public void release() {
    }

    /**
     * The pause state is not acted on here.
     */
    @Override
    public void sendApplicationPauseStatus(boolean paused, long time) {
    }
}
