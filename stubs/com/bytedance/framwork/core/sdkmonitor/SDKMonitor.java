// Stand-in for the SDK monitor client (an outside SDK): keeps each event in memory and logs it; the
// monitor servers the code names are not called.
package com.bytedance.framwork.core.sdkmonitor;

import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class SDKMonitor {
    private final String aid;
    /** Each event as {service, category, metric, extra}, in the order sent. */
    public final List<Object[]> events = new ArrayList<>();

    SDKMonitor(String aid) {
        this.aid = aid;
    }

    public void monitorEvent(String service, JSONObject category, JSONObject metric, JSONObject extra) {
        synchronized (events) {
            events.add(new Object[]{service, category, metric, extra});
        }
        Log.d("SDKMonitor", aid + " " + service + " " + category + " " + metric + " " + extra);
    }
}
