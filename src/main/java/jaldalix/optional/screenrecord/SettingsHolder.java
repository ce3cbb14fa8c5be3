/*
 * Holds the recorder's on/off switch, buffer limits, audio switch and log flags with built-in
 * defaults. resolveSettings overwrites them from a settings JSON, and the getters expose the
 * result. Only resolveSettings and toString go through the PatchProxy gate held in
 * changeQuickRedirect.
 */
package jaldalix.optional.screenrecord;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import org.json.JSONObject;

public class SettingsHolder {

    public static ChangeQuickRedirect changeQuickRedirect;
    private final String TAG = "SettingsHolder";

    /**
     * Defaults to false, so recording stays off until a settings object turns it on.
     */
    private boolean isSupportRecord = false; //可被关闭， 降级
    private int videoFrameBufferLimit = 10; //录屏 video 帧buffer的限制
    private int audioInputBufferLimit = 10; //录屏 audio input的限制
    /**
     * Default 2, exposed by getUnConsumeAudioFrameSampleCount at the end of the class.
     */
    private int unConsumeAudioFrameSampleCount = 2;
    private boolean isOpenAudio = true;
    private boolean isOpenPeriodLog = false;
    private boolean isOpenAllDebugLog = false;

    public boolean isSupportRecord() {
        return isSupportRecord;
    }

    public int getVideoFrameBufferLimit() {
        return videoFrameBufferLimit;
    }

    public int getAudioInputBufferLimit() {
        return audioInputBufferLimit;
    }

    public boolean isOpenAudio() {
        return isOpenAudio;
    }

    public boolean isOpenPeriodLog() {
        return isOpenPeriodLog;
    }

    public boolean isOpenAllDebugLog() {
        return isOpenAllDebugLog;
    }

    /**
     * A null object returns at once, with no log. Only the nested recorder_applicable_config
     * object is read. Each key that is absent or not convertible gets the same default as its
     * field initializer, so a later call can reset a value set by an earlier one. Example:
     * {"recorder_applicable_config":{"is_support_record":true}} gives isSupportRecord true and
     * both buffer limits 10.
     */
    void resolveSettings(JSONObject jsonObject) {
        if (PatchProxy.proxy(new Object[]{jsonObject}, this, changeQuickRedirect, false,
                "467531980c2d8128cd7216d5d3c4eced") != null) {
            return;
        }
        if (jsonObject == null) {
            return;
        }
        JSONObject recorderApplicableJsonObject = jsonObject.optJSONObject("recorder_applicable_config");
        // Without the nested object every field keeps its current value, but the debug line below
        // is still written.
        if (recorderApplicableJsonObject != null) {
            isSupportRecord = recorderApplicableJsonObject.optBoolean("is_support_record", false);
            videoFrameBufferLimit = recorderApplicableJsonObject.optInt("video_frame_buffer_limit", 10);
            audioInputBufferLimit = recorderApplicableJsonObject.optInt("audio_encode_input_buffer_limit", 10);
            unConsumeAudioFrameSampleCount = recorderApplicableJsonObject.optInt("un_consume_audio_frame_sample_count", 2);

            isOpenAudio = recorderApplicableJsonObject.optBoolean("is_open_audio",true);
            isOpenPeriodLog = recorderApplicableJsonObject.optBoolean("is_open_period_log", false);
            isOpenAllDebugLog = recorderApplicableJsonObject.optBoolean("is_open_all_debug_log", false);
        }

        if (ByteRecLogger.enable()) {
            ByteRecLogger.debug(TAG, "resolveSettings: settings = [ " + jsonObject.toString() + " ] , SettingsHolder = [ " + toString() + " ]");
        }
    }
    /**
     * Three fields are labelled with an m prefix that their field names lack, so map them back
     * when reading logs.
     */
    @Override
    public String toString() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false,
                "b7576ad8b834600621a79371f3f6f88d");
        if (result != null) {
            return (String) result.result;
        }
        return "SettingsHolder{" +
                "TAG='" + TAG + '\'' +
                ", isSupportRecord=" + isSupportRecord +
                ", mVideoFrameBufferLimit=" + videoFrameBufferLimit +
                ", mAudioInputBufferLimit=" + audioInputBufferLimit +
                ", mUnConsumeAudioFrameSampleCount=" + unConsumeAudioFrameSampleCount +
                ", isOpenAudio=" + isOpenAudio +
                ", isOpenPeriodLog=" + isOpenPeriodLog +
                ", isOpenAllDebugLog=" + isOpenAllDebugLog +
                '}';
    }

    public int getUnConsumeAudioFrameSampleCount() {
        return unConsumeAudioFrameSampleCount;
    }
}
