// Stand-in for the device's screen capture: a granted consent gives a MediaProjection whose
// virtual display sends a screen frame every 33 ms into the Surface it mirrors to, until the
// projection stops.
package jaldalix.optional.screenrecord.device;

import android.app.Activity;
import android.content.Intent;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.List;

@Implements(MediaProjection.class)
public class ShadowScreenProjection {
    /**
     * registerCallback fills this list and stop() runs it. The handler argument is ignored, so
     * onStop runs on the thread that calls stop().
     */
    private final List<MediaProjection.Callback> callbacks = new ArrayList<>();
    /**
     * stop() writes this flag and the frame thread reads it; volatile makes the write visible to
     * that thread.
     */
    private volatile boolean stopped;

    @Implementation
    protected void registerCallback(MediaProjection.Callback callback, Handler handler) {
        callbacks.add(callback);
    }

    @Implementation
    protected VirtualDisplay createVirtualDisplay(String name, int width, int height, int dpi, int flags,
            final Surface surface, VirtualDisplay.Callback callback, Handler handler) {
        // Each virtual display gets its own daemon thread, and its timestamps count in
        // microseconds from the thread's start: the first frame is near 0 and later ones are about
        // 33,000 apart. width, height, dpi, flags and callback are ignored.
        Thread screen = new Thread(() -> {
            long start = System.nanoTime();
            while (!stopped) {
                ShadowSurfaceInputCodec.feed(surface, (System.nanoTime() - start) / 1000);
                try {
                    // An interrupt ends the thread without feeding another frame.
                    Thread.sleep(33);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "screen-" + name);
        screen.setDaemon(true);
        screen.start();
        // The caller gets null, not a VirtualDisplay.
        return null;
    }

    @Implementation
    protected void stop() {
        // The flag is set before the callbacks run. A frame thread that is sleeping exits on its
        // next loop check, up to about 33 ms later. A frame thread already past the check feeds
        // one more frame first.
        stopped = true;
        for (MediaProjection.Callback callback : callbacks) {
            callback.onStop();
        }
    }

    /** The system side of the consent: a granted result gives a projection. */
    @Implements(MediaProjectionManager.class)
    public static class ShadowProjectionManager {
        @Implementation
        protected MediaProjection getMediaProjection(int resultCode, Intent resultData) {
            // A result other than RESULT_OK, or missing data, gives null.
            if (resultCode != Activity.RESULT_OK || resultData == null) {
                return null;
            }
            // Each call gives a new projection with its own stopped flag and callback list.
            return Shadow.newInstanceOf(MediaProjection.class);
        }
    }
}
