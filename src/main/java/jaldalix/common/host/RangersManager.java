/*
 * Keeps one instance per app id, made on the first request and held in a static map. The map
 * lookup and the switch writes are synchronized. A later call with the same verify key replaces
 * the earlier switch.
 */
package jaldalix.common.host;

import java.util.HashMap;
import java.util.Map;

/**
 * Per-app switch of event verification, by verify key.
 */
public class RangersManager {
    private static final Map<String, RangersManager> sInstances = new HashMap<>();
    private final Map<String, Boolean> verifyEnabled = new HashMap<>();

    public static synchronized RangersManager getInstance(String appId) {
        RangersManager manager = sInstances.get(appId);
        if (manager == null) {
            manager = new RangersManager();
            sInstances.put(appId, manager);
        }
        return manager;
    }

    public synchronized void setRangersEventVerifyEnable(boolean enable, String verifyKey) {
        verifyEnabled.put(verifyKey, enable);
    }
}
