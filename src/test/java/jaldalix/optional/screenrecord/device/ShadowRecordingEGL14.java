// Stand-in for the device's EGL window surfaces on an encoder Surface: a swap hands the frame
// (a few bytes stamped with the presentation time set for the surface) to the codec behind it.
package jaldalix.optional.screenrecord.device;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEGL14;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Implements(EGL14.class)
public class ShadowRecordingEGL14 extends ShadowEGL14 {
    /**
     * Window objects by EGL surface, held in static maps that do not belong to any one shadow
     * instance, until eglDestroySurface removes the entry.
     */
    private static final Map<EGLSurface, Object> WINDOWS = new ConcurrentHashMap<>();
    /**
     * Nanoseconds as passed to eglPresentationTimeANDROID. Each swap reads the value, and a later
     * call for the same surface replaces it.
     */
    static final Map<EGLSurface, Long> PRESENTATION_NS = new ConcurrentHashMap<>();

    @Implementation
    protected static EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object win,
            int[] attribList, int offset) {
        EGLSurface surface = ShadowEGL14.eglCreateWindowSurface(display, config, win, attribList, offset);
        // A null window is never stored, so swaps on that surface feed nothing.
        if (win != null) {
            WINDOWS.put(surface, win);
        }
        return surface;
    }

    @Implementation
    protected static boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
        Object win = WINDOWS.get(surface);
        if (win != null) {
            Long ptsNs = PRESENTATION_NS.get(surface);
            // Nanoseconds become microseconds: 33,000,000 ns gives 33,000 us. A surface with no
            // time set stamps its frames 0, and feed drops the frame when win is not an encoder
            // input Surface.
            ShadowSurfaceInputCodec.feed(win, ptsNs == null ? 0 : ptsNs / 1000);
        }
        return true;
    }

    @Implementation
    protected static boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
        WINDOWS.remove(surface);
        PRESENTATION_NS.remove(surface);
        return true;
    }

    /** Stand-in for EGLExt.eglPresentationTimeANDROID. */
    @Implements(EGLExt.class)
    public static class ShadowEGLExt {
        @Implementation
        protected static boolean eglPresentationTimeANDROID(EGLDisplay display, EGLSurface surface, long nsecs) {
            // Only the value last set before a swap counts for that swap.
            PRESENTATION_NS.put(surface, nsecs);
            return true;
        }
    }
}
