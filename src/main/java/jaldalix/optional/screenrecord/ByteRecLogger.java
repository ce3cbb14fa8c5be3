/*
 * Static logging front end for the recorder. Each public method first hands its arguments to
 * PatchProxy.proxy, and a non-null result is returned in place of running the method's own body.
 * Otherwise, verbose and debug output is gated by the build flag GRecorderSdk.DEBUG, and debug can
 * also be opened by the sampled or forced flags; info, warn and error are gated by the settable
 * level instead. Output goes to an installed LogPrinter when one is set, else to android.util.Log,
 * with caller tags wrapped by formatTag. Error calls also send a monitor report through
 * RecorderMonitor before any level check.
 */
package jaldalix.optional.screenrecord;

import android.util.Log;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

public class ByteRecLogger {

    /**
     * Used unchanged by the *Tag methods, and as the prefix that formatTag puts before caller
     * tags.
     */
    public static final String TAG = "ByteREC[Java]";
    /**
     * The numbers equal android.util.Log's priority constants; a message passes a check when the
     * threshold is less than or equal to its own value.
     */
    public static final int VERBOSE = 2;
    public static final int DEBUG = 3;
    public static final int INFO = 4;
    public static final int WARN = 5;
    public static final int ERROR = 6;
    /**
     * Hot-patch hook read by every PatchProxy.proxy call in this class; the bodies below run only
     * while the proxy returns null.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Replacement sink that receives the already formatted tag and a throwable that is null for
     * calls made without one; its int return becomes the logging call's return.
     */
    public static interface LogPrinter {
        public int v(String tag, String msg, Throwable tr);

        public int d(String tag, String msg, Throwable tr);

        public int i(String tag, String msg, Throwable tr);

        public int w(String tag, String msg, Throwable tr);

        public int e(String tag, String msg, Throwable tr);
    }

    /**
     * While null, output goes to android.util.Log; setPrinter(null) switches back to it.
     */
    private static LogPrinter printer;
    /**
     * Threshold for info, warn and error only, since verbose and debug use getLevel() instead.
     * Starting at INFO, all three print until setLogLevel raises it; for example,
     * setLogLevel(WARN) silences info while warn and error still print.
     */
    private static int level = INFO;
    /**
     * Set by setForceEnabled; it keeps isLogEnabled() true regardless of sampling.
     */
    private static boolean forced = false;
    private static final int SAMPLE_PERIOD = 100;
    /**
     * Counts tickSampling calls from 0 up to SAMPLE_PERIOD, then wraps back to 0.
     */
    private static int sampleCounter = 0;
    /**
     * True only from the tick that brought the counter to SAMPLE_PERIOD until the next tick.
     */
    private static boolean sampled;

