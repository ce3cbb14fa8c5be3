/*
 * Routes log messages to a handler installed by init, or to android.util.Log when no handler is
 * set and the app is debuggable. init must run before logging for either path to work; until then
 * debuggable is false and nothing is printed.
 */
package jaldalix.common.host;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import androidx.annotation.NonNull;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public class AppLogger {

    public static boolean debuggable;
    public static LogHandler logger;
    public static ChangeQuickRedirect changeQuickRedirect;
    public static int sdkVersionCode;

    static {
        // The first character of "851" is '8', which is not below '4', so this branch always runs
        // and sdkVersionCode becomes 10000450.
        if (String.valueOf(851).charAt(0) >= '4') {
            sdkVersionCode = 10000450;
        } else {
            sdkVersionCode = 851;
        }
    }

    public static void init(Context context, @NonNull LogHandler logger) {
        if (PatchProxy.proxy(new Object[]{context, logger}, null, changeQuickRedirect, true, "24f83851967ff24bfc4185e125c4247e") != null) {
            return;
        }
        try {
            // If reading the application info throws, for example on a null context, debug output
            // is turned on.
            AppLogger.debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Throwable ignored) {
            AppLogger.debuggable = true;
        }
        AppLogger.logger = logger;
    }

    public static void logMessage(String message) {
        if (PatchProxy.proxy(new Object[]{message}, null, changeQuickRedirect, true, "4749d63e3b7db0291f1e00587cd63ced") != null) {
            return;
        }
        logMessageWithError(message, null);
    }

    public static void logMessageWithError(String message, Throwable error) {
        if (PatchProxy.proxy(new Object[]{message, error}, null, changeQuickRedirect, true, "637cca89530411df473fa842c6615cbe") != null) {
            return;
        }
        // A local copy is read once so the null check and the call see the same handler.
        LogHandler logger = AppLogger.logger;
        if (logger != null) {
            logger.log(message, error);
        } else if (AppLogger.debuggable) {
            Log.d("AppLog", message, error);
        }
    }

    public static void logError(Throwable error) {
        if (PatchProxy.proxy(new Object[]{error}, null, changeQuickRedirect, true, "dff2bef346e17554a922e4d814d897c5") != null) {
            return;
        }
        // Sends the error with a fixed message through logMessageWithError, so it follows the same
        // handler or debug fallback.
        AppLogger.logMessageWithError("U SHALL NOT PASS!", error);
    }

}
