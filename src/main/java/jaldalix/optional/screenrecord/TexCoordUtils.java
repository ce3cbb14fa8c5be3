/*
 * Fills and reorders, in place, eight-float quads holding four (x, y) vertices in the order (x,
 * y), (x+w, y), (x, y+h), (x+w, y+h).
 */
package jaldalix.optional.screenrecord;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public class TexCoordUtils {
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Needs at least 8 elements. For example, x=0.25, y=0, width=0.5, height=1 writes [0.25,0,
     * 0.75,0, 0.25,1, 0.75,1].
     */
    public static void setRect(float[] coords, float x, float y, float width, float height) {
        float right = x + width;
        float bottom = y + height;
        coords[0] = x;
        coords[1] = y;
        coords[2] = right;
        coords[3] = y;
        coords[4] = x;
        coords[5] = bottom;
        coords[6] = right;
        coords[7] = bottom;
    }

    /**
     * Rotates the four vertices of a quad by the given number of quarter turns (1 to 3).
     */
    public static void rotateTexCoords(float[] coords, int rotation) {
        if (PatchProxy.proxy(new Object[]{coords, new Integer(rotation)}, null, changeQuickRedirect, true, "8d6d573a78b8f7f8002f2d932fb89963") != null) {
            return;
        }
        switch (rotation) {
            // Each vertex takes a neighbour's coordinates, so [0,0, 1,0, 0,1, 1,1] becomes [0,1,
            // 0,0, 1,1, 1,0].
            case 1: {
                float firstX = coords[0];
                float firstY = coords[1];
                coords[0] = coords[4];
                coords[1] = coords[5];
                coords[4] = coords[6];
                coords[5] = coords[7];
                coords[6] = coords[2];
                coords[7] = coords[3];
                coords[2] = firstX;
                coords[3] = firstY;
                break;
            }
            // Swaps opposite corners, so [0,0, 1,0, 0,1, 1,1] becomes [1,1, 0,1, 1,0, 0,0].
            case 2:
                swapElements(coords, 0, 6);
                swapElements(coords, 1, 7);
                swapElements(coords, 2, 4);
                swapElements(coords, 3, 5);
                break;
            // The reverse cycle of case 1, so [0,0, 1,0, 0,1, 1,1] becomes [1,0, 1,1, 0,0, 0,1].
            case 3: {
                float firstX = coords[0];
                float firstY = coords[1];
                coords[0] = coords[2];
                coords[1] = coords[3];
                coords[2] = coords[6];
                coords[3] = coords[7];
                coords[6] = coords[4];
                coords[7] = coords[5];
                coords[4] = firstX;
                coords[5] = firstY;
                break;
            }
            // Any other value, including 0 and 4, leaves the array unchanged.
            default:
                break;
        }
    }

    private static void swapElements(float[] a, int i, int j) {
        float temp = a[i];
        a[i] = a[j];
        a[j] = temp;
    }
}
