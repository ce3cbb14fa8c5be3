/*
 * Two independent device probes. The first is a root check that looks for su binaries at fixed
 * paths. The second is a snapshot of this process's memory, thread and file-descriptor figures
 * read from /proc, where any value that cannot be read stays -1.
 */
package com.bytedance.ttgame.tob.common.host.framework.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class DeviceInfoUtils {

    /**
     * Memory, descriptor and thread counts of this process, read from /proc (-1 where unreadable).
     */
    public static class ThreadOOMInfo {
        public long vmPeak = -1;
        public long vmSize = -1;
        public int fdCount = -1;
        public long maxFdCount = -1;
        public int threadCount = -1;
    }

    /**
     * Only presence counts. The file is neither run nor checked for being executable.
     */
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su",
            "/system/sbin/su", "/vendor/bin/su", "/su/bin/su"};

    public static boolean isRooted() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    public static ThreadOOMInfo getThreadOOMInfo() {
        ThreadOOMInfo info = new ThreadOOMInfo();
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/self/status"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines look like "VmPeak:   123456 kB", and firstNumber picks 123456, so the
                // memory values are in that file's kB.
                if (line.startsWith("VmPeak:")) {
                    info.vmPeak = firstNumber(line);
                } else if (line.startsWith("VmSize:")) {
                    info.vmSize = firstNumber(line);
                } else if (line.startsWith("Threads:")) {
                    // Narrowed from long to int, and -1 stays -1 when no number is found.
                    info.threadCount = (int) firstNumber(line);
                }
            }
        } catch (IOException ignore) {
        }
        // Each entry is one open descriptor, so the count can include the one used for this
        // listing.
        String[] fds = new File("/proc/self/fd").list();
        if (fds != null) {
            info.fdCount = fds.length;
        }
        // A failed read leaves only its own fields at -1 and does not stop the other reads.
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/self/limits"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("Max open files")) {
                    // The row holds soft and hard limits, and the first number is the soft one,
                    // e.g. "Max open files 32768 65536 files" gives 32768. If the soft limit were
                    // "unlimited", the hard value would be taken.
                    info.maxFdCount = firstNumber(line.substring("Max open files".length()));
                }
            }
        } catch (IOException ignore) {
        }
        return info;
    }

    /**
     * Splits on whitespace and returns the first all-digit token, or -1 when there is none. A
     * token like "123kB" does not count.
     */
    private static long firstNumber(String line) {
        for (String part : line.split("\\s+")) {
            if (part.matches("\\d+")) {
                return Long.parseLong(part);
            }
        }
        return -1;
    }
}
