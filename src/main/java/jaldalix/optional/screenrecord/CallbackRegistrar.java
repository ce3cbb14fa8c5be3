package jaldalix.optional.screenrecord;

/**
 * Takes an EncoderConfiguredCallback, whose onDone carries no arguments or result.
 */
public interface CallbackRegistrar {
    void setCallback(EncoderConfiguredCallback callback);
}
