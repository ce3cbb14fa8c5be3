/*
 * Routes messages from the bytedance Logger into FileLogger and decides once, at startup, whether
 * debug logging is on and which level to hand to Logger. init must run first: it computes
 * debugEnabled, configures FileLogger, registers an instance of this handler and sets the level,
 * and the log methods below depend on that static state. Both the debug flag and the level come
 * from readLogLevel, which caches its answer in cachedLogLevel. Every method first calls
 * PatchProxy.proxy with its arguments, and a non-null result replaces the normal body.
 */
package jaldalix.common.host;

import android.content.Context;
import android.util.Log;

import com.bytedance.common.utility.Logger;
import com.bytedance.ttgame.tob.common.host.base.impl.core.CommonCoreData;
import com.bytedance.ttgame.tob.common.host.framework.util.AppInfoUtil;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.ttnet.org.chromium.base.StreamUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class SdkLogHandler extends Logger.LogHandler {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Set by init; when false, the error and warning methods also write through android.util.Log.
     */
    private static boolean debugEnabled;
    /**
     * Null until readLogLevel first decides, then the chosen level or -1; a read that throws
     * leaves it null so the next call tries again.
     */
    private static Integer cachedLogLevel;
    /**
     * Appended to the debug file name; it is only ever set here, to empty when null.
     */
    private static String debugFileSuffix;

    public static void init(Context context) {
        if (PatchProxy.proxy(new Object[]{context}, null, changeQuickRedirect, true, "222550b23f0bf6edd54fd87423ec899a") != null) {
            return;
        }

        // isDebugEnabled calls readLogLevel, which normally fills cachedLogLevel, so the later
        // readLogLevel call uses the cache instead of rereading the file.
        debugEnabled = isDebugEnabled(context);
        String logFilePath = null;
        // Only in debug mode is an explicit "logs" directory under the external files dir chosen;
        // otherwise logDir receives null.
        if (debugEnabled) {
            File outDir = context.getExternalFilesDir(null);
            File logFile = new File(outDir, "logs");
            logFilePath = logFile.getAbsolutePath();
        }

        // The caps are 20 MiB in total (20 × 1024 × 1024 = 20971520) and 2 MiB per file (2097152),
        // so about ten full files fit within the total.
        FileLogger.init((new FileLogConfig.Builder(context))
                .maxTotalSize(20971520)
                .maxFileSize(2097152)
                .logDir(logFilePath)
                .build());
        FileLogger.setDebug(debugEnabled);

        // Registering after FileLogger is configured means the first message routed here reaches
        // an initialised FileLogger.
        Logger.registerLogHandler(new SdkLogHandler());

        int logLevel = readLogLevel(context);
        // -1 means no level was found, and INFO (4) is used instead.
        if (logLevel <= -1) {
            logLevel = Log.INFO;
        }

        Logger.setLogLevel(logLevel);
    }

    public static boolean isDebugEnabled(Context context) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{context}, null, changeQuickRedirect, true, "1b31a8e1bc3f893b9c145c7f028aba89");
        // Debug is on when readLogLevel found a valid level (VERBOSE from debugMode, or 2 to 7
        // from the file) or the app is a local test; -1 alone does not enable it.
        return result != null ? (Boolean) result.result : readLogLevel(context) >= 0 || AppInfoUtil.isLocalTest(context);
    }

    // Log level forced by debug mode or by a "jaldalix_debug" file in the external files dir; -1 if none or invalid.
    private static int readLogLevel(Context context) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{context}, null, changeQuickRedirect, true, "318a3ac5faad2c617d66cbbafa9f7d1a");
        if (result != null) {
            return (Integer) result.result;
        } else if (cachedLogLevel != null) {
            return cachedLogLevel;
        } else if (CommonCoreData.getInstance().getConfig().debugMode) {
            cachedLogLevel = Log.VERBOSE;
            return cachedLogLevel;
        } else {
            InputStreamReader inputStreamReader = null;
            BufferedReader br = null;

            try {
                File outDir = context.getExternalFilesDir(null);
                // A null suffix becomes empty, so the file name is plain "jaldalix_debug".
                if (debugFileSuffix == null) {
                    debugFileSuffix = "";
                }

                File logFile = new File(outDir, "jaldalix_debug" + debugFileSuffix);
                if (logFile.isFile() && logFile.exists()) {
                    inputStreamReader = new InputStreamReader(new FileInputStream(logFile));
                    br = new BufferedReader(inputStreamReader);

                    // Only the first line is parsed; a missing line or a non-number throws and
                    // lands in the catch. Example: a file holding "3" yields DEBUG.
                    int logLevel = Integer.parseInt(br.readLine());
                    // The accepted range is VERBOSE (2) to ASSERT (7); a value such as 9 falls
                    // through and -1 is cached.
                    if (logLevel >= Log.VERBOSE && logLevel <= Log.ASSERT) {
                        cachedLogLevel = logLevel;
                        return logLevel;
                    }
                }

                cachedLogLevel = -1;
                return -1;
            } catch (Throwable e) {
                e.printStackTrace();
                return -1;
            } finally {
                // Both are closed here, and either may still be null when the file was absent.
                StreamUtil.closeQuietly(inputStreamReader);
                StreamUtil.closeQuietly(br);
            }
        }
    }

    @Override
    public void logV(String tag, String message) {
        if (PatchProxy.proxy(new Object[]{tag, message}, this, changeQuickRedirect, false, "f2e4e775fbb065ea7324a168cb6e6bb6") != null) {
            return;
        }
        FileLogger.v(tag, message);
    }

    @Override
    public void logV(String tag, String message, Throwable t) {
        if (PatchProxy.proxy(new Object[]{tag, message, t}, this, changeQuickRedirect, false, "c8e5ce7ad88adc0391cba506155edeb3") != null) {
            return;
        }
        // Unlike the two-argument form, this goes through the generic FileLogger.log with an
        // explicit level constant.
        FileLogger.log(Log.VERBOSE, message, t);
    }

    @Override
    public void logD(String tag, String message) {
        if (PatchProxy.proxy(new Object[]{tag, message}, this, changeQuickRedirect, false, "a9fae0400bc8109e77f9b9e99c056734") != null) {
            return;
        }
        FileLogger.d(tag, message);
    }

    @Override
    public void logD(String tag, String message, Throwable t) {
        if (PatchProxy.proxy(new Object[]{tag, message, t}, this, changeQuickRedirect, false, "3ff3c416be6eee64568207d97d61f15f") != null) {
            return;
        }
        FileLogger.log(Log.DEBUG, message, t);
    }

    @Override
    public void logI(String tag, String message) {
        if (PatchProxy.proxy(new Object[]{tag, message}, this, changeQuickRedirect, false, "946b4e5016df61f62e5c95231cc00193") != null) {
            return;
        }
        FileLogger.i(tag, message);
    }

    @Override
    public void logI(String tag, String message, Throwable t) {
        if (PatchProxy.proxy(new Object[]{tag, message, t}, this, changeQuickRedirect, false, "9cd87ab4c21ff3b3ada43747e70a3894") != null) {
            return;
        }
        FileLogger.log(Log.INFO, message, t);
    }

    @Override
    public void logE(String tag, String message, Throwable t) {
        if (PatchProxy.proxy(new Object[]{tag, message, t}, this, changeQuickRedirect, false, "82f112b12c829b263a4cee02c8b88447") != null) {
            return;
        }
        FileLogger.e(tag, message, t);
        // When debug is off, errors are also sent to Android's Log, so they appear in logcat as
        // well as in the file.
        if (!debugEnabled) {
            Log.e(tag, message, t);
        }

    }

    @Override
    public void logE(String tag, String message) {
        if (PatchProxy.proxy(new Object[]{tag, message}, this, changeQuickRedirect, false, "0bc8206a3a48365dee958caebbc86bfe") != null) {
            return;
        }
        FileLogger.e(tag, message);
        if (!debugEnabled) {
            Log.e(tag, message);
        }

    }

    @Override
    public void logW(String tag, String message) {
        if (PatchProxy.proxy(new Object[]{tag, message}, this, changeQuickRedirect, false, "62376061413777d39f5e71a174886e24") != null) {
            return;
        }
        FileLogger.w(tag, message);
        if (!debugEnabled) {
            Log.w(tag, message);
        }

    }

    @Override
    public void logW(String tag, String message, Throwable t) {
        if (PatchProxy.proxy(new Object[]{tag, message, t}, this, changeQuickRedirect, false, "26a872cf2b4d662b9abefbc9acacdc2e") != null) {
            return;
        }
        FileLogger.w(tag, message, t);
        if (!debugEnabled) {
            Log.w(tag, message, t);
        }

    }

    @Override
    public void logK(String tag, String message) {
        if (PatchProxy.proxy(new Object[]{tag, message}, this, changeQuickRedirect, false, "0200763d0ff5422fcbf8dd75f6e476cd") != null) {
            return;
        }
        // The message is written to the file at warning level and, unlike logW, is never sent to
        // Android's Log.
        FileLogger.w(tag, message);
    }

    @Override
    public boolean isLoggable(int logLevel) {
        // Returns true for every level, so this handler does no filtering of its own.
        return true;
    }
}
