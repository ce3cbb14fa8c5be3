package jaldalix.optional.player;

import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService;
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager;

import org.json.JSONException;
import org.json.JSONObject;

import jaldalix.optional.screenrecord.ScreenRecordEventLogger;

/**
 * Analytics events of the share panel: a share tapped, its result, a save to the album.
 */
public class PlayerTracker {
    private static final String CHANNEL = "channel";

    public static void trackShareClick(String source, String channel) {
        send("video_share_click", source, CHANNEL, channel);
    }

    public static void trackShareResult(String source, String channel, String result, String errorMsg) {
        send("video_share_result", source, CHANNEL, channel, ScreenRecordEventLogger.RESULT, result,
                "error_msg", errorMsg);
    }

    public static void trackSaveToAlbum(String source) {
        send("video_save_to_album", source);
    }

    /**
     * Hands the event to ICoreDataService.sendLog with the video name, the given key/value pairs
     * and the user id read at send time.
     */
    static void send(String event, String videoName, String... keyValues) {
        ICoreDataService coreDataService = ServiceManager.getService(ICoreDataService.class);
        try {
            JSONObject params = new JSONObject();
            params.put(ScreenRecordEventLogger.VIDEO_NAME, videoName);
            for (int i = 0; i < keyValues.length; i += 2) {
                params.put(keyValues[i], keyValues[i + 1]);
            }
            params.put(ScreenRecordEventLogger.USER_ID, coreDataService.getUserId());
            coreDataService.sendLog(event, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
