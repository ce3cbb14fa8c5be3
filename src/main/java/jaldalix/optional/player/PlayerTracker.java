package jaldalix.optional.player;

import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService;
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Analytics events of the share panel: a share tapped, its result, a save to the album.
 */
public class PlayerTracker {
    public static final String SHARE_CLICK = "video_share_click";
    public static final String SHARE_RESULT = "video_share_result";
    public static final String SAVE_TO_ALBUM = "video_save_to_album";

    public static final String VIDEO_NAME = "video_name";
    public static final String CHANNEL = "channel";
    public static final String RESULT = "result";
    public static final String ERROR_MSG = "error_msg";
    public static final String USER_ID = "user_id";

    public static void trackShareClick(String source, String channel) {
        JSONObject params = new JSONObject();
        try {
            params.put(VIDEO_NAME, source);
            params.put(CHANNEL, channel);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        send(SHARE_CLICK, params);
    }

    public static void trackShareResult(String source, String channel, String result, String errorMsg) {
        JSONObject params = new JSONObject();
        try {
            params.put(VIDEO_NAME, source);
            params.put(CHANNEL, channel);
            params.put(RESULT, result);
            params.put(ERROR_MSG, errorMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        send(SHARE_RESULT, params);
    }

    public static void trackSaveToAlbum(String source) {
        JSONObject params = new JSONObject();
        try {
            params.put(VIDEO_NAME, source);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        send(SAVE_TO_ALBUM, params);
    }

    /**
     * Adds the user id read at send time and hands the event to ICoreDataService.sendLog.
     */
    private static void send(String event, JSONObject params) {
        ICoreDataService coreDataService = ServiceManager.getService(ICoreDataService.class);
        try {
            params.put(USER_ID, coreDataService.getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        coreDataService.sendLog(event, params);
    }
}
