/*
 * Single-method callback with no arguments and no result.
 */
package jaldalix.optional.screenrecord;

public interface EncoderConfiguredCallback {

    void onDone();
}
