/*
 * Carries a share outcome's code and message to the event callback. Both fields are public and can
 * be changed after construction, and toString formats them for the log line.
 */
package com.bytedance.ttgame.tob.optional.share.api;

/**
 * Outcome of a share. errorCode 0: shared, -2: cancelled, -6: target app not installed, other
 * values: failed.
 */
public class TTShareResult {
    public int errorCode;
    public String errorMsg;

    public TTShareResult(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    @Override
    public String toString() {
        return "TTShareResult{errorCode=" + errorCode + ", errorMsg='" + errorMsg + "'}";
    }
}
