/*
 * Reads the app's own package details: version code and name, APK size and label. When the package
 * lookup fails, the version getters return an empty string instead of throwing.
 */
package com.pritatix.sdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.io.File;

public class ApkUtil {
    public static String getVersionCode(Context ctx) {
        PackageInfo info = info(ctx);
        // getLongVersionCode needs Android 9 or later.
        return info == null ? "" : String.valueOf(info.getLongVersionCode());
    }

    public static String getVersionName(Context ctx) {
        PackageInfo info = info(ctx);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /** Size in bytes of the installed APK file, 0 when it cannot be read. */
    public static long getApkSize(Context ctx) {
        String path = ctx.getApplicationInfo().sourceDir;
        // File.length also gives 0 for a file that is missing or unreadable.
        return path == null ? 0 : new File(path).length();
    }

    public static String getAppName(Context ctx) {
        // String.valueOf keeps the result non-null, even if the label is null.
        return String.valueOf(ctx.getApplicationInfo().loadLabel(ctx.getPackageManager()));
    }

    private static PackageInfo info(Context ctx) {
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }
}
