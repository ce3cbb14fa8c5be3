/*
 * Answers from AppLog's static state alone: an instance must be present, the config's app id must
 * equal AppLog's aid, and the device id must not be empty.
 */
package jaldalix.common.host;

import com.bytedance.applog.AppLog;

import org.json.JSONObject;

/**
 * Checks that AppLog reports for this app: it is running under the app's id with a device id.
 */
public class EventVerifier {
    public static boolean verify(HostContext context, JSONObject extra, String verifyKey) {
        return AppLog.e != null && context.config.getAppId().equals(AppLog.getAid())
                && !AppLog.getDid().isEmpty();
    }
}
