/*
 * Log helpers that write only while LogConfig.enabled is true and prefix every tag with a shared
 * SDK label, plus a tab-indent helper used by the JSON pretty-printer.
 */
package jaldalix.optional.anchor;

import android.util.Log;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public class LogUtil {
    public static ChangeQuickRedirect changeQuickRedirect;

    public static void logDebug(String tag, String msg) {
        if (PatchProxy.proxy(new Object[]{tag, msg}, null, changeQuickRedirect, true,
                "d8b25e7132416a9313c158a26e1589fc") != null) {
            return;
        }
        if (LogConfig.enabled) {
            Log.d("DOUYIN_ANCHOR_TAG " + tag, msg);
        }
    }

    public static void logError(String tag, String msg) {
        if (PatchProxy.proxy(new Object[]{tag, msg}, null, changeQuickRedirect, true,
                "bbdf44473d3e308f45dfc0fa5101568e") != null) {
            return;
        }
        if (LogConfig.enabled) {
            Log.e("DOUYIN_ANCHOR_TAG " + tag, msg);
        }
    }

    /**
     * Appends indent tab characters; for example, 2 appends two tabs, and zero or a negative count
     * appends nothing.
     */
    public static void appendIndent(StringBuilder sb, int indent) {
        if (PatchProxy.proxy(new Object[]{sb, new Integer(indent)}, null, changeQuickRedirect, true,
                "252c97e3274b3ead7396e19a4067aa1d") != null) {
            return;
        }
        for (int i = 0; i < indent; i++) {
            sb.append('\t');
        }
    }
}
