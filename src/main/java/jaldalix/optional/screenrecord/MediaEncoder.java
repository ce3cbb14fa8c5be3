package jaldalix.optional.screenrecord;

/**
 * The encoder pair with its MP4 muxer. The output settings are read at each start, so a folder or
 * name set after construction applies to the next recording.
 */
public class MediaEncoder extends MediaCodecEncoder {
    private final Mp4Muxer muxer = new Mp4Muxer();
    private OutputSettings outputSettings;

    public MediaEncoder(VideoEncoderConfig videoConfig, AudioEncoderConfig audioConfig) {
        super(videoConfig, audioConfig);
    }

    public void setOutputSettings(OutputSettings settings) {
        if (outputSettings == null) {
            addConsumer(muxer);
        }
        outputSettings = settings;
    }

    @Override
    public void start() {
        OutputSettings settings = outputSettings;
        if (settings != null) {
            if (settings.getScreenRecordFile() != null) {
                muxer.setScreenRecordFile(settings.getScreenRecordFile());
            }
            muxer.setFileName(settings.getFileName());
        }
        super.start();
    }
}
