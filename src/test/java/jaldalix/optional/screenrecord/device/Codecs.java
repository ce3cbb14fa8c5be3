// The device's codec list as the recorder needs it: an AVC and an AAC encoder.
package jaldalix.optional.screenrecord.device;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

public final class Codecs {
    /**
     * Registers both encoders twice in Robolectric: by MIME type, so an encoder of that type can
     * be created, and in the codec list, so a search of the list finds it. Call this before the
     * code under test looks for or creates an encoder.
     */
    public static void install() {
        // The codecs pass their input through, with input buffers as large as the encoders ask.
        ShadowMediaCodec.CodecConfig passThrough = new ShadowMediaCodec.CodecConfig(256 * 1024, 256 * 1024,
                (in, out) -> out.put(in));
        // AVC and AAC share one config, so input of either kind is copied to the output unchanged.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, passThrough);
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, passThrough);
        // The AVC entry is 1280x720 and lists only COLOR_FormatSurface, the colour format of an
        // encoder that takes its frames from a Surface.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("test.avc.encoder")
                .setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1280, 720))
                        .setIsEncoder(true)
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface})
                        .build())
                .build());
        // The AAC entry is 44100 Hz stereo and lists no colour formats.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("test.aac.encoder")
                .setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2))
                        .setIsEncoder(true)
                        .build())
                .build());
    }
}
