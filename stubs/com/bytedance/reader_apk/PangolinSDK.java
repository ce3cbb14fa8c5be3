// Stand-in for the APK channel reader SDK: the channel (id 0x71777777) and the extra JSON
// (id 0x71777778) written as UTF-8 into the APK Signing Block of the APK that the fetcher names.
package com.bytedance.reader_apk;

import android.content.Context;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class PangolinSDK {
    private static final int CHANNEL_ID = 0x71777777;
    private static final int EXTRA_ID = 0x71777778;
    private static volatile ApkPathFetcher sFetcher;

    public static void setApkPathFetcher(ApkPathFetcher fetcher) {
        sFetcher = fetcher;
    }

    /** @return the channel, null when the APK has none or cannot be read */
    public static String getChannel(Context context) {
        return readValue(context, CHANNEL_ID);
    }

    /** @return the extra, null when the APK has none or cannot be read */
    public static String getExtra(Context context) {
        return readValue(context, EXTRA_ID);
    }

    private static String readValue(Context context, int id) {
        ApkPathFetcher fetcher = sFetcher;
        String path = fetcher != null ? fetcher.fetchApkPath(context)
                : context.getApplicationInfo().sourceDir;
        if (path == null) {
            return null;
        }
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            Map<Integer, ByteBuffer> values = ApkSigningBlockReader.parseIdValues(
                    ApkSigningBlockReader.findSigningBlock(file.getChannel()).getFirst());
            ByteBuffer value = values.get(id);
            if (value == null) {
                return null;
            }
            byte[] bytes = new byte[value.remaining()];
            value.duplicate().get(bytes);
            return new String(bytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
