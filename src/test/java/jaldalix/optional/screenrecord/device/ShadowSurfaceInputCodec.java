// Stand-in for the device's video encoder input Surface (Robolectric's codec has none): the Surface
// handed out is remembered with its codec, and feed() puts a frame drawn into it into that codec,
// in synchronous mode through dequeueInputBuffer, in callback mode through the input buffers the
// codec offers (which the Surface owns, so the app's callback does not see them). As a device
// encoder does, the codec keeps the frame last drawn until the next one or until the end of input
// is signalled, which then also ends its output stream.
package jaldalix.optional.screenrecord.device;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

@Implements(MediaCodec.class)
public class ShadowSurfaceInputCodec extends ShadowMediaCodec {
    /**
     * Maps each Surface handed out to the codec it feeds. A Surface's entry is removed only when
     * feeding its codec throws IllegalStateException.
     */
    private static final Map<Surface, MediaCodec> INPUTS = new ConcurrentHashMap<>();
    /**
     * Input buffer indices a callback-mode codec has offered and not yet used, oldest first. A
     * codec has an entry here only from createInputSurface until its callback check finds no
     * callback.
     */
    private static final Map<MediaCodec, Queue<Integer>> OFFERED = new ConcurrentHashMap<>();
    /**
     * The presentation time (us) of the frame each codec holds. That frame is queued only when the
     * next frame comes or the input ends.
     */
    private static final Map<MediaCodec, Long> HELD = new ConcurrentHashMap<>();
    /** The presentation times (us) of the frames drawn into encoder Surfaces, in order. */
    public static final Queue<Long> DRAWN_US = new ConcurrentLinkedQueue<>();

    /**
     * The MediaCodec this shadow stands for, which is the key in all three maps.
     */
    @RealObject
    private MediaCodec codec;

    @Implementation
    protected Surface createInputSurface() {
        // Frames are never drawn into this texture; the Surface only serves as the key in INPUTS,
        // and feed finds the codec through it.
        Surface surface = new Surface(new SurfaceTexture(0));
        INPUTS.put(surface, codec);
        // In callback mode the codec sets its callback on its callback thread; the swap is queued
        // there behind it, ahead of the buffers that start() offers.
        Handler callbackHandler = ReflectionHelpers.getField(codec, "mCallbackHandler");
        // Without a callback handler, no entry is made in OFFERED, and queue() feeds the codec
        // through dequeueInputBuffer.
        if (callbackHandler != null) {
            // The queue is put in OFFERED before the post, so indices the wrapper later collects
            // land where queue() looks for them.
            final Queue<Integer> offered = new ConcurrentLinkedQueue<>();
            OFFERED.put(codec, offered);
            callbackHandler.post(() -> {
                final MediaCodec.Callback callback = ReflectionHelpers.getField(codec, "mCallback");
                if (callback == null) {
                    // No callback set: a synchronous codec (the handler exists whenever its
                    // thread has a Looper), fed through dequeueInputBuffer.
                    OFFERED.remove(codec);
                    return;
                }
                // Swapping in this wrapper keeps input buffer indices for feed and passes output,
                // error and format events on. The app's callback therefore never gets an input
                // buffer to fill.
                ReflectionHelpers.setField(codec, "mCallback", new MediaCodec.Callback() {
                    @Override
                    public void onInputBufferAvailable(MediaCodec c, int index) {
                        // Indices pile up here until queue() polls them, one per frame.
                        offered.add(index);
                    }

                    @Override
                    public void onOutputBufferAvailable(MediaCodec c, int index, MediaCodec.BufferInfo info) {
                        callback.onOutputBufferAvailable(c, index, info);
                    }

                    @Override
                    public void onError(MediaCodec c, MediaCodec.CodecException e) {
                        callback.onError(c, e);
                    }

                    @Override
                    public void onOutputFormatChanged(MediaCodec c, MediaFormat format) {
                        callback.onOutputFormatChanged(c, format);
                    }
                });
            });
        }
        return surface;
    }

    /** A frame drawn into surface at ptsUs; dropped when no codec takes it. */
    static void feed(Object surface, long ptsUs) {
        // Only Surfaces from createInputSurface are known. A frame for any other object is dropped
        // before DRAWN_US records it.
        MediaCodec target = INPUTS.get(surface);
        if (target == null) {
            return;
        }
        DRAWN_US.add(ptsUs);
        // Each new frame takes the held frame's place, and the old one goes to the codec. Frames
        // drawn at 0, 33000 and 66000 us queue 0 on the second draw and 33000 on the third, and
        // 66000 stays held.
        Long held = HELD.put(target, ptsUs);
        if (held != null) {
            queue(target, held, 0);
        }
    }

    @Implementation
    protected void signalEndOfInputStream() {
        // The held frame is queued first so it is not lost. An empty end-of-stream buffer stamped
        // 0 follows it.
        Long held = HELD.remove(codec);
        if (held != null) {
            queue(codec, held, 0);
        }
        queue(codec, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
    }

    /**
     * Queues one buffer into target: a frame when flags is 0, the end of the stream when it is
     * BUFFER_FLAG_END_OF_STREAM. If no input buffer is free, nothing is queued.
     */
    private static void queue(MediaCodec target, long ptsUs, int flags) {
        try {
            Queue<Integer> offered = OFFERED.get(target);
            // A synchronous codec whose check is still queued takes its input like any other.
            if (ReflectionHelpers.getField(target, "mCallback") == null) {
                offered = null;
            }
            // Callback mode takes the oldest offered index, and synchronous mode asks
            // dequeueInputBuffer with no wait. Neither one blocks.
            Integer index = offered != null ? offered.poll() : Integer.valueOf(target.dequeueInputBuffer(0));
            // null means no index was offered; a negative index means dequeueInputBuffer had none.
            // Either way the frame is dropped.
            if (index == null || index < 0) {
                return;
            }
            ByteBuffer buffer = target.getInputBuffer(index);
            buffer.clear();
            // A frame is 8 bytes, its presentation time as a long. The end-of-stream buffer is
            // queued with size 0.
            buffer.putLong(ptsUs);
            target.queueInputBuffer(index, 0, flags == 0 ? 8 : 0, ptsUs, flags);
        } catch (IllegalStateException e) {
            // The codec was stopped: the Surface is gone.
            INPUTS.values().remove(target);
            HELD.remove(target);
        }
    }
}
