// Stand-in for the APK channel reader SDK: tells it which APK file to read.
package com.bytedance.reader_apk;

import android.content.Context;

public interface ApkPathFetcher {
    String fetchApkPath(Context context);
}
