/*
 * Contract for a recorder. It takes texture frames, passes them to a list of encoders alongside an
 * optional audio source, and runs a start, pause, resume, stop and release lifecycle. It reports
 * results, captured files and bitmaps through its nested listener interfaces. addEncoder and
 * setAudioSource return the recorder, so calls can be chained.
 */
package jaldalix.optional.screenrecord;

import android.graphics.Bitmap;

import java.util.List;

public interface Recorder {
    /**
     * Hands one frame of the given texture, timed in nanoseconds, to the recording.
     */
    void recordFrame(int textureId, long timestampNs);

    Recorder addEncoder(Encoder encoder);

    List<Encoder> getEncoders();

    Recorder setAudioSource(AudioSource audioSource);

    void setCaptureFileListener(CaptureFileListener listener);

    boolean start();

    void pause();

    void resume();

    void stop();

    void capture();

    void clearAll();

    void release();

    void setRecorderListener(RecorderListener listener);

    interface RecorderListener {
        void onSuccess(String path);

        void onError(int errorCode, String errorMsg);
    }

    String getType();

    interface CaptureFileListener {
        void onCaptureFile(String path);
    }

    void setOutputPath(String path, CaptureFileListener listener);

    void setBitmapListener(BitmapListener listener);

    interface BitmapListener {
        void onBitmap(Bitmap bitmap);
    }
}
