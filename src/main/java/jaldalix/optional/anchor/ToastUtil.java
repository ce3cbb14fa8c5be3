/*
 * Shows short toasts on the main thread, and only while debug logging is enabled.
 */
package jaldalix.optional.anchor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public class ToastUtil {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Main-looper handler shared by all calls, so toasts appear in the order they were requested.
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Shows nothing unless LogConfig.enabled. Posting to the main looper lets callers use any
     * thread.
     */
    public static void showToast(final Context context, final String msg) {
        if (PatchProxy.proxy(new Object[]{context, msg}, null, changeQuickRedirect, true,
                "f9006739e8d47238983befd2115bc851") != null) {
            return;
        }
        if (LogConfig.enabled) {
            // The check runs at call time on the caller's thread. context and msg are captured,
            // and the toast is built later, when the main looper runs the runnable.
            mainHandler.post(new Runnable() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void run() {
                    if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false,
                            "2836a49da0ac5c313f6fca453b8bc5d3") != null) {
                        return;
                    }
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
