package jaldalix.optional.screenrecord;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

public class CaptureUtils {
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Reads an i by i2 region of the current GL framebuffer from the origin; returns null when the
     * read is judged to have failed, so callers must handle null.
     */
    public static Bitmap captureBitmap(int i, int i2) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{new Integer(i), new Integer(i2)}, null, changeQuickRedirect, true, "1cfce87977044b1a9aa394b33733cfc2");
        return proxy != null ? (Bitmap) proxy.result : captureBitmapArgb(i, i2);
    }

    private static Bitmap captureBitmapArgb(int i, int i2) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{new Integer(i), new Integer(i2)}, null, changeQuickRedirect, true, "aadc84a753a9970e0a9bff0c83cac534");
        if (proxy != null) {
            return (Bitmap) proxy.result;
        }
        int i3 = i * i2;
        IntBuffer allocate = IntBuffer.allocate(i3);
        IntBuffer allocate2 = IntBuffer.allocate(i3);
        GLES20.glReadPixels(0, 0, i, i2, 6408, 5121, allocate);
        int i4 = 0;
        // Samples the first i2 ints of the buffer; if every one is -1 (all bits set), the read
        // counts as failed.
        for (int i5 = 0; i5 < i2; i5++) {
            if (allocate.get(i5) == -1) {
                i4++;
            }
        }
        if (i4 == i2) {
            ByteRecLogger.warn("CaptureUtils", "GLES20.glReadPixels return -1.");
            return null;
        }
        // GL rows start at the bottom; flip vertically
        for (int i6 = 0; i6 < i2; i6++) {
            for (int i7 = 0; i7 < i; i7++) {
                // Source row i6 lands in row i2-1-i6; with height 4, row 0 goes to row 3.
                allocate2.put(((i2 - i6) - 1) * i + i7, allocate.get((i6 * i) + i7));
            }
        }
        Bitmap createBitmap = Bitmap.createBitmap(i, i2, Bitmap.Config.ARGB_8888);
        createBitmap.copyPixelsFromBuffer(allocate2);
        return createBitmap;
    }

    /**
     * Same capture through an RGB_565 intermediate, which drops colour precision; the result is an
     * immutable ARGB_8888 copy.
     */
    private static Bitmap captureBitmapRgb565(int i, int i2) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{new Integer(i), new Integer(i2)}, null, changeQuickRedirect, true, "cc23666321d032d89e4dd23411bb1b28");
        if (proxy != null) {
            return (Bitmap) proxy.result;
        }
        int i3 = i * i2;
        ByteBuffer allocateDirect = ByteBuffer.allocateDirect(i3 * 4);
        allocateDirect.order(ByteOrder.nativeOrder());
        GLES20.glReadPixels(0, 0, i, i2, 6408, 5121, allocateDirect);
        int[] iArr = new int[i3];
        allocateDirect.asIntBuffer().get(iArr);
        Bitmap createBitmap = Bitmap.createBitmap(i, i2, Bitmap.Config.RGB_565);
        // Offset i3 - i with stride -i starts at the last source row and walks upward, flipping
        // vertically; width 4, height 3 starts at index 8.
        createBitmap.setPixels(iArr, i3 - i, -i, 0, 0, i, i2);
        short[] sArr = new short[i3];
        ShortBuffer wrap = ShortBuffer.wrap(sArr);
        createBitmap.copyPixelsToBuffer(wrap);
        // swap the red and blue channels of each RGB565 pixel
        for (int i4 = 0; i4 < i3; i4++) {
            short s = sArr[i4];
            // Example: 0xF800 (all red bits) becomes 0x001F, while the green bits 0x07E0 stay in
            // place.
            sArr[i4] = (short) (((s & 63488) >> 11) | ((s & 31) << 11) | (s & 2016));
        }
        // copyPixelsToBuffer advanced the position; rewind so the write-back starts at pixel 0.
        wrap.rewind();
        createBitmap.copyPixelsFromBuffer(wrap);
        return createBitmap.copy(Bitmap.Config.ARGB_8888, false);
    }
}
