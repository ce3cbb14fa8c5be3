package com.bytedance.ttgame.tob.common.host.base.impl.applog;

/**
 * An APK path the host hands in to read the channel from, ahead of the installed APK.
 */
public class ApkChannelFileProvider {
    private static volatile String sApkPath;

    public static void setApkPath(String apkPath) {
        sApkPath = apkPath;
    }

    /**
     * @return the path handed in, null when none
     */
    public static String getApkPath() {
        return sApkPath;
    }
}
