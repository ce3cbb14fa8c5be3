// Stand-in for the AppLog (device id and event reporting) SDK: session callbacks.
package com.bytedance.applog;

import org.json.JSONObject;

public interface ISessionObserver {
    void onSessionStart(long time, String session);

    void onSessionBatchEvent(long sessionSeq, String sessionId, JSONObject event);

    /**
     * This stub's AppLog never calls this, unlike the SDK, which calls it when a session ends.
     */
    void onSessionTerminate(long sessionSeq, String sessionId, JSONObject event);
}
