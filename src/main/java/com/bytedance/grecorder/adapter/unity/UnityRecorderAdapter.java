/*
 * Connects a Unity game to the screen recorder. A lazily created singleton links the shared
 * UnityRecorder and UnityAudioSource to Unity by sending messages to the Unity object named
 * ByteREC. Unity in turn calls the static native* entry points to feed frames, PCM audio and pause
 * events back in. Recording starts through startRecord, which on newer Unity versions goes through
 * a Unity-side StartRecord method, or through startRecordV2, which first builds video and audio
 * encoder configs from a JSON string. Start time, total paused time and an audio frame counter are
 * kept here: video timestamps leave out paused time, and audio timestamps come from the number of
 * frames received. Recorder results go to a StopListener on the main thread.
 */
package com.bytedance.grecorder.adapter.unity;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

import jaldalix.optional.screenrecord.AudioEncoderConfig;
import jaldalix.optional.screenrecord.ByteRecLogger;
import jaldalix.optional.screenrecord.GRecorderSdk;
import jaldalix.optional.screenrecord.Recorder;
import jaldalix.optional.screenrecord.RecorderMonitor;
import jaldalix.optional.screenrecord.SettingsManager;
import jaldalix.optional.screenrecord.UnityAudioSource;
import jaldalix.optional.screenrecord.UnityRecorder;
import jaldalix.optional.screenrecord.VideoEncoderConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityRecorderAdapter {
    private static final String TAG = "UnityRecorderAdapter";
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built adapter
     * to other threads.
     */
    private static volatile UnityRecorderAdapter instance = null;
    public static final int AUDIO_TYPE_UNITY_AUDIO = 0;
    public static final int AUDIO_TYPE_NOT_SUPPORT = -1;
    /**
     * Only AUDIO_TYPE_NOT_SUPPORT turns audio off in isSupportAudio; any other value counts as
     * supported once the Unity version is at least 2.
     */
    private int audioEngineType = AUDIO_TYPE_UNITY_AUDIO;
    /**
     * Set by Unity through setUnityVersion. It stays 0 until then, which keeps isSupportAudio
     * false and makes startRecord use the Java start path.
     */
    private int mUnityVersion = 0;

    /**
     * Set by the controller's start callback; it is the base for video timestamps and
     * getRecordTimeNanos.
     */
    private long mStartTimeNanos;
    /**
     * Static because the static nativeSendApplicationPauseStatus updates it; reset to 0 on each
     * start.
     */
    private static long mTotalPauseTimeNanos;
    /**
     * Nonzero only while a pause is open, so a resume with no matching pause adds nothing.
     */
    private static long mLastPauseTimeNanos;
    /**
     * Fixed value returned to Unity by getAndroidVersion; it is a constant, not a device query.
     */
    private static final int mAndroidVersion = 9;
    /**
     * Audio frames (samples per channel) received so far. Audio timestamps come from it, and it is
     * reset on start and when Unity voice is enabled.
     */
    private long mSamples = 0;

    private UnityRecorder mRecorder;
    private UnityAudioSource mAudioSource;
    private StopListener mStopListener;

    static {
        // Runs once, when the class is first initialized. A load failure is printed and reported
        // under code 30000 instead of thrown, so the class still loads.
        try {
            System.loadLibrary("byte_rec");
        } catch (Throwable e) {
            e.printStackTrace();
            RecorderMonitor.getInstance().reportOtherInfo(-1,30000,"loadlibrary byte_rec failed:"+e.getMessage());
        }
    }

    private UnityRecorderAdapter() {
        ByteRecLogger.debug(TAG, "UnityRecorderAdapter construct");
        mRecorder = UnityRecorder.getInstance();
        mAudioSource = UnityAudioSource.getInstance();
        // The recorder is initialized before any callbacks are installed on it.
        mRecorder.init();

        initUnityListener();
    }

    /**
     * Installs three callbacks. The controller turns recorder commands into Unity messages, the
     * voice controller toggles Unity-side audio capture, and the listener passes recorder results
     * on to mStopListener.
     */
    private void initUnityListener() {
        // 反向初始化录屏，将接口实现抽象到 UnityRecorder 里
        mRecorder.setController(new UnityRecorder.RecorderController() {

            @Override
            public void setDebug(boolean isDebug) {
                // UnitySendMessage carries only a string, so booleans are sent as "true" or
                // "false".
                UnityPlayer.UnitySendMessage("ByteREC", "NativeSetIsDebug", String.valueOf(isDebug));
            }

            @Override
            public void setMuted(boolean isMuted) {
                UnityPlayer.UnitySendMessage("ByteREC", "NativeSetUnityConvertPCM", String.valueOf(isMuted));
            }

            @Override
            public void capture() {
                UnityPlayer.UnitySendMessage("ByteREC", "NativeTakeShoot", "");
            }

            @Override
            public void start() {
                // Timing state is reset before Unity is told to start, so the first video and
                // audio timestamps are near zero.
                mStartTimeNanos = System.nanoTime();
                mTotalPauseTimeNanos = 0;
                mLastPauseTimeNanos = 0;
                mSamples = 0;
                ByteRecLogger.debug(TAG, " start NativeStartRecord");
                UnityPlayer.UnitySendMessage("ByteREC", "NativeStartRecord", "");
            }

            @Override
            public void stop() {
                ByteRecLogger.debug(TAG, " stop NativeStopRecord");
                UnityPlayer.UnitySendMessage("ByteREC", "NativeStopRecord", "");
            }
        });

        mAudioSource.setUnityVoiceController(new UnityAudioSource.UnityVoiceController() {
            @Override
            public void enableUnityVoice() {
                // Voice is only requested when audio is on in the settings; otherwise the call
                // does nothing and mSamples keeps its value.
                if(SettingsManager.getInstance().getSettings().isOpenAudio()) {
                    ByteRecLogger.debug(TAG, "enable NativeRecordVoice");
                    // Restarting the count makes audio timestamps for this capture start again
                    // from zero.
                    mSamples = 0;
                    UnityPlayer.UnitySendMessage("ByteREC", "NativeRecordVoice", "true");
                }
            }

            @Override
            public void disableUnityVoice() {
                ByteRecLogger.debug(TAG, "disable NativeRecordVoice");
                UnityPlayer.UnitySendMessage("ByteREC", "NativeRecordVoice", "false");
            }
        });

        mRecorder.setRecorderListener(new Recorder.RecorderListener() {
            @Override
            public void onSuccess(final String filePath) {
                if (mStopListener != null) {
                    // Posting to the main looper means the listener runs on the UI thread,
                    // whatever thread the recorder reports from.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {

                        @Override
                        public void run() {
                            ByteRecLogger.debug(TAG, "mStopListener.onSuccess");
                            mStopListener.onSuccess(filePath);
                        }
                    });
                }
            }

            @Override
            public void onError(final int code, final String msg) {
                if (mStopListener != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {

                        @Override
                        public void run() {
                            ByteRecLogger.debug(TAG, "mStopListener.onError:" + code + ", msg:" + msg);
                            mStopListener.onError(code, msg);
                        }
                    });
                }
            }
        });
    }

    public static boolean isSupportAudio() {
        boolean isSupport = false;
        // Example: a Unity version of 1 gives false whatever the engine type is. Calling
        // getInstance here creates the adapter if it does not exist yet.
        if (getInstance().getUnityVersion() >= 2) {
            isSupport = getInstance().audioEngineType != UnityRecorderAdapter.AUDIO_TYPE_NOT_SUPPORT;
        }
        return isSupport;
    }

    public static UnityRecorderAdapter getInstance() {
        // The check outside the lock keeps later calls lock-free; the second check inside the lock
        // stops two threads from both building the adapter.
        if (instance == null) {
            synchronized (UnityRecorderAdapter.class) {
                if (instance == null) {
                    instance = new UnityRecorderAdapter();
                }
            }
        }
        return instance;
    }

    public void screenShot() {
        mRecorder.capture();
    }

    public boolean isStarted() {
        return mRecorder.isStarted();
    }

    public long getRecordTimeNanos() {
        // Completed pauses are subtracted, but a pause still in progress is not, so the value
        // keeps growing until the app resumes.
        return System.nanoTime() - mStartTimeNanos - mTotalPauseTimeNanos;
    }

    public void startRecord() {
        // Unity version 6 and higher start through the Unity-side StartRecord method; older
        // versions start the Java recorder directly.
        if (mUnityVersion >= 6) {
            callUnityMethod("StartRecord", "");
        } else {
            mRecorder.start();
        }
    }
    private void callUnityMethod(String method, String msg) {
        UnityPlayer.UnitySendMessage("ByteREC", method, msg);
    }
    public void stopRecord() {
        mRecorder.stop();
    }
    public void setStopListener(StopListener listener) {
        ByteRecLogger.debug(TAG, "#setStopListener");
        // Replaces any earlier listener. Each result goes to whichever listener is set when that
        // result arrives.
        this.mStopListener = listener;
    }
    public void enableUnityVoice() {
        ByteRecLogger.debug(TAG, "#enableUnityVoice");
        mAudioSource.enableUnityVoice();
    }
    public void disableUnityVoice() {
        mAudioSource.disableUnityVoice();
    }

    public void onUnitLogInfo(String data) {
        // Sends a log string from Unity to the monitor under code 31000.
        RecorderMonitor.getInstance().reportOtherInfo(-1,31000,data);
    }
    public void setAudioEngineType(int type) {
        ByteRecLogger.debug(TAG, "setAudioEngineType, type = " + type);
        this.audioEngineType = type;
    }

    public boolean setUnityVersion(int version) {
        // Always returns true; the stored value only affects startRecord and isSupportAudio.
        this.mUnityVersion = version;
        return true;
    }

    public int getAndroidVersion() {
        ByteRecLogger.debug(TAG, "response Unity getAndroidVersion call");
        return mAndroidVersion;
    }

    /**
     * Order matters: settings are parsed, a missing screen size is filled from the device, and
     * video and audio configs are set before start is called.
     */
    public void startRecordV2(String params) {
        ByteRecLogger.debug(TAG, "startRecordV2：" + params);
        StartRecordParams startRecordParams = new StartRecordParams();
        try {
            JSONObject jsonObject = new JSONObject(params);
            startRecordParams.enableAudio = jsonObject.optInt("enableAudio", 0);
            startRecordParams.sampleRate = jsonObject.optInt("sampleRate", 48000);
            startRecordParams.screenWidth = jsonObject.optInt("screenWidth", 0);
            startRecordParams.screenHeight = jsonObject.optInt("screenHeight", 0);
            startRecordParams.resolution = jsonObject.optInt("resolution", 2);
            startRecordParams.colorSpace = jsonObject.optInt("colorSpace", RecorderConstants.DEFAULT_COLOR_SPACE);
        } catch (JSONException e) {
            ByteRecLogger.errorTag(e.getMessage());
        }
        // A width or height of 0 makes both come from the real display metrics, which include the
        // system bars.
        if (startRecordParams.screenWidth == 0 || startRecordParams.screenHeight == 0) {
            WindowManager windowManager = (WindowManager) GRecorderSdk.getAppContext().getSystemService(Context.WINDOW_SERVICE);
            if (windowManager != null) {
                DisplayMetrics dm = new DisplayMetrics();
                windowManager.getDefaultDisplay().getRealMetrics(dm);
                startRecordParams.screenWidth = dm.widthPixels;
                startRecordParams.screenHeight = dm.heightPixels;
            }
        }
        VideoEncoderConfig videoEncoderConfig = VideoEncoderConfig.createVideoConfig(
                startRecordParams.resolution,
                startRecordParams.screenWidth,
                startRecordParams.screenHeight
        );
        mRecorder.setVideoConfig(videoEncoderConfig);

        AudioEncoderConfig audioConfig = new AudioEncoderConfig();
        audioConfig.sampleRate = startRecordParams.sampleRate;
        // No JSON key is read for channels, so this is the StartRecordParams default of 2.
        audioConfig.channelCount = startRecordParams.channels;
        // Assumes 16-bit PCM: 48000 Hz × 2 channels × 16 bits = 1,536,000 bits per second.
        audioConfig.bitRate = audioConfig.sampleRate * audioConfig.channelCount * 16;

        mRecorder.setAudioConfig(audioConfig);
        mRecorder.start();
    }



    public void release() {
        mRecorder.release();
    }
    public UnityRecorder getRecorder() {
        return mRecorder;
    }

    public UnityAudioSource getAudioSource() {
        return mAudioSource;
    }

    /*------------------------------ Unity 代码层回调 ------------------------------*/
    private void recordTexture(int nativeTexture) {
        // Subtracting completed pauses lets video continue from where it stopped instead of
        // jumping ahead by the length of the pause.
        long timestampNanos = System.nanoTime() - mStartTimeNanos - mTotalPauseTimeNanos;
        mRecorder.recordTexture(nativeTexture, timestampNanos);

    }
    private void recordBitmap(int width, int height, byte[] data, int format) {
        mRecorder.recordBitmap(width, height, data, format);
    }
    private void recordVoice(int channels, float[] pcmBuffer, int offset, int sampleRate, int samplePerChannel) {
        // The timestamp uses only the frames sent before this buffer. For example, at 48000 Hz,
        // 96000 earlier frames give 2,000,000,000 ns.
        long timestampNanos = mSamples * 1000 * 1000 * 1000 / mAudioSource.getSampleRate();
        // The buffer length is divided by channels, so a 2048-float stereo buffer adds 1024
        // frames.
        mSamples += (pcmBuffer.length / channels);
        mAudioSource.dispatchFloats(channels, pcmBuffer, offset, sampleRate, timestampNanos);
        // inject audio array buffer first time and when the requested size changes
        if(nativeBuffer == null || nativeBuffer.length != samplePerChannel ) {
            // The array is sized by samplePerChannel, not by the length of the incoming buffer.
            nativeBuffer = new float[samplePerChannel];
            injectAudioBufferToNative(nativeBuffer);
        }
    }
    /**
     * The array last given to native code through injectAudioBufferToNative; null until the first
     * float audio buffer arrives.
     */
    private float[] nativeBuffer = null;
    private void recordVoice(int channels, byte[] pcmBuffer, int capacity, int bytesPerSample, int samplePerChannel) {
        long timestampNanos = mSamples * 1000 * 1000 * 1000 / mAudioSource.getSampleRate();
        // Frames are bytes divided by bytes per sample times channels: 4096 bytes of 16-bit stereo
        // give 4096 / (2 × 2) = 1024 frames.
        mSamples += (capacity / (bytesPerSample * channels));
        // The bit depth passed on is always 16, whatever bytesPerSample was used above.
        mAudioSource.dispatchBytes(channels, pcmBuffer, capacity, 16, samplePerChannel, timestampNanos);
    }

    private void recordVoiceConfig(String json) {
        mAudioSource.recordVoiceConfig(json);
    }
    /*------------------------------ Unity 代码层回调 ------------------------------*/

    /*------------------------------ Unity 插件层回调 ------------------------------*/
    private void sendApplicationPauseStatus(boolean pause, long timeNanos) {
        getRecorder().sendApplicationPauseStatus(pause, timeNanos);
    }

    /**
     * Static entry points let Unity and native code call in without holding an instance; each one
     * gets the singleton and creates it on first use.
     */
    public static void nativeRecordTexture(int nativeTexture) {
        getInstance().recordTexture(nativeTexture);
    }
    public static void nativeRecordBitmap(int width, int height, byte[] data, int format) {
        getInstance().recordBitmap(width, height, data, format);
    }
    public static void nativeRecordVoice(int channels, float[] pcmBuffer, int offset, int sampleRate, int samplePerChannel) {
        getInstance().recordVoice(channels, pcmBuffer, offset, sampleRate, samplePerChannel);
    }

    public static void nativeRecordVoice(int channels, byte[] pcmBuffer, int capacity, int samplePerChannel) {
        // This overload always treats the data as 2 bytes per sample, meaning 16-bit PCM.
        getInstance().recordVoice(channels, pcmBuffer, capacity, 2, samplePerChannel);
    }
    public static void nativeRecordVoiceV2(int channels, byte[] pcmBuffer, int sampleRate, int bit, int samplePerChannel) {
        // The sample rate comes with the voice config; the buffer carries its own length.
        getInstance().recordVoice(channels, pcmBuffer, pcmBuffer.length, bit / 8, samplePerChannel);
    }
    public static void nativeRecordVoiceConfig(String json) {
        getInstance().recordVoiceConfig(json);
    }

    /**
     * The recorder is told first, then the local pause total is updated. A pause stores the
     * current time, and a resume adds the elapsed span: pausing at 10 s and resuming at 13 s adds
     * 3 s. timeNanos goes only to the recorder; the local total uses its own clock, and a second
     * pause before a resume moves the open pause's start later.
     */
    public static void nativeSendApplicationPauseStatus(boolean pause, long timeNanos) {
        // The log string is built only when logging is enabled.
        if(ByteRecLogger.enable()) {
            ByteRecLogger.debug(TAG, "nativeSendApplicationPauseStatus:" + pause + ", time=" + timeNanos);
        }
        getInstance().sendApplicationPauseStatus(pause, timeNanos);
        if (pause) {
            mLastPauseTimeNanos = System.nanoTime();
        } else {
            if (mLastPauseTimeNanos > 0) {
                mTotalPauseTimeNanos += System.nanoTime() - mLastPauseTimeNanos;
                mLastPauseTimeNanos = 0;
            }
        }

    }
    /*------------------------------ Unity 插件层回调 ------------------------------*/
    public int getUnityVersion() {
        return mUnityVersion;
    }
    public void setScreenOrientation(boolean isPortrait) {
        // Only logs the orientation; no state is changed.
        ByteRecLogger.debug(TAG, "setScreenOrientation, isPortrait = " + isPortrait);
    }
    /*-------------------------------- Native ---------------------*/
    public native void injectAudioBufferToNative(float[] buffer);
    public native void setJNIDebug(boolean enable);

    /*------------------------------ 公开接口 ------------------------------*/
    public interface StopListener {

        /**
         * 停止成功
         *
         * @param filePath
         */
        void onSuccess(String filePath);

        /**
         * 停止失败
         *
         * @param code
         * @param msg
         */
        void onError(int code, String msg);

    }
    /*------------------------------ 公开接口 ------------------------------*/
}
