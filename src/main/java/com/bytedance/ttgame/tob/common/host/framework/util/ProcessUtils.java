/*
 * Decides whether this is the main process by comparing the package name with the current process
 * name, which is looked up by pid.
 */
package com.bytedance.ttgame.tob.common.host.framework.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

public class ProcessUtils {
    /**
     * The main process is the one named after the package.
     */
    public static boolean isInMainProcess(Context context) {
        return context.getPackageName().equals(getProcessName(context));
    }

    private static String getProcessName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningAppProcesses can return null, so it is checked before the loop. The first
        // entry with this process id wins.
        if (am != null && am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == Process.myPid()) {
                    return info.processName;
                }
            }
        }
        // When no running entry matches, the process name declared in the application info is
        // compared instead.
        return context.getApplicationInfo().processName;
    }
}
