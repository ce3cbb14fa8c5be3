/*
 * Implementations receive each message together with a throwable.
 */
package jaldalix.common.host;

/**
 * Where AppLogger sends the AppLog SDK's messages.
 */
public interface LogHandler {
    void log(String message, Throwable error);
}
