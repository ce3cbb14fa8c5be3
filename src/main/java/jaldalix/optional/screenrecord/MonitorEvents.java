/*
 * Fixed names for monitoring events, grouped by stage: screen and audio capture, encoding,
 * consuming, per-stage durations, performance, frame and file data, and game recording. Two int
 * codes tell video from audio. All are compile-time constants, so callers inline the values at
 * build time, and a changed value only takes effect in code that is compiled again.
 */
package jaldalix.optional.screenrecord;

/**
 * The string values are event names handed to MonitorLog.monitorEvent, as AudioSourceBase does
 * with EVENT_AUDIO_START and EVENT_AUDIO_STOP. Editing a value changes what gets reported.
 */
public final class MonitorEvents {

    /**
     * These two are int codes, not event names, and they must keep distinct values for video and
     * audio to be told apart.
     */
    public final static int TYPE_VIDEO = 0;
    public final static int TYPE_AUDIO = 1;

    public static final String EVENT_NO_AVAILABLE_INPUT_MANY_TIMES = "grecorder_err_input_no_available_many_time";

    public static final String EVENT_GRAPHICS_START = "grecorder_graphics_start";//屏幕采集开始
    public static final String EVENT_GRAPHICS_STOP = "grecorder_graphics_stop";//屏幕采集结束
    public static final String EVENT_GRAPHICS_RESUME = "grecorder_graphics_resume";

    public static final String EVENT_AUDIO_START = "grecorder_audio_start";//音频采集初始化
    public static final String EVENT_AUDIO_STOP = "grecorder_audio_stop";//音频采集停止

    public static final String EVENT_ENCODE_START = "grecorder_encode_start";//编码器初始化
    public static final String EVENT_ENCODE_STOP = "grecorder_encode_stop";//编码器停止

    public static final String EVENT_CONSUME_START = "grecorder_consume_start";
    public static final String EVENT_CONSUME_STOP = "grecorder_consume_stop";

    public static final String EVENT_DURATION_CAPTURE = "grecorder_duration_capture";//采集阶段耗时

    public static final String EVENT_DURATION_RGBA = "grecorder_duration_rgba";//ARGB转换阶段耗时
    public static final String EVENT_DURATION_YUV = "grecorder_duration_yuv";//yuv编码阶段耗时

    /**
     * Encode and consume timings get their own names, separate from the capture, RGBA and YUV
     * ones, so each stage's duration can be read apart in reports.
     */
    public static final String EVENT_DURATION_ENCODE = "grecorder_duration_encode";
    public static final String EVENT_DURATION_CONSUME = "grecorder_duration_consume";

    public static final String EVENT_PERFORMANCE = "grecorder_performance";

    public static final String EVENT_FILE_FPS ="grecorder_file_fps";

    public static final String EVENT_UNITY_RECORDER_START = "unity_recorder_start";//游戏录制
    public static final String EVENT_UNITY_RECORDER_STOP = "unity_recorder_stop";//游戏录制

    public static final String EVENT_LAST_PTS = "grecorder_each_record_last_pts";

    public static final String EVENT_FRAME_INFO = "grecorder_frame_info";
    public static final String EVENT_OTHER_INFO = "grecorder_other_info";

    public static final String EVENT_MAX_AUDIO_BUFFER_USED_SIZE = "grecorder_max_audio_buffer_used_size";

}
