// Stand-in for the outside common utility library's Logger: messages at or above the level go to
// the registered handlers, or to logcat while none is registered.
package com.bytedance.common.utility;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Logger {

    public abstract static class LogHandler {
        public abstract void logV(String tag, String message);

        public abstract void logV(String tag, String message, Throwable t);

        public abstract void logD(String tag, String message);

        public abstract void logD(String tag, String message, Throwable t);

        public abstract void logI(String tag, String message);

        public abstract void logI(String tag, String message, Throwable t);

        public abstract void logW(String tag, String message);

        public abstract void logW(String tag, String message, Throwable t);

        public abstract void logE(String tag, String message);

        public abstract void logE(String tag, String message, Throwable t);

        public abstract void logK(String tag, String message);

        public abstract boolean isLoggable(int logLevel);
    }

    private static final List<LogHandler> sHandlers = new CopyOnWriteArrayList<>();
    private static volatile int sLevel = Log.INFO;

    public static void registerLogHandler(LogHandler handler) {
        sHandlers.add(handler);
    }

    public static void setLogLevel(int level) {
        sLevel = level;
    }

    public static void d(String tag, String message) {
        if (sLevel > Log.DEBUG) {
            return;
        }
        if (sHandlers.isEmpty()) {
            Log.d(tag, message);
        }
        for (LogHandler handler : sHandlers) {
            if (handler.isLoggable(Log.DEBUG)) {
                handler.logD(tag, message);
            }
        }
    }
}
