/*
 * Connects an EglCore to a drawing target, either a Surface or a SurfaceTexture, through the
 * inherited createWindowSurface, and undoes that connection in release. Only the Surface is kept
 * in a field, so only it can be released here or rebuilt for another core.
 */
package jaldalix.optional.screenrecord;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public class WindowSurface extends EglSurfaceBase {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * When true, release also calls Surface.release. It stays false when the SurfaceTexture
     * constructor is used.
     */
    private boolean releaseSurface;
    private Surface surface;

    public WindowSurface(EglCore eglCore, Surface surface, boolean releaseSurface) {
        super(eglCore);
        createWindowSurface(surface);
        this.surface = surface;
        this.releaseSurface = releaseSurface;
    }

    public WindowSurface(EglCore eglCore, SurfaceTexture surfaceTexture) {
        super(eglCore);
        createWindowSurface(surfaceTexture);
    }

    /**
     * The EGL side is released before the Surface, and clearing the field stops a repeated call
     * from releasing the Surface again.
     */
    public void release() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "d8bcbf15e77f1ea9a8a12704a69e3822") != null) {
            return;
        }
        releaseEglSurface();
        Surface surface = this.surface;
        if (surface != null) {
            if (this.releaseSurface) {
                surface.release();
            }
            this.surface = null;
        }
    }

    public void setEglCore(EglCore eglCore) {
        if (PatchProxy.proxy(new Object[]{eglCore}, this, changeQuickRedirect, false, "50a524474b2b5853ecf727f33fd58c7d") != null) {
            return;
        }
        // Instances built from a SurfaceTexture, or already released, have no Surface. They report
        // a RuntimeException and keep their current eglCore.
        if (this.surface == null) {
            ByteRecLogger.reportUnhandled("GlUtil", new RuntimeException("not yet implemented for SurfaceTexture"));
            return;
        }
        // The field is swapped before createWindowSurface runs, so the rebuild happens with
        // eglCore already pointing at the new core.
        this.eglCore = eglCore;
        createWindowSurface(this.surface);
    }
}
