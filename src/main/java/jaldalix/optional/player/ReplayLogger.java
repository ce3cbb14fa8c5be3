package jaldalix.optional.player;

/**
 * Where the player writes its log lines.
 */
public interface ReplayLogger {

    void log(String tag, String msg);
}
