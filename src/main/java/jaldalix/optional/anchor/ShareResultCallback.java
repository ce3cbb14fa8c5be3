/*
 * Check success before using the content; failures pass an empty string.
 */
package jaldalix.optional.anchor;

/**
 * Result of the video check: success and the pretty-printed answer, or (false, "").
 */
public interface ShareResultCallback {
    void onResult(boolean success, String resultContent);
}
