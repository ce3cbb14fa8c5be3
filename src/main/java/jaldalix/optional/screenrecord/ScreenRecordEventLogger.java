/*
 * Sends screen-recording analytics events through the host's ICoreDataService. Each send method
 * first offers its arguments to PatchProxy.proxy and returns at once if that gives a non-null
 * result. Otherwise it looks up the service and fills a new JSONObject with its arguments under
 * the key constants here, plus USER_ID from the service. It then passes the object to sendLog
 * under one event-name constant. No state is kept between calls, and a JSONException only prints a
 * stack trace, so the event is dropped without telling the caller.
 */
package jaldalix.optional.screenrecord;

import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService;
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import org.json.JSONException;
import org.json.JSONObject;

public class ScreenRecordEventLogger {
    
    /**
     * Patch hook checked at the top of every send method, with the static flag true and a null
     * target.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Key for the source video's name, sent by both edit-button events.
     */
    public static final String FROM_VIDEO_NAME = "from_video_name";

    /**
     * Key for the popball result's duration, which is stored as a decimal string rather than a
     * number.
     */
    public static final String DURATION = "duration";

    public static final String RECORD_SETTING = "record_setting";
    public static final String VIDEO_MANAGE_LIST = "video_manage_list";

    public static final String MAIN = "main";
    public static final String FREE = "free";

    public static final String HIGH_DEFINITION = "high_definition";

    /**
     * Key for the type argument of the record-button and auto-video-notice events.
     */
    public static final String TYPE = "type";

    public static final String AUTO = "auto";
    public static final String ON = "on";
    public static final String OFF = "off";
    public static final String CANCEL = "cancel";
    public static final String ADMIT = "admit";

    /**
     * Key for the status argument, used only by sendRecordButtonShowLog.
     */
    public static final String STATUS = "status";

    public static final String SUCCESS = "success";
    public static final String FAIL = "fail";

    public static final String MEMORY = "memory";
    public static final String COVER = "cover";
    public static final String TIME = "time";
    public static final String OTHER = "other";

    public static final String GAME_RESULT = "game_result";
    public static final String AUTO_RECORDED = "auto_recorded";
    public static final String VIDEO_EDIT = "video_edit";
    public static final String VIDEO_CHECK = "video_check";
    public static final String SAVE = "save";

    /**
     * Event name for sendPageShowLog; each event-name constant from here through EDIT_BUTTON_CLICK
     * is used by exactly one send method.
     */
    public static final String PUBLISH_SDK_PAGE_SHOW = "publish_sdk_page_show";

    public static final String RECORD_BUTTON_SHOW = "record_button_show";
    public static final String RECORD_BUTTON_CLICK = "record_button_click";

    public static final String RECORD_REQUEST_RESULT = "record_request_result";
    public static final String MY_VIDEO_BUTTON_CLICK = "my_video_button_click";

    public static final String RECORD_POPBALL_CLICK = "record_popball_click";
    public static final String RECORD_POPBALL_RESULT = "record_popball_result";

    public static final String RECORDED_VIDEO_PLAY = "recorded_video_play";

    public static final String AUTO_VIDEO_NOTICE_SHOW = "auto_video_notice_show";
    public static final String AUTO_VIDEO_NOTICE_CLICK = "auto_video_notice_click";

    public static final String EDIT_BUTTON_SHOW = "edit_button_show";
    public static final String EDIT_BUTTON_CLICK = "edit_button_click";

    /**
     * PAGE_NAME goes into nine of the twelve events and ENTER_FROM into five; USER_ID is always
     * filled from the service, never from an argument.
     */
    public static final String PAGE_NAME = "page_name";
    public static final String ENTER_FROM = "enter_from";

    public static final String USER_ID = "user_id";

    /**
     * Before-and-after status pair recorded by the record-button click and popball click events.
     */
    public static final String FROM_STATUS = "from_status";
    public static final String TO_STATUS = "to_status";

    /**
     * Key shared by the request-result and popball-result events.
     */
    public static final String RESULT = "result";

    public static final String REASON = "reason";

    public static final String VIDEO_NAME = "video_name";

    /**
     * The first-notice flag is sent as a String, not a JSON boolean.
     */
    public static final String IF_FIRST_NOTICE = "if_first_notice";

    /**
     * Page-show event with the page and the entry point. If an argument is null, JSONObject.put
     * removes that key instead of storing null.
     */
    public static void sendPageShowLog(String pageName, String enterFrom) {
        // A non-null proxy result means the patched code has already handled the call, so nothing
        // is sent here.
        if (PatchProxy.proxy(new Object[]{pageName, enterFrom}, null, changeQuickRedirect, true, "a2d90d23284ed41cb2f764d856f15c57") != null) {
            return;
        }
        // The service is fetched on each call rather than cached; it supplies the user id and
        // performs the send.
        ICoreDataService iCoreDataService = ServiceManager.getService(ICoreDataService.class);
        try {
            JSONObject params = new JSONObject();
            params.put(PAGE_NAME, pageName);
            params.put(ENTER_FROM, enterFrom);
            // The user id is read after the caller's fields, so it is the last key added.
            params.put(USER_ID, iCoreDataService.getUserId());
            iCoreDataService.sendLog(PUBLISH_SDK_PAGE_SHOW, params);
            return;
        }
        catch (JSONException e) {
            // Printing is the only handling; the caller is not told the event was lost.
            e.printStackTrace();
            return;
        }
    }

