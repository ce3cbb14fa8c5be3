package jaldalix.optional.player;

import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService;
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Analytics events of the player's video actions.
 */
public class VideoReporter {
    public static final String VIDEO_DELETE = "video_delete";
    public static final String VIDEO_NAME = "video_name";
    public static final String USER_ID = "user_id";

    /**
     * Sends video_delete with the video name and the user id.
     */
    public static void reportDelete(String videoId) {
        ICoreDataService coreDataService = ServiceManager.getService(ICoreDataService.class);
        try {
            JSONObject params = new JSONObject();
            params.put(VIDEO_NAME, videoId);
            params.put(USER_ID, coreDataService.getUserId());
            coreDataService.sendLog(VIDEO_DELETE, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
