package jaldalix.optional.screenrecord;

import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.view.Surface;

/**
 * Draws Unity's texture into the video encoder's input Surface. Runs on Unity's render thread: its
 * own EGL context shares Unity's, so Unity's texture can be drawn; after each frame Unity's
 * context is made current again. Presentation times are the frame times as given: Unity's adapter
 * counts them from the recording's start, less paused spans, on the audio's clock.
 */
public class RecorderCore {
    private static final String TAG = "RecorderCore";

    public interface ErrorListener {
        void onError();
    }

    private final RotationState rotationState;
    private final String type;
    private final RgbaReaderBase.FrameListener frameListener;
    private final ErrorListener errorListener;
    private int width;
    private int height;
    private EGLContext sharedContext;
    private Surface surface;
    private int textureId;
    private boolean paused;
    private EglCore eglCore;
    private WindowSurface windowSurface;
    private FullFrameRect renderer;
    private boolean started;
    private boolean recording;

    public RecorderCore(RotationState rotationState, String type,
            RgbaReaderBase.FrameListener frameListener, ErrorListener errorListener) {
        this.rotationState = rotationState;
        this.type = type;
        this.frameListener = frameListener;
        this.errorListener = errorListener;
    }

    public void configure(int width, int height, int frameRate, int bitRate) {
        this.width = width;
        this.height = height;
    }

    public void setSharedContext(EGLContext context) {
        this.sharedContext = context;
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    public void setTexture(int textureId) {
        this.textureId = textureId;
    }

    public void setStartTime(long timeNs) {
        this.paused = false;
    }

    /**
     * Frames are dropped while paused; the frame times after the resume leave the pause out already.
     */
    public void setPaused(boolean paused, long timeNs) {
        this.paused = paused;
    }

    /**
     * Called at the first frame after a start, on the thread whose context owns the texture.
     */
    public synchronized void startRecording() {
        started = true;
        // A resume starts again on the same surface: the earlier EGL objects go first.
        recording = false;
        releaseGl();
        if (surface == null) {
            ByteRecLogger.w(TAG, "startRecording without encoder surface, " + type);
            return;
        }
        EGLDisplay display = EGL14.eglGetCurrentDisplay();
        EGLSurface draw = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);
        EGLSurface read = EGL14.eglGetCurrentSurface(EGL14.EGL_READ);
        EGLContext current = EGL14.eglGetCurrentContext();
        try {
            eglCore = new EglCore(sharedContext != null ? sharedContext : current, EglCore.FLAG_RECORDABLE);
            windowSurface = new WindowSurface(eglCore, surface, false);
            windowSurface.makeCurrent();
            renderer = new FullFrameRect(new TextureProgram(), rotationState.getRotation());
            recording = true;
        } catch (RuntimeException e) {
            ByteRecLogger.error(TAG, "startRecording failed", e);
            releaseGl();
            errorListener.onError();
        } finally {
            restore(display, draw, read, current);
        }
    }

    public synchronized void onFrameAvailable(long tsNanos) {
        if (!recording || paused) {
            return;
        }
        EGLDisplay display = EGL14.eglGetCurrentDisplay();
        EGLSurface draw = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);
        EGLSurface read = EGL14.eglGetCurrentSurface(EGL14.EGL_READ);
        EGLContext current = EGL14.eglGetCurrentContext();
        try {
            windowSurface.makeCurrent();
            GLES20.glViewport(0, 0, width, height);
            renderer.drawFrame(textureId, GlUtil.IDENTITY_MATRIX);
            windowSurface.setPresentationTime(tsNanos);
            windowSurface.swapBuffers();
            // The frame is in the encoder's Surface: the listener has the encoder drain it. No
            // pixels are read back.
            frameListener.onFrame(null, width, height, tsNanos);
        } catch (RuntimeException e) {
            ByteRecLogger.error(TAG, "draw frame failed", e);
            errorListener.onError();
        } finally {
            restore(display, draw, read, current);
        }
    }

    /**
     * Ends drawing into the encoder surface; once a recording was started the frame listener hears
     * onStopped, which lets the encoders finish. Frames and stops come from different threads.
     */
    public synchronized void stopRecording() {
        if (!started) {
            return;
        }
        started = false;
        recording = false;
        releaseGl();
        frameListener.onStopped();
    }

    /**
     * Stop before the first frame started the recording: the encoders must still finish.
     */
    public synchronized void stop() {
        if (!started) {
            releaseGl();
            frameListener.onStopped();
        }
    }

    private void releaseGl() {
        if (renderer != null) {
            renderer.release(false);
            renderer = null;
        }
        if (windowSurface != null) {
            windowSurface.release();
            windowSurface = null;
        }
        if (eglCore != null) {
            eglCore.release();
            eglCore = null;
        }
    }

    private static void restore(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
        if (display != null && display != EGL14.EGL_NO_DISPLAY) {
            EGL14.eglMakeCurrent(display, draw, read, context);
        }
    }
}
