package jaldalix.optional.player;

import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger;

/**
 * The player's default logger: lines go to ALogger.
 */
public final class PlayerLog {
    private static final PlayerLogger DEFAULT = new PlayerLogger() {
        @Override
        public void log(String tag, String msg) {
            ALogger.i(tag, msg);
        }
    };

    private PlayerLog() {
    }

    public static PlayerLogger getDefault() {
        return DEFAULT;
    }
}
