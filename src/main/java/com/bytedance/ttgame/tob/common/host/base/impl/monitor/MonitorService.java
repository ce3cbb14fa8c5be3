/*
 * Implements IMonitorService by writing to ALogger. Events go out at info level, and unexpected
 * paths at error level with the throwable attached.
 */
package com.bytedance.ttgame.tob.common.host.base.impl.monitor;

import com.bytedance.ttgame.tob.common.host.base.api.monitor.IMonitorService;
import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger;

import org.json.JSONObject;

import java.util.Map;

/**
 * Records the SDK's monitor events and unexpected errors in its log.
 */
public class MonitorService implements IMonitorService {
    private static final String TAG = "MonitorService";

    @Override
    public void monitorEvent(String serviceName, Map<String, String> category, Map<String, Double> metric,
                             JSONObject logExtr) {
        // The maps are printed through their toString, and the extra part is left out when logExtr
        // is null, e.g. "event pay category={a=b} metric={t=1.0}".
        ALogger.i(TAG, "event " + serviceName + " category=" + category + " metric=" + metric
                + (logExtr == null ? "" : " extra=" + logExtr));
    }

    @Override
    public void ensureNotReachHere(String message, String type, Throwable throwable) {
        ALogger.e(TAG, "not reach here: " + message + " " + type, throwable);
    }
}
