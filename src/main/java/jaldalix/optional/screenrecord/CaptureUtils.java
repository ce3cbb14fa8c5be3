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
     * Reads a width by height region of the current GL framebuffer from the origin; returns null
     * when the read is judged to have failed, so callers must handle null.
     */
    public static Bitmap captureBitmap(int width, int height) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{new Integer(width), new Integer(height)}, null, changeQuickRedirect, true, "1cfce87977044b1a9aa394b33733cfc2");
        return proxy != null ? (Bitmap) proxy.result : captureBitmapArgb(width, height);
    }

    private static Bitmap captureBitmapArgb(int width, int height) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{new Integer(width), new Integer(height)}, null, changeQuickRedirect, true, "aadc84a753a9970e0a9bff0c83cac534");
        if (proxy != null) {
            return (Bitmap) proxy.result;
        }
        int pixelCount = width * height;
        IntBuffer pixels = IntBuffer.allocate(pixelCount);
        IntBuffer flipped = IntBuffer.allocate(pixelCount);
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        int failedCount = 0;
        // Samples the first height ints of the buffer; if every one is -1 (all bits set), the read
        // counts as failed.
        for (int index = 0; index < height; index++) {
            if (pixels.get(index) == -1) {
                failedCount++;
            }
        }
        if (failedCount == height) {
            ByteRecLogger.warn("CaptureUtils", "GLES20.glReadPixels return -1.");
            return null;
        }
        // GL rows start at the bottom; flip vertically
        for (int row = 0; row < height; row++) {
            for (int column = 0; column < width; column++) {
                // Each source row lands in row height-1-row; with height 4, row 0 goes to row 3.
                flipped.put(((height - row) - 1) * width + column, pixels.get((row * width) + column));
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(flipped);
        return bitmap;
    }

    /**
     * Same capture through an RGB_565 intermediate, which drops colour precision; the result is an
     * immutable ARGB_8888 copy.
     */
    private static Bitmap captureBitmapRgb565(int width, int height) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{new Integer(width), new Integer(height)}, null, changeQuickRedirect, true, "cc23666321d032d89e4dd23411bb1b28");
        if (proxy != null) {
            return (Bitmap) proxy.result;
        }
        int pixelCount = width * height;
        ByteBuffer buffer = ByteBuffer.allocateDirect(pixelCount * 4);
        buffer.order(ByteOrder.nativeOrder());
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        int[] pixels = new int[pixelCount];
        buffer.asIntBuffer().get(pixels);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        // Offset pixelCount - width with stride -width starts at the last source row and walks
        // upward, flipping vertically; width 4, height 3 starts at index 8.
        bitmap.setPixels(pixels, pixelCount - width, -width, 0, 0, width, height);
        short[] rgb565 = new short[pixelCount];
        ShortBuffer rgb565Buffer = ShortBuffer.wrap(rgb565);
        bitmap.copyPixelsToBuffer(rgb565Buffer);
        // swap the red and blue channels of each RGB565 pixel
        for (int index = 0; index < pixelCount; index++) {
            short pixel = rgb565[index];
            // Example: 0xF800 (all red bits) becomes 0x001F, while the green bits 0x07E0 stay in
            // place.
            rgb565[index] = (short) (((pixel & 63488) >> 11) | ((pixel & 31) << 11) | (pixel & 2016));
        }
        // copyPixelsToBuffer advanced the position; rewind so the write-back starts at pixel 0.
        rgb565Buffer.rewind();
        bitmap.copyPixelsFromBuffer(rgb565Buffer);
        return bitmap.copy(Bitmap.Config.ARGB_8888, false);
    }
}
