// Stand-in for the SDK monitor setup (an outside SDK): one monitor per aid, with its URLs and
// common params kept as given; nothing is sent.
package com.bytedance.framwork.core.sdkmonitor;

import android.content.Context;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SDKMonitorUtils {
    private static final Map<String, SDKMonitor> monitors = new HashMap<>();
    static final Map<String, List<String>> configUrls = new HashMap<>();
    static final Map<String, List<String>> reportUrls = new HashMap<>();
    static final Map<String, JSONObject> commonParams = new HashMap<>();

    public static synchronized SDKMonitor getInstance(String aid) {
        SDKMonitor monitor = monitors.get(aid);
        if (monitor == null) {
            monitor = new SDKMonitor(aid);
            monitors.put(aid, monitor);
        }
        return monitor;
    }

    public static synchronized void setConfigUrl(String aid, List<String> urls) {
        configUrls.put(aid, urls);
    }

    public static synchronized void setDefaultReportUrl(String aid, List<String> urls) {
        reportUrls.put(aid, urls);
    }

    public static synchronized void initMonitor(Context context, String aid, JSONObject params, Object callback) {
        commonParams.put(aid, params);
    }
}