    /**
     * Record-button exposure with the button's type and its current status.
     */
    public static void sendRecordButtonShowLog(String pageName, String enterFrom, String type, String status) {
        if (PatchProxy.proxy(new Object[]{pageName, enterFrom, type, status}, null, changeQuickRedirect, true, "de7243f6858553debb21ee20a5d31a6f") != null) {
            return;
        }
        ICoreDataService iCoreDataService = ServiceManager.getService(ICoreDataService.class);
        try {
            JSONObject params = new JSONObject();
            params.put(PAGE_NAME, pageName);
            params.put(ENTER_FROM, enterFrom);
            params.put(TYPE, type);
            params.put(STATUS, status);
            params.put(USER_ID, iCoreDataService.getUserId());
            iCoreDataService.sendLog(RECORD_BUTTON_SHOW, params);
            return;
        }
        catch (JSONException e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Record-button click with the status before and after the click, alongside page, entry point
     * and type.
     */
    public static void sendRecordButtonClickLog(String pageName, String enterFrom, String type, String fromStatus, String toStatus) {
        if (PatchProxy.proxy(new Object[]{pageName, enterFrom, type, fromStatus, toStatus}, null, changeQuickRedirect, true, "45ea2e937900e2a22788f6f2ce290513") != null) {
            return;
        }
        ICoreDataService iCoreDataService = ServiceManager.getService(ICoreDataService.class);
        try {
            JSONObject params = new JSONObject();
            params.put(PAGE_NAME, pageName);
            params.put(ENTER_FROM, enterFrom);
            params.put(TYPE, type);
            params.put(FROM_STATUS, fromStatus);
            params.put(TO_STATUS, toStatus);
            params.put(USER_ID, iCoreDataService.getUserId());
            iCoreDataService.sendLog(RECORD_BUTTON_CLICK, params);
            return;
        }
        catch (JSONException e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Reports the outcome of a recording request as a result string.
     */
    public static void sendRecordRequestResultLog(String pageName, String enterFrom, String result) {
        if (PatchProxy.proxy(new Object[]{pageName, enterFrom, result}, null, changeQuickRedirect, true, "989676cb644877af5cc6b533a8b5f499") != null) {
            return;
        }
        ICoreDataService iCoreDataService = ServiceManager.getService(ICoreDataService.class);
        try {
            JSONObject params = new JSONObject();
            params.put(PAGE_NAME, pageName);
            params.put(ENTER_FROM, enterFrom);
            params.put(RESULT, result);
            params.put(USER_ID, iCoreDataService.getUserId());
            iCoreDataService.sendLog(RECORD_REQUEST_RESULT, params);
            return;
        }
        catch (JSONException e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Same two fields as sendPageShowLog, but sent under a different event name.
     */
    public static void sendMyVideoButtonClickLog(String pageName, String enterFrom) {
        if (PatchProxy.proxy(new Object[]{pageName, enterFrom}, null, changeQuickRedirect, true, "14d6a75b1d05f7f1722c601b3622b58f") != null) {
            return;
        }
        ICoreDataService iCoreDataService = ServiceManager.getService(ICoreDataService.class);
        try {
            JSONObject params = new JSONObject();
            params.put(PAGE_NAME, pageName);
            params.put(ENTER_FROM, enterFrom);
            params.put(USER_ID, iCoreDataService.getUserId());
            iCoreDataService.sendLog(MY_VIDEO_BUTTON_CLICK, params);
            return;
        }
        catch (JSONException e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Popball click with the before and after status; unlike the button events it carries no page
     * or entry point.
     */
    public static void sendPopballClickLog(String fromStatus, String toStatus) {
        if (PatchProxy.proxy(new Object[]{fromStatus, toStatus}, null, changeQuickRedirect, true, "d5f9b25ceb2ecc0e290edc1f70ff87fc") != null) {
            return;
        }
        ICoreDataService iCoreDataService = ServiceManager.getService(ICoreDataService.class);
        try {
            JSONObject params = new JSONObject();
            params.put(FROM_STATUS, fromStatus);
            params.put(TO_STATUS, toStatus);
            params.put(USER_ID, iCoreDataService.getUserId());
            iCoreDataService.sendLog(RECORD_POPBALL_CLICK, params);
            return;
        }
        catch (JSONException e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Popball result with its result, duration and reason.
     */
    public static void sendPopballResultLog(String result, long duration, String reason) {
        if (PatchProxy.proxy(new Object[]{result, new Long(duration), reason}, null, changeQuickRedirect, true, "c702b21a4a391d417fb776eb53d00ed0") != null) {
            return;
        }
        ICoreDataService iCoreDataService = ServiceManager.getService(ICoreDataService.class);
        try {
            JSONObject params = new JSONObject();
            params.put(RESULT, result);
            // Duration is sent as text, e.g. 1500 becomes "1500", not as a JSON number.
            params.put(DURATION, String.valueOf(duration));
            params.put(REASON, reason);
            params.put(USER_ID, iCoreDataService.getUserId());
            iCoreDataService.sendLog(RECORD_POPBALL_RESULT, params);
            return;
        }
        catch (JSONException e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Playback event that identifies the video only by its name, plus the user id.
     */
    public static void sendRecordedVideoPlayLog(String videoName) {
        if (PatchProxy.proxy(new Object[]{videoName}, null, changeQuickRedirect, true, "b2ba29028bbd02bd4455bf8ad2d90223") != null) {
            return;
        }
        ICoreDataService iCoreDataService = ServiceManager.getService(ICoreDataService.class);
        try {
            JSONObject params = new JSONObject();
            params.put(VIDEO_NAME, videoName);
            params.put(USER_ID, iCoreDataService.getUserId());
            iCoreDataService.sendLog(RECORDED_VIDEO_PLAY, params);
            return;
        }
        catch (JSONException e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Notice-shown event; the first-notice flag is stored exactly as the caller passes it.
     */
    public static void sendAutoVideoNoticeShowLog(String pageName, String type, String ifFirstNotice) {
        if (PatchProxy.proxy(new Object[]{pageName, type, ifFirstNotice}, null, changeQuickRedirect, true, "f1238e3af5a8455db59323c433fd5eec") != null) {
            return;
        }
        ICoreDataService iCoreDataService = ServiceManager.getService(ICoreDataService.class);
        try {
            JSONObject params = new JSONObject();
            params.put(PAGE_NAME, pageName);
            params.put(TYPE, type);
            params.put(IF_FIRST_NOTICE, ifFirstNotice);
            params.put(USER_ID, iCoreDataService.getUserId());
            iCoreDataService.sendLog(AUTO_VIDEO_NOTICE_SHOW, params);
            return;
        }
        catch (JSONException e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Click counterpart of sendAutoVideoNoticeShowLog, with the same three fields.
     */
    public static void sendAutoVideoNoticeClickLog(String pageName, String type, String ifFirstNotice) {
        if (PatchProxy.proxy(new Object[]{pageName, type, ifFirstNotice}, null, changeQuickRedirect, true, "980a7ce56a5067169039afdbd8825c71") != null) {
            return;
        }
        ICoreDataService iCoreDataService = ServiceManager.getService(ICoreDataService.class);
        try {
            JSONObject params = new JSONObject();
            params.put(PAGE_NAME, pageName);
            params.put(TYPE, type);
            params.put(IF_FIRST_NOTICE, ifFirstNotice);
            params.put(USER_ID, iCoreDataService.getUserId());
            iCoreDataService.sendLog(AUTO_VIDEO_NOTICE_CLICK, params);
            return;
        }
        catch (JSONException e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Edit-button exposure tied to a video, stored under FROM_VIDEO_NAME.
     */
    public static void sendEditButtonShowLog(String pageName, String fromVideoName) {
        if (PatchProxy.proxy(new Object[]{pageName, fromVideoName}, null, changeQuickRedirect, true, "898aa3cab9fa973a009da8353ede3867") != null) {
            return;
        }
        ICoreDataService iCoreDataService = ServiceManager.getService(ICoreDataService.class);
        try {
            JSONObject params = new JSONObject();
            params.put(PAGE_NAME, pageName);
            params.put(FROM_VIDEO_NAME, fromVideoName);
            params.put(USER_ID, iCoreDataService.getUserId());
            iCoreDataService.sendLog(EDIT_BUTTON_SHOW, params);
            return;
        }
        catch (JSONException e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Click counterpart of sendEditButtonShowLog, with identical fields.
     */
    public static void sendEditButtonClickLog(String pageName, String fromVideoName) {
        if (PatchProxy.proxy(new Object[]{pageName, fromVideoName}, null, changeQuickRedirect, true, "2da6e6771c789da314d913d64cf09700") != null) {
            return;
        }
        ICoreDataService iCoreDataService = ServiceManager.getService(ICoreDataService.class);
        try {
            JSONObject params = new JSONObject();
            params.put(PAGE_NAME, pageName);
            params.put(FROM_VIDEO_NAME, fromVideoName);
            params.put(USER_ID, iCoreDataService.getUserId());
            iCoreDataService.sendLog(EDIT_BUTTON_CLICK, params);
            return;
        }
        catch (JSONException e) {
            e.printStackTrace();
            return;
        }
    }
}
