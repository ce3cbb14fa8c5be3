/*
 * Service interface for monitor events, which carry string categories, numeric metrics and
 * optional extra JSON, and for reporting code paths that should not run. MonitorService writes
 * both to the log.
 */
package com.bytedance.ttgame.tob.common.host.base.api.monitor;

import com.bytedance.ttgame.tob.framework.service.annotation.IService;

import org.json.JSONObject;

import java.util.Map;

public interface IMonitorService extends IService {
    void monitorEvent(String serviceName, Map<String, String> category, Map<String, Double> metric,
                      JSONObject logExtr);

    void ensureNotReachHere(String message, String type, Throwable throwable);
}
