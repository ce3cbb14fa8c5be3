/*
 * Declares error-code constants, with NO_ERROR as zero, and two callbacks: onPrepareResult with a
 * flag and a code, and onResult with a UnionReplayResult. @Keep preserves these names through code
 * shrinking.
 */
package com.bytedance.ttgame.tob.optional.screenrecord.api;

import androidx.annotation.Keep;

@Keep
public interface UnionReplayCallback {
    int NO_ERROR = 0;
    int EXIT_OR_OUT_OF_MEMORY = 1;
    int RECORD_ERROR = 2;
    int NOT_PREPARE = 3;
    int USER_REJECT = 4;
    int ALREADY_RECORDING = 5;
    int DEVICE_NOT_SUPPORT = 6;
    int DISK_SPACE_NOT_ENOUGH = 7;
    int MORE_THAN_ONE_HOURS = 8;
    int OTHER_ERROR = 999;

    @Keep
    void onPrepareResult(Boolean prepare, int errorCode);

    @Keep
    void onResult(UnionReplayResult result);
}
