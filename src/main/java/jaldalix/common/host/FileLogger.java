/*
 * All state is static. init sets the config and drops the current file, and every level method
 * funnels into one private log call. That call prints to logcat when debug is on and always tries
 * the file. writeToFile and init share the class lock, so a config swap never splits a write.
 */
package jaldalix.common.host;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * Writes log lines to logcat in debug mode and, when the config names a directory, to files there:
 * a new file when the current one reaches maxFileSize, the oldest ones removed while the total
 * exceeds maxTotalSize.
 */
public class FileLogger {
    private static final String TAG = "FileLogger";
    /**
     * Indexed by the platform's log priority, VERBOSE 2 to ASSERT 7, with the first two characters
     * filling 0 and 1. WARN, which is 5, prints W.
     */
    private static final String LEVELS = "??VDIWEA";
    private static FileLogConfig sConfig;
    private static boolean sDebug;
    /**
     * Null forces a new file on the next write.
     */
    private static File sCurrent;

    public static synchronized void init(FileLogConfig config) {
        sConfig = config;
        sCurrent = null;
    }

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static void v(String tag, String msg) {
        log(Log.VERBOSE, tag, msg, null);
    }

    public static void d(String tag, String msg) {
        log(Log.DEBUG, tag, msg, null);
    }

    public static void i(String tag, String msg) {
        log(Log.INFO, tag, msg, null);
    }

    public static void w(String tag, String msg) {
        log(Log.WARN, tag, msg, null);
    }

    public static void w(String tag, String msg, Throwable t) {
        log(Log.WARN, tag, msg, t);
    }

    public static void e(String tag, String msg) {
        log(Log.ERROR, tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable t) {
        log(Log.ERROR, tag, msg, t);
    }

    public static void log(int level, String msg, Throwable t) {
        log(level, TAG, msg, t);
    }

    private static void log(int level, String tag, String msg, Throwable t) {
        if (sDebug) {
            Log.println(level, tag, msg + (t == null ? "" : '\n' + Log.getStackTraceString(t)));
        }
        writeToFile(level, tag, msg, t);
    }

    private static synchronized void writeToFile(int level, String tag, String msg, Throwable t) {
        if (sConfig == null || sConfig.logDir == null) {
            return;
        }
        File dir = new File(sConfig.logDir);
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        // The size check runs before the write, so a file can pass maxFileSize by one entry. The
        // new file is named by the current millis and appears only when first written, so trim
        // runs without it.
        if (sCurrent == null || sCurrent.length() >= sConfig.maxFileSize) {
            sCurrent = new File(dir, System.currentTimeMillis() + ".log");
            trim(dir);
        }
        // The file is opened in append mode and closed after each entry. An IOException is
        // dropped, so logging never throws from here.
        try (PrintWriter out = new PrintWriter(new FileWriter(sCurrent, true))) {
            String time = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
            // Clamping keeps stray levels in range, so a level of 9 prints A.
            out.println(time + ' ' + LEVELS.charAt(Math.max(0, Math.min(level, 7))) + '/' + tag + ": " + msg);
            if (t != null) {
                t.printStackTrace(out);
            }
        } catch (IOException ignore) {
        }
    }

    /**
     * Sorts every file in the folder, oldest modified first, and deletes from the front while the
     * sum exceeds maxTotalSize. With 400, 300 and 500 bytes and a limit of 800, only the 400-byte
     * file goes.
     */
    private static void trim(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        for (int i = 0; i < files.length && total > sConfig.maxTotalSize; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }
}
