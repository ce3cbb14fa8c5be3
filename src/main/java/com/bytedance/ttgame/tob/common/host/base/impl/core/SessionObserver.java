/*
 * Copies the session id of each AppLog batch event into CommonCoreData so it can be read through
 * getSessionValue, and ignores session start and terminate.
 */
package com.bytedance.ttgame.tob.common.host.base.impl.core;

import com.bytedance.applog.ISessionObserver;

import org.json.JSONObject;

public class SessionObserver implements ISessionObserver {
    @Override
    public void onSessionStart(long time, String session) {

    }

    @Override
    public void onSessionBatchEvent(long sessionSeq, String sessionId, JSONObject event) {
        CommonCoreData.getInstance().setSessionValue(sessionId);
    }

    @Override
    public void onSessionTerminate(long sessionSeq, String sessionId, JSONObject event) {

    }
}
