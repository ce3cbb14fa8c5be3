/*
 * Global switch for logging, toasts and debug UI; false until it is set.
 */
package jaldalix.optional.anchor;

public class LogConfig {
    public static boolean enabled;
}
