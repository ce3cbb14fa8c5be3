package jaldalix.optional.screenrecord;

/**
 * Takes a Callback2, whose onDone carries no arguments or result.
 */
public interface CallbackRegistrar {
    void setCallback(Callback2 callback2);
}
