/*
 * Listener for recording start, resume, stop, and errors with codes.
 */
package jaldalix.optional.screenrecord;

public interface RecordListener {
    void onStart();

    void onResume();

    void onStop();

    void onError(int errorCode, String msg);
}
