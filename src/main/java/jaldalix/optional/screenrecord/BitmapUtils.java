/*
 * Rotates bitmaps and converts between Android bitmaps, packed RGB byte arrays, media Image planes
 * and JPEG files. Every public method, and the private RGB decoder, first passes its arguments to
 * PatchProxy.proxy with changeQuickRedirect, and returns the proxy's result in place of its own
 * body whenever that result is non-null. createBitmapFromRgb relies on decodeRgbToPixels and
 * toUnsigned to pack bytes into ARGB ints. saveBitmapAsJpeg lets I/O failures out unchecked
 * through sneakyThrow.
 */
package jaldalix.optional.screenrecord;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.Image;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class BitmapUtils {
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Returns a copy rotated by degrees; with recycleSource true the source is recycled, so callers must not
     * touch it afterwards. An immutable source turned by 0 degrees comes back itself and is kept.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees, boolean recycleSource) {
        // The boolean is boxed as a Byte holding 1 or 0 so it fits the proxy's Object array.
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{bitmap, new Integer(degrees), new Byte(recycleSource ? (byte) 1 : (byte) 0)}, null, changeQuickRedirect, true, "eb4d3706b17643390618010c43869c46");
        if (proxy != null) {
            return (Bitmap) proxy.result;
        }
        Matrix matrix = new Matrix();
        matrix.setRotate(degrees);
        // The matrix turns about the origin and createBitmap sizes a new bitmap to fit the result,
        // so turning a 40 by 30 source by 90 degrees gives 30 by 40; filtering is off.
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
        // Recycles only when asked and the source is still live, so an already recycled input is
        // not recycled again, and never when it is the result.
        if (!bitmap.isRecycled() && recycleSource && rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    public static Bitmap createBitmapFromRgb(byte[] rgb, int width, int height) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{rgb, new Integer(width), new Integer(height)}, null, changeQuickRedirect, true, "245be44579e2a6741ebc95dcab2f48ad");
        if (proxy != null) {
            return (Bitmap) proxy.result;
        }
        int[] pixels = decodeRgbToPixels(rgb);
        if (pixels == null) {
            return null;
        }
        // The array must hold at least width × height pixels laid out in rows width wide, or
        // createBitmap throws.
        return Bitmap.createBitmap(pixels, 0, width, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int[] decodeRgbToPixels(byte[] rgb) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{rgb}, null, changeQuickRedirect, true, "75d940eefb590b8d421ae4f594d89940");
        if (proxy != null) {
            return (int[]) proxy.result;
        }
        int length = rgb.length;
        if (length == 0) {
            return null;
        }
        // Rounds the pixel count up: 7 bytes give 2 whole triples plus 1 partial one, so 3 pixels.
        int[] pixels = new int[(length / 3) + (length % 3 != 0 ? 1 : 0)];
        int pixel = 0;
        int pixelCount = pixels.length;
        if (length % 3 != 0) {
            int last;
            while (true) {
                last = pixelCount - 1;
                // Stops one short of the end so the partial triple is never read; with 7 bytes,
                // pixels 0 and 1 take bytes 0 to 5 and byte 6 is dropped.
                if (pixel >= last) {
                    break;
                }
                int offset = pixel * 3;
                // The byte at offset is red, offset+1 green and offset+2 blue; ORing -16777216
                // sets the top byte to all ones, so bytes 0x12 0x34 0x56 give 0xFF123456, an
                // opaque pixel.
                pixels[pixel] = toUnsigned(rgb[offset + 2]) | -16777216 | (toUnsigned(rgb[offset]) << 16) | (toUnsigned(rgb[offset + 1]) << 8);
                pixel++;
            }
            // trailing incomplete triple becomes an opaque black pixel
            pixels[last] = Color.BLACK;
        } else {
            while (pixel < pixelCount) {
                int offset = pixel * 3;
                pixels[pixel] = toUnsigned(rgb[offset + 2]) | (-16777216) | (toUnsigned(rgb[offset]) << 16) | (toUnsigned(rgb[offset + 1]) << 8);
                pixel++;
            }
        }
        return pixels;
    }

    private static int toUnsigned(byte b) {
        // Rebuilds the unsigned value from the two nibbles, giving 0 to 255; for byte -1, (b >> 4)
        // & 15 is 15, times 16 is 240, plus 15 gives 255.
        return (((b >> 4) & 15) * 16) + (b & 15);
    }

    public static boolean saveBitmapAsJpeg(Bitmap bitmap, File file) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{bitmap, file}, null, changeQuickRedirect, true, "d0793d87b38b264a33cf2f956a6dc4bf");
        if (proxy != null) {
            return ((Boolean) proxy.result).booleanValue();
        }
        if (file == null || bitmap == null) {
            return false;
        }
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
            return true;
        } catch (IOException e) {
            // The IOException itself reaches the caller unchecked; the throw keyword here only
            // satisfies the compiler, since sneakyThrow never returns.
            throw sneakyThrow(e);
        }
    }

    public static Bitmap imageToBitmap(Image image) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{image}, null, changeQuickRedirect, true, "5932f2eb981f60580b58afd93305ccd6");
        if (proxy != null) {
            return (Bitmap) proxy.result;
        }
        if (image == null || image.getPlanes() == null || image.getPlanes().length == 0) {
            return null;
        }
        int width = image.getWidth();
        int height = image.getHeight();
        Image.Plane[] planes = image.getPlanes();
        ByteBuffer buffer = planes[0].getBuffer();
        int pixelStride = planes[0].getPixelStride();
        // Widens the bitmap by the row padding: width 100, pixel stride 4 and row stride 416 leave
        // 16 spare bytes, which is 4 more pixels, so the bitmap is 104 wide and the padding shows
        // as extra columns on the right.
        Bitmap bitmap = Bitmap.createBitmap(width + ((planes[0].getRowStride() - (pixelStride * width)) / pixelStride), height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(buffer);
        // copyPixelsFromBuffer advanced the buffer's position; flip sets the limit there and moves
        // the position back to 0.
        buffer.flip();
        return bitmap;
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased and not checked at run time, so the original throwable is thrown
        // unchanged.
        throw (T) thrown;
    }
}
