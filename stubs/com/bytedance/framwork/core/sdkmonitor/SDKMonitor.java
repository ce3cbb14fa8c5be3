// Stand-in for the SDK monitor client (an outside SDK): logs each event; the monitor servers the
// code names are not called.
package com.bytedance.framwork.core.sdkmonitor;

import android.util.Log;

import org.json.JSONObject;

public class SDKMonitor {
    private final String aid;

    SDKMonitor(String aid) {
        this.aid = aid;
    }

    public void monitorEvent(String service, JSONObject category, JSONObject metric, JSONObject extra) {
        Log.d("SDKMonitor", aid + " " + service + " " + category + " " + metric + " " + extra);
    }
}
