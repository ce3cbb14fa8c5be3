/*
 * Receives named events, each carrying category, metric and extra JSON objects.
 */
package jaldalix.optional.screenrecord;

import org.json.JSONObject;

public interface EventListener {
    void onEvent(String eventName, JSONObject category, JSONObject metric, JSONObject extra);
}
