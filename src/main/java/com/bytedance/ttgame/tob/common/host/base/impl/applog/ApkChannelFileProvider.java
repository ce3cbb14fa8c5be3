/*
 * getApkPath always returns null here, so every caller must handle a null path.
 */
package com.bytedance.ttgame.tob.common.host.base.impl.applog;

/**
 * An APK path a host may hand in to read the channel from, ahead of the installed APK; this host
 * hands none.
 */
public class ApkChannelFileProvider {
    /**
     * @return the path handed in, null when none
     */
    public static String getApkPath() {
        return null;
    }
}
