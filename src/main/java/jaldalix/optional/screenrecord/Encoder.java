package jaldalix.optional.screenrecord;

import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

public interface Encoder {
    void start();

    String getType();

    void setMuted(boolean isMuted);

    /**
     * Override this method can set your custom format.
     *
     * @param configuration audio params
     */
    void setAudioConfig(AudioEncoderConfig configuration);

    /**
     * Override this method can set your custom format.
     *
     * @param configuration video params
     */
    void setVideoConfig(VideoEncoderConfig configuration);

    /**
     * Audio config may be null; video config must not be.
     */
    @Nullable
    AudioEncoderConfig getAudioConfig();

    @NonNull
    VideoEncoderConfig getVideoConfig();

    /**
     * UnityAudioSource passes its timestampNs straight through as pts here and in pushAudioFloats,
     * so pts is in nanoseconds.
     */
    void pushAudioBytes(int channelNum, byte[] data, int length, int bitsPerSample, long pts);

    void pushAudioFloats(int channelNum, float[] data, int length, long pts);

    void pushBytes(byte[] data, int width, int height, long pts);

    Surface createInputSurface();

    void sendApplicationPauseStatus(boolean isPause, long timestampNs);

    void release();

    /**
     * addConsumer and removeConsumer return an Encoder so calls can be chained.
     */
    Encoder addConsumer(Consumer consumer);

    Encoder removeConsumer(Consumer consumer);

    List<Consumer> getConsumers();

    boolean isActive();

    void setTrackId(String trackId);

    interface EncoderListener {
        void onSuccess(String path);

        void onError(int errorCode, String errorMsg);
    }

    /**
     * Stops the encoding; the listener hears how it ended.
     */
    void stop(EncoderListener listener);
}
