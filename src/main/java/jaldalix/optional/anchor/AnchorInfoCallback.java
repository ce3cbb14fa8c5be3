/*
 * Implementations check the code first; on -1 the content is empty, not null.
 */
package jaldalix.optional.anchor;

/**
 * Answer of DouYinAnchorSdk.fetchAnchorInfo: code 0 with the anchor payload, or -1 with "".
 */
public interface AnchorInfoCallback {
    void onDone(int code, String anchorContent);
}
