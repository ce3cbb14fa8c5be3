// Stand-in for the device's video encoder input Surface (Robolectric's codec has none): the Surface
// handed out is remembered with its codec, so a frame swapped into it reaches that codec.
package jaldalix.optional.screenrecord.device;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaCodec;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Implements(MediaCodec.class)
public class ShadowSurfaceInputCodec extends ShadowMediaCodec {
    static final Map<Surface, MediaCodec> INPUTS = new ConcurrentHashMap<>();

    @RealObject
    private MediaCodec codec;

    @Implementation
    protected Surface createInputSurface() {
        Surface surface = new Surface(new SurfaceTexture(0));
        INPUTS.put(surface, codec);
        return surface;
    }
}
