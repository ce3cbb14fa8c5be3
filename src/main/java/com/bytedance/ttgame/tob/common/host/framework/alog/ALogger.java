/*
 * Thin wrappers over android.util.Log, one per level, plus an error variant that also logs a
 * throwable's stack.
 */
package com.bytedance.ttgame.tob.common.host.framework.alog;

import android.util.Log;

/**
 * The SDK's log: writes to logcat under the caller's tag.
 */
public class ALogger {
    public static void d(String tag, String msg) {
        // String.valueOf turns a null msg into the text "null", so callers may pass null messages.
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }
}