    /**
     * Reports isLogEnabled(), not the level. With GRecorderSdk.DEBUG on, debug() prints anyway,
     * but callers guarded by enable() stay silent unless sampled or forced.
     */
    public static boolean enable() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, "3f2970b52565a1006228294ea224159e");
        if(result != null) {
            return ((Boolean) result.result).booleanValue();
        } else {
            return isLogEnabled();
        }
    }

    /**
     * VERBOSE when GRecorderSdk.DEBUG is set, INFO otherwise, so without that flag verbose never
     * prints and debug depends on isLogEnabled().
     */
    private static int getLevel() {
        return GRecorderSdk.DEBUG ? VERBOSE : INFO;
    }

    public static boolean isLogEnabled() {
        return sampled || forced;
    }

    public static void setPrinter(LogPrinter p) {
        printer = p;
    }

    // Outside debug builds, turns sampled logging on for one call out of every SAMPLE_PERIOD calls.
    public static void tickSampling() {
        if(PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, "fb6d0972403f51cc338a24998cc5012b") == null) {
            // While EnvironmentHelper.isDebug() is true, the counter and the sampled flag keep their last
            // values, so an earlier sampled state stays in force.
            if(EnvironmentHelper.isDebug()) {
                return;
            }

            // Starting from 0, calls 1 to 99 leave sampled false, call 100 resets the counter and
            // sets it true, and call 101 sets it false again.
            ++sampleCounter;
            if(sampleCounter == SAMPLE_PERIOD) {
                sampleCounter = 0;
                sampled = true;
            } else {
                sampled = false;
            }
        }
    }

    public static void setLogLevel(int l) {
        level = l;
    }

    /**
     * Uses the bare TAG without formatTag. Returns 0 when filtered, otherwise the return value of
     * the printer or of Log.
     */
    public static int verboseTag(String msg) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{msg}, null, changeQuickRedirect, true, "e41a63182be53d87448ef9d9209a1741");
        if(result != null) {
            return ((Integer) result.result).intValue();
        } else {
            if(getLevel() <= VERBOSE) {
                if(printer != null) {
                    return printer.v(TAG, msg, null);
                }

                return Log.v(TAG, msg);
            } else {
                return 0;
            }
        }
    }

    public static int verbose(String tag, String msg) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{tag, msg}, null, changeQuickRedirect, true, "f8559331289f6a506e10cb8eb1c3e9d8");
        if(result != null) {
            return ((Integer) result.result).intValue();
        } else {
            if(getLevel() <= VERBOSE) {
                if(printer != null) {
                    return printer.v(formatTag(tag), msg, null);
                }

                return Log.v(formatTag(tag), msg);
            } else {
                return 0;
            }
        }
    }

    public static int verbose(String tag, String msg, Throwable tr) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{tag, msg, tr}, null, changeQuickRedirect, true, "4a0535a4c410a60f4f9c04e7b646805b");
        if(result != null) {
            return ((Integer) result.result).intValue();
        } else {
            if(getLevel() <= VERBOSE) {
                if(printer != null) {
                    return printer.v(formatTag(tag), msg, tr);
                }

                return Log.v(formatTag(tag), msg, tr);
            } else {
                return 0;
            }
        }
    }

    /**
     * Prints when GRecorderSdk.DEBUG is on, or when sampled or forced. In a build without the
     * flag, getLevel() is INFO (4), which is greater than DEBUG (3), so only isLogEnabled() lets
     * the message through.
     */
    public static int debugTag(String msg) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{msg}, null, changeQuickRedirect, true, "7792d9d53bc30ac405583cb0d6c89c5e");
        if(result != null) {
            return ((Integer) result.result).intValue();
        } else if(getLevel() <= DEBUG || isLogEnabled()) {
            if(printer != null) {
                return printer.d(TAG, msg, null);
            } else {
                return Log.d(TAG, msg);
            }
        } else {
            return 0;
        }
    }

    public static int debug(String tag, String msg) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{tag, msg}, null, changeQuickRedirect, true, "0b23e1cf8ac0a367c1d42c0f1e7bb1c8");
        if(result != null) {
            return ((Integer) result.result).intValue();
        } else if(getLevel() <= DEBUG || isLogEnabled()) {
            if(printer != null) {
                return printer.d(formatTag(tag), msg, null);
            } else {
                return Log.d(formatTag(tag), msg);
            }
        } else {
            return 0;
        }
    }

    public static int debug(String tag, String msg, Throwable tr) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{tag, msg, tr}, null, changeQuickRedirect, true, "ac80c61056c1c3dc5347e3ed84a54d00");
        if(result != null) {
            return ((Integer) result.result).intValue();
        } else if(getLevel() <= DEBUG || isLogEnabled()) {
            if(printer != null) {
                return printer.d(formatTag(tag), msg, tr);
            } else {
                return Log.d(formatTag(tag), msg, tr);
            }
        } else {
            return 0;
        }
    }

    /**
     * Compares against level, not getLevel(), unlike the verbose and debug methods.
     */
    public static int infoTag(String msg) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{msg}, null, changeQuickRedirect, true, "5209e8797d631376e5683302653f22d4");
        if(result != null) {
            return ((Integer) result.result).intValue();
        } else {
            if(level <= INFO) {
                if(printer != null) {
                    return printer.i(TAG, msg, null);
                }

                return Log.i(TAG, msg);
            } else {
                return 0;
            }
        }
    }

    public static int info(String tag, String msg) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{tag, msg}, null, changeQuickRedirect, true, "f115e54ff268be6399fcdd0aa8efa0a6");
        if(result != null) {
            return ((Integer) result.result).intValue();
        } else if(level <= INFO) {
            if(printer != null) {
                return printer.i(formatTag(tag), msg, null);
            }

            return Log.i(formatTag(tag), msg);
        } else {
            return 0;
        }
    }

    public static int info(String tag, String msg, Throwable tr) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{tag, msg, tr}, null, changeQuickRedirect, true, "aa966bed4ffac074276de1ef97eca46c");
        if(result != null) {
            return ((Integer) result.result).intValue();
        } else if(level <= INFO) {
            if(printer != null) {
                return printer.i(formatTag(tag), msg, tr);
            }

            return Log.i(formatTag(tag), msg, tr);
        } else {
            return 0;
        }
    }

    public static int warnTag(String msg) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{msg}, null, changeQuickRedirect, true, "9c131118d1eb11eadddaff4a917ed23e");
        if(result != null) {
            return ((Integer) result.result).intValue();
        } else {
            if(level <= WARN) {
                if(printer != null) {
                    return printer.w(TAG, msg, null);
                }

                return Log.w(TAG, msg);
            } else {
                return 0;
            }
        }
    }

    public static int warn(String tag, String msg) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{tag, msg}, null, changeQuickRedirect, true, "8b24bd20e64885cf3917f5f574392b06");
        if(result != null) {
            return ((Integer) result.result).intValue();
        } else if(level <= WARN) {
            if(printer != null) {
                return printer.w(formatTag(tag), msg, null);
            }

            return Log.w(formatTag(tag), msg);
        } else {
            return 0;
        }
    }

    public static int warn(String tag, String msg, Throwable tr) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{tag, msg, tr}, null, changeQuickRedirect, true, "5a84a36d9c418be027f5467805c57186");
        if(result != null) {
            return ((Integer) result.result).intValue();
        } else if(level <= WARN) {
            if(printer != null) {
                return printer.w(formatTag(tag), msg, tr);
            }

            return Log.w(formatTag(tag), msg, tr);
        } else {
            return 0;
        }
    }

    public static int errorTag(String msg) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{msg}, null, changeQuickRedirect, true, "f078cad1f6ae00ab615f86f0288a9f74");
        if(result != null) {
            return ((Integer) result.result).intValue();
        } else {
            // The report goes out before the level check, so it is sent even when the error is not
            // printed.
            RecorderMonitor.getInstance().reportOtherInfo(-1, ErrorCodes.CODE_32000, msg);
            if(level <= ERROR) {
                if(printer != null) {
                    return printer.e(TAG, msg, null);
                }

                return Log.e(TAG, msg);
            } else {
                return 0;
            }
        }
    }

    /**
     * As in errorTag, the report goes out first. It carries only msg with type -1 and CODE_32000,
     * not the tag, so reports from different tags look the same.
     */
    public static int error(String tag, String msg) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{tag, msg}, null, changeQuickRedirect, true, "f31d900ef78ce00d2b01f03ce1e32f4e");
        if(result != null) {
            return ((Integer) result.result).intValue();
        } else {
            RecorderMonitor.getInstance().reportOtherInfo(-1, ErrorCodes.CODE_32000, msg);
            if(level <= ERROR) {
                if(printer != null) {
                    return printer.e(formatTag(tag), msg, null);
                }

                return Log.e(formatTag(tag), msg);
            } else {
                return 0;
            }
        }
    }

    /**
     * The throwable reaches the printer or Log but is not part of the monitor report.
     */
    public static int error(String tag, String msg, Throwable tr) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{tag, msg, tr}, null, changeQuickRedirect, true, "42696fc74cd7490295f4f8d951ee5f53");
        if(result != null) {
            return ((Integer) result.result).intValue();
        } else {
            RecorderMonitor.getInstance().reportOtherInfo(-1, ErrorCodes.CODE_32000, msg);
            if(level <= ERROR) {
                if(printer != null) {
                    return printer.e(formatTag(tag), msg, tr);
                }

                return Log.e(formatTag(tag), msg, tr);
            } else {
                return 0;
            }
        }
    }

    /**
     * When EnvironmentHelper.isDebug() is true this throws instead of logging, wrapping throwable.
     * throwable must not be null there, since getMessage() is called on it.
     */
    public static int reportUnhandled(String tag, Throwable throwable) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{tag, throwable}, null, changeQuickRedirect, true, "05803318ec5155db194e2148bed22647");
        if(result != null) {
            return ((Integer) result.result).intValue();
        } else if(EnvironmentHelper.isDebug()) {
            throw new RuntimeException("Catch unhandled exception, current is debug, remind you to fix it." + throwable.getMessage(), throwable);
        } else {
            // The release path goes through error(), so it also sends a CODE_32000 report and is
            // subject to level.
            return error(tag, "Unhandled exception, log it in release state", throwable);
        }
    }

    /**
     * Puts the caller tag after the fixed prefix, so "Enc" becomes "ByteREC[Java][Enc]". String
     * concatenation turns a null tag into "ByteREC[Java][null]".
     */
    private static String formatTag(String tag) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{tag}, null, changeQuickRedirect, true, "7e1d582f1cfee1e1ff59ae0d14eaa6fc");
        return result != null ? (String) result.result : "ByteREC[Java][" + tag + "]";
    }

    public static void setForceEnabled(boolean enable) {
        forced = enable;
    }

    /**
     * Short aliases; each delegates to its full-name method and shares that method's gating and
     * return value.
     */
    public static int d(String tag, String msg) {
        return debug(tag, msg);
    }

    public static int i(String tag, String msg) {
        return info(tag, msg);
    }

    public static int w(String tag, String msg) {
        return warn(tag, msg);
    }

    public static int w(String msg) {
        return warnTag(msg);
    }

    public static int e(String tag, String msg) {
        return error(tag, msg);
    }

    public static int e(String tag, Throwable tr) {
        // String.valueOf makes the throwable's toString() the message, or "null" when tr is null,
        // so a monitor report is sent in either case.
        return error(tag, String.valueOf(tr), tr);
    }

    public static int logException(String tag, Throwable throwable) {
        return reportUnhandled(tag, throwable);
    }
}
