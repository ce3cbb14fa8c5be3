/*
 * Receives a result code (0 ok, 1 partial, -1 failed) and a message.
 */
package jaldalix.optional.anchor;

public interface ResultCallback {
    int CODE_OK = 0;
    int CODE_PARTIAL = 1;
    int CODE_FAILED = -1;

    void onResult(int code, String msg);
}
