/*
 * Contract for a sink of media frames. It receives video and audio frames as a ByteBuffer with
 * MediaCodec.BufferInfo, format changes for both tracks, and start, end, reset and active-state
 * calls. It reports a result path or an error code through ConsumerListener. The KEY_ constants
 * name pts, size, offset and flag frame fields plus width and height.
 */
package jaldalix.optional.screenrecord;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

public interface Consumer {
    String KEY_PTS = "pts";
    String KEY_SIZE = "size";
    String KEY_OFFSET = "offset";
    String KEY_FLAG = "flag";
    String KEY_WIDTH = "width";
    String KEY_HEIGHT = "height";

    void setTrackId(String trackId);

    void start();

    String getType();

    void onVideoFrame(ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo);

    void onAudioFrame(ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo);

    void onFormatChanged(MediaFormat videoFormat, MediaFormat audioFormat);

    void end();

    boolean isActive();

    void reset();

    void setListener(ConsumerListener listener);

    interface ConsumerListener {
        void onSuccess(String path);

        void onError(int errorCode, String errorMsg);
    }
}
