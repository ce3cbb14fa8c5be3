package jaldalix.optional.screenrecord;

/**
 * Single no-argument completion callback, registered through CallbackRegistrar.setCallback.
 */
public interface Callback2 {

    void onDone();
}
