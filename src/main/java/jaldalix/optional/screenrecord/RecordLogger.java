/*
 * Declares a logging callback that takes a level, a tag, a message and a throwable; the nested
 * enum lists the levels from DEBUG to ERROR.
 */
package jaldalix.optional.screenrecord;

import com.meituan.robust.ChangeQuickRedirect;

public interface RecordLogger {
    void log(LogLevel level, String tag, String log, Throwable t);

    public static enum LogLevel {
        DEBUG,
        INFO,
        WARN,
        ERROR;
        public static ChangeQuickRedirect changeQuickRedirect;
        private LogLevel() {
        }
    }
}
