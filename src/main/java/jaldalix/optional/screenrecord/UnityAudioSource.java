/*
 * Process-wide audio source whose sample buffers arrive through dispatchBytes and dispatchFloats.
 * Each buffer goes first to an optional UnityAudioListener and then, unless muted, to the current
 * encoder. recordVoiceConfig parses a sample rate from JSON, keeps it for getSampleRate and hands
 * it to the listener. start and stop only switch voice on or off through an optional
 * UnityVoiceController. Encoder, listener and controller are plain fields read at each call, so
 * setting or clearing one takes effect on the next dispatch.
 */
package jaldalix.optional.screenrecord;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityAudioSource extends AudioSourceBase {
    public static ChangeQuickRedirect changeQuickRedirect;
    private final String TAG = "UnityAudioSource";
    private UnityAudioListener unityAudioListener;
    /**
     * volatile lets the unlocked first check in getInstance see a fully built object; without it
     * another thread could read a partly constructed instance.
     */
    private static volatile UnityAudioSource instance;
    private Encoder encoder;
    private boolean muted = false;

    public interface UnityAudioListener {
        void onConfig(AudioConfig config);

        void onBytes(int channels, byte[] data, int length, int samplesPerChannel);

        void onFloats(int channels, float[] data, int length, int sampleRate);
    }

    private UnityAudioSource() {
        // The label "unity sound" becomes the type in any start or stop report built by
        // AudioSourceBase.
        super("unity sound");
    }

    public static UnityAudioSource getInstance() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, "ad32b94756136ce7f033ef291fc9bae2");
        if (proxy != null) {
            return (UnityAudioSource) proxy.result;
        }
        // The outer check skips locking once the instance exists, and the inner check stops two
        // racing threads from each creating one.
        if (instance == null) {
            synchronized (UnityAudioSource.class) {
                if (instance == null) {
                    instance = new UnityAudioSource();
                }
            }
        }
        return instance;
    }

    /**
     * Until stop() ends the recording, samples no longer reach the encoder, though listeners still
     * receive them.
     */
    public void mute() {
        this.muted = true;
    }

    public void recordVoiceConfig(String jsonStr) {
        if (PatchProxy.proxy(new Object[]{jsonStr}, this, changeQuickRedirect, false, "4460f52a704c3543b4dcf83b2149b67c") != null) {
            return;
        }
        if (ByteRecLogger.enable()) {
            ByteRecLogger.debug(TAG, "UnityAudioSource : recordVoiceConfig：" + jsonStr);
        }
        // Starts at 44100, so the listener gets that rate when parsing fails.
        AudioConfig audioConfig = new AudioConfig();
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            // For {"sampleRate":48000} both values become 48000. For valid JSON without the key,
            // optInt yields 44100 and resets the stored rate to it.
            audioConfig.sampleRate = jsonObject.optInt("sampleRate", 44100);
            this.sampleRate = audioConfig.sampleRate;
        } catch (JSONException e) {
            // Malformed JSON throws before the assignment, so the stored rate keeps its previous
            // value.
            ByteRecLogger.warnTag(e.getMessage());
        }
        // The listener is told even after a parse failure, and each call gets a new AudioConfig
        // object.
        if (this.unityAudioListener != null) {
            this.unityAudioListener.onConfig(audioConfig);
        }
    }

    /**
     * The default rate (as AudioConfig's) until recordVoiceConfig has parsed a config once.
     */
    private int sampleRate = 44100;

    public int getSampleRate() {
        return this.sampleRate;
    }

    public void dispatchBytes(int channels, byte[] array, int length, int bitsPerSample, int samplesPerChannel, long timestampNs) {
        if (PatchProxy.proxy(new Object[]{Integer.valueOf(channels), array, Integer.valueOf(length), Integer.valueOf(bitsPerSample), Integer.valueOf(samplesPerChannel), Long.valueOf(timestampNs)}, this, changeQuickRedirect, false, "bd3cc20f2b4edd28da5a5f42f0717418") != null) {
            return;
        }
        // The check avoids building the debug string when logging is off.
        if (ByteRecLogger.enable()) {
            ByteRecLogger.debug(TAG, "UnityAudioSource : recordVoice[B],channels:" + channels + ",length:" + length + ", timestampNs:" + timestampNs);
        }
        // Listeners are fed before the mute check, so they see every buffer even when muted. The
        // fourth argument here is samplesPerChannel; dispatchFloats passes sampleRate in that slot.
        if (this.unityAudioListener != null) {
            this.unityAudioListener.onBytes(channels, array, length, samplesPerChannel);
        }

        if (muted) {
            return;
        }
        if (encoder != null) {
            this.encoder.pushAudioBytes(channels, array, length, bitsPerSample, timestampNs);
        } else {
            // With no encoder the buffer is dropped and the monitor gets its timestamp in
            // microseconds, e.g. 2,000,000,000 ns becomes 2,000,000.
            RecorderMonitor.getInstance().reportFrameInfoOnce(timestampNs / 1000, 1, 22100, null);
        }
    }

    public void dispatchFloats(int channels, float[] array, int length, int sampleRate, long timestampNs) {
        if (PatchProxy.proxy(new Object[]{Integer.valueOf(channels), array, Integer.valueOf(length), Integer.valueOf(sampleRate), Long.valueOf(timestampNs)}, this, changeQuickRedirect, false, "bfa211668e835929af5fff896948aaa6") != null) {
            return;
        }
        if (ByteRecLogger.enable()) {
            ByteRecLogger.debug(TAG, "UnityAudioSource : recordVoice[F],channels:" + channels + ",length:" + length + ", timestampNs:" + timestampNs);
        }
        if (this.unityAudioListener != null) {
            this.unityAudioListener.onFloats(channels, array, length, sampleRate);
        }

        if (muted) {
            return;
        }

        // Unlike dispatchBytes, a missing encoder here drops the buffer with no report.
        if (this.encoder != null) {
            // The sampleRate argument reaches only the listener; the encoder gets channels, data,
            // length and time.
            this.encoder.pushAudioFloats(channels, array, length, timestampNs);
        }
    }

    /**
     * Optional: while null, start, stop and the two voice methods do nothing beyond their other
     * steps.
     */
    private UnityVoiceController unityVoiceController;

    public void setUnityVoiceController(UnityVoiceController unityVoiceController) {
        this.unityVoiceController = unityVoiceController;
    }

    public void enableUnityVoice() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "6b80aef6badb93f7d33c4cea9317d14c") != null) {
            return;
        }
        if (unityVoiceController != null) {
            unityVoiceController.enableUnityVoice();
        }
    }

    public void disableUnityVoice() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "4b3165b0ee09b06b1b47813f5e456073") != null) {
            return;
        }
        if (unityVoiceController != null) {
            unityVoiceController.disableUnityVoice();
        }
    }

    @Override
    public void setEncoder(Encoder encoder) {
        if (PatchProxy.proxy(new Object[]{encoder}, this, changeQuickRedirect, false, "b6d025a61e36aab5717295d43665cead") != null) {
            return;
        }
        ByteRecLogger.info(TAG, "#encoder");
        this.encoder = encoder;
    }

    public interface UnityVoiceController {
        void enableUnityVoice();

        void disableUnityVoice();
    }

    /**
     * start and stop switch Unity voice through the controller, if one is set; stop also ends a
     * mute.
     */
    @Override
    public void start() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "6c6dc06203a19fdd64919acd39e95ecd") != null) {
            return;
        }
        if (unityVoiceController != null) {
            unityVoiceController.enableUnityVoice();
        }
    }

    @Override
    public void stop() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "03c3806ef72e1e98add56deb10f70842") != null) {
            return;
        }
        // Cleared before the controller check, so the mute ends even when no controller is set.
        muted = false;
        if (unityVoiceController != null) {
            unityVoiceController.disableUnityVoice();
        }
    }

    /**
     * Carries only the sample rate, defaulting to the same 44100 as the source's own field.
     */
    public static class AudioConfig {
        public int sampleRate = 44100;
    }

    /**
     * Replaces any earlier listener; null stops all listener callbacks from config and dispatch
     * calls.
     */
    public void setUnityAudioListener(UnityAudioListener unityAudioListener) {
        if (PatchProxy.proxy(new Object[]{unityAudioListener}, this, changeQuickRedirect, false, "e767b951d72adaf63b40785e159fb3d7") != null) {
            return;
        }
        ByteRecLogger.info(TAG, "#setUnityAudioListener");
        this.unityAudioListener = unityAudioListener;
    }
}
