/*
 * Reports basic device facts: brand and model from Build, the CPU hardware name from
 * /proc/cpuinfo, the CPU core count from sysfs, and total memory in bytes. Every method with more
 * than a Build field first calls PatchProxy.proxy with the shared changeQuickRedirect hook, and
 * returns that result's value whenever one comes back. Core counting tries the possible file, then
 * the present file, then a count of cpuN directories. Memory comes from ActivityManager on Jelly
 * Bean and later, and otherwise from the MemTotal line of /proc/meminfo.
 */
package jaldalix.optional.screenrecord;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class DeviceInfoUtils {

    /**
     * Patch hook shared by the static methods here; PatchProxy.proxy receives it with the static
     * flag true and a null target.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Matches entries named "cpu" followed only by digits, such as "cpu0" or "cpu12". "cpufreq"
     * fails at 'f', and a bare "cpu" passes because the digit loop runs zero times.
     */
    private static final FileFilter CPU_DIR_FILTER = new FileFilter() {

        public static ChangeQuickRedirect changeQuickRedirect;

        @Override
        public boolean accept(File file) {
            PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{file}, this, changeQuickRedirect, false, "91aa0095bccc0eddd35bf885a4dd44c2");
            if (patchProxyResult != null) {
                return ((Boolean) patchProxyResult.result).booleanValue();
            }
            String name = file.getName();
            if (name.startsWith("cpu")) {
                // Starts at 3 to skip the "cpu" prefix already checked.
                for (int i = 3; i < name.length(); i++) {
                    if (!Character.isDigit(name.charAt(i))) {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }
    };

    /**
     * Same value as the -1 literal the core-count and memory helpers return when nothing could be
     * read.
     */
    public static final int DEVICEINFO_UNKNOWN = -1;

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getCpuHardware() {
        String hardware;
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, "1e58fdb8889674f0e1b2c5ae45e0da3a");
        if (patchProxyResult != null) {
            return (String) patchProxyResult.result;
        }
        try (BufferedReader bufferedReader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            // Holds only the latest line, so an empty file leaves it empty and gives "unknown".
            String lastLine = "";
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                }
                lastLine = readLine;
            }
            // Only the final line of the file is checked. Example: "Hardware\t: ABC" split on a
            // colon plus whitespace with limit 2 gives ["Hardware\t", "ABC"], so index 1 is the
            // name.
            if (lastLine.contains("Hardware")) {
                hardware = lastLine.split(":\\s+", 2)[1];
            } else {
                hardware = "unknown";
            }
            return hardware;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return "unknown";
        } catch (IOException e) {
            e.printStackTrace();
            return "unknown";
        }
    }

    public static int getNumberOfCPUCores() {
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, "e46dea7345225b6a8ecbbf7c08d2d395");
        if (patchProxyResult != null) {
            return ((Integer) patchProxyResult.result).intValue();
        }
        // Stays -1 if listing the directory throws a SecurityException or yields null.
        int coreCount = -1;
        try {
            // A value such as "0-7" gives 8; any other form gives -1 and moves on to the next
            // source.
            int fileCoreCount = readCoreCountFromFile("/sys/devices/system/cpu/possible");
            if (fileCoreCount == -1) {
                fileCoreCount = readCoreCountFromFile("/sys/devices/system/cpu/present");
            }
            if (fileCoreCount == -1) {
                // File.listFiles returns null when the directory can't be listed; the resulting
                // NullPointerException is caught below and leaves -1.
                coreCount = new File("/sys/devices/system/cpu/").listFiles(CPU_DIR_FILTER).length;
            } else {
                coreCount = fileCoreCount;
            }
        } catch (SecurityException | NullPointerException ignored) {
            // the core count stays unknown
        }
        return coreCount;
    }

    /**
     * Parses the first line of the file at path with getCoresFromFileString. An IOException gives
     * -1; any other Throwable is rethrown after the stream is closed.
     */
    private static int readCoreCountFromFile(String path) {
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{path}, null, changeQuickRedirect, true, "8927324374e3eb6c14f889e7f911c2a9");
        if (patchProxyResult != null) {
            return ((Integer) patchProxyResult.result).intValue();
        }
        InputStream inputStream = null;
        int coresFromFileString;
        try {
            inputStream = new FileInputStream(path);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String line = bufferedReader.readLine();
            bufferedReader.close();
            coresFromFileString = getCoresFromFileString(line);
        } catch (IOException e) {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
            return -1;
        } catch (Throwable th) {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
            throw th;
        }
        try {
            inputStream.close();
        } catch (IOException ignored) {
        }
        return coresFromFileString;
    }

    private static int getCoresFromFileString(String line) {
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{line}, null, changeQuickRedirect, true, "3fb3c913aadf324a38159cb900d7f6f7");
        if (patchProxyResult != null) {
            return ((Integer) patchProxyResult.result).intValue();
        }
        // matches requires the whole line to fit, so only the form "0-N" passes; "0" or "0-3,5-7"
        // give -1.
        if (line == null || !line.matches("0-[\\d]+$")) {
            return -1;
        }
        // Drops the "0-" prefix and adds one to the highest index, e.g. "0-3" gives 4.
        return Integer.valueOf(line.substring(2)).intValue() + 1;
    }

    public static long getTotalMemory(Context context) {
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{context}, null, changeQuickRedirect, true, "09eea3dd853fa5452f08b8f3dd5f82bc");
        if (patchProxyResult != null) {
            return ((Long) patchProxyResult.result).longValue();
        }
        // Jelly Bean and later expose totalMem in bytes directly; context must be non-null here
        // because it supplies the ActivityManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
            return memoryInfo.totalMem;
        }
        long totalMemory = -1;
        try {
            FileInputStream fileInputStream = new FileInputStream("/proc/meminfo");
            try {
                // MemTotal is in kB. The cast to long before multiplying keeps large values from
                // overflowing int, e.g. 3,000,000 kB becomes 3,072,000,000 bytes, which is above
                // the int limit.
                totalMemory = ((long) parseFileForValue("MemTotal", fileInputStream)) * 1024;
            } finally {
                fileInputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return totalMemory;
    }

    /**
     * Takes one read of at most 1024 bytes and looks for key at the buffer start or right after a
     * newline, then parses the first number on that line. Returns -1 if the key isn't found, the
     * read fails, or the number doesn't fit an int.
     */
    private static int parseFileForValue(String key, FileInputStream fileInputStream) {
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{key, fileInputStream}, null, changeQuickRedirect, true, "c8001c799d0ef535bb2ef090a6b3d86d");
        if (patchProxyResult != null) {
            return ((Integer) patchProxyResult.result).intValue();
        }
        byte[] buffer = new byte[1024];
        try {
            int read = fileInputStream.read(buffer);
            int i = 0;
            // look for the key at the start of each line (10 is '\n')
            while (i < read) {
                if (buffer[i] == 10 || i == 0) {
                    // Steps past the newline so that matching starts at the line's first
                    // character.
                    if (buffer[i] == 10) {
                        i++;
                    }
                    int position = i;
                    while (position < read) {
                        // Offset into key of the byte being compared; once it reaches the key's
                        // last index, the whole key has matched.
                        int matched = position - i;
                        if (buffer[position] != key.charAt(matched)) {
                            break;
                        } else if (matched == key.length() - 1) {
                            return parseNumberAt(buffer, position);
                        } else {
                            position++;
                        }
                    }
                }
                i++;
            }
        } catch (IOException | NumberFormatException ignored) {
        }
        return -1;
    }

    /**
     * Scans from i to the end of the line or buffer, skipping non-digits, and parses the first run
     * of digits; e.g. "MemTotal:  3000000 kB" gives 3000000. Returns -1 if no digit appears.
     */
    private static int parseNumberAt(byte[] buffer, int i) {
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{buffer, new Integer(i)}, null, changeQuickRedirect, true, "69e4911e655d85eb828d18647f9ba0ff");
        if (patchProxyResult != null) {
            return ((Integer) patchProxyResult.result).intValue();
        }
        while (i < buffer.length && buffer[i] != 10) {
            if (Character.isDigit(buffer[i])) {
                int end = i + 1;
                while (end < buffer.length && Character.isDigit(buffer[end])) {
                    end++;
                }
                // With a high byte of 0, this String constructor turns each byte into the char of
                // the same value.
                return Integer.parseInt(new String(buffer, 0, i, end - i));
            }
            i++;
        }
        return -1;
    }
}
