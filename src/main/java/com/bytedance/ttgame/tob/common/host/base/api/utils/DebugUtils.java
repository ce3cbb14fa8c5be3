/*
 * Debug-state check that asks the Android runtime whether a debugger is connected to this process.
 */
package com.bytedance.ttgame.tob.common.host.base.api.utils;

import android.content.Context;
import android.os.Debug;

public class DebugUtils {
    /**
     * Whether a debugger is attached to this process.
     */
    public static boolean isAttachDebugger(Context context) {
        return Debug.isDebuggerConnected();
    }
}
