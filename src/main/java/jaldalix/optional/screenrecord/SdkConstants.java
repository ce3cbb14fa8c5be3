/*
 * Fixed SDK values: version strings, an app id, string keys for the video config, the audio config
 * and the save directory, and audio defaults.
 */
package jaldalix.optional.screenrecord;

import android.media.MediaCodecInfo;

public class SdkConstants {
    public static final String SDK_VERSION = "0.0.1";
    public static final String CORE_VERSION = "2.0.14";
    public static final String APP_ID = "YOUR_APP_ID";
    public static final String VIDEO_CONFIG_KEY = "KEY_VIDEO_CONFIG";
    public static final String AUDIO_CONFIG_KEY = "KEY_AUDIO_CONFIG";
    public static final String SAVE_DIR_KEY = "KEY_SAVE_DIR_KEy";

    /**
     * These defaults of two channels and 1024000 differ from AudioEncoderConfig's field defaults
     * of one channel and 576000.
     */
    public static final int DEFAULT_CHANNEL_COUNT = 2;
    public static final int DEFAULT_BIT_RATE = 1024000;
    public static final int DEFAULT_PROFILE = MediaCodecInfo.CodecProfileLevel.AACObjectLC;
}
