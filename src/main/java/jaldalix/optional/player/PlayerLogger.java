package jaldalix.optional.player;

/**
 * Where the player writes its log lines.
 */
public interface PlayerLogger {

    void log(String tag, String msg);
}
