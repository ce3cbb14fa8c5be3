/*
 * Saves recorded videos into the device camera album and deletes videos along with their cached
 * records. saveToAlbum checks the storage permission on Android 6.0 and later, and requests it and
 * returns false when it is missing. Otherwise the path goes to the disk executor, where
 * copyToAlbum writes a time-named copy into DCIM/Camera and asks the media scanner to index it.
 * deleteVideo also runs on the disk executor, so both public actions return before any file work
 * happens and report nothing about how it went.
 */
package jaldalix.optional.player;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.bytedance.ttgame.tob.common.host.framework.cache.CachedDataUtils;
import com.bytedance.ttgame.tob.common.host.framework.network.AppExecutors;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class VideoFileHelper {
    /**
     * 文件缓冲区大小
     */
    public static final int BUFFER_SIZE = 1024;
    /**
     * These strings are joined with the file name to form the CachedDataUtils keys that
     * deleteVideo removes.
     */
    private static final String RECORD_DURATION_KEY = "recordDuration";
    private static final String RECORD_TIME_KEY = "recordTime";
    private static final String RED_DOT_STATUS_KEY_PREFIX = "video_red_dot_status_";


    /**
     * 保存视频文件到相册
     * @param context Context
     * @param videoPath 视频文件地址
     * @return true 已开始保存 false context 为空或权限不足
     */
    public static boolean saveToAlbum(Activity context, String videoPath) {
        // A null activity returns false, the same result as a missing permission.
        if(context == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // The request only shows the system prompt and the copy is not queued, so
                // saveToAlbum must be called again after permission is granted.
                context.requestPermissions(new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE}, BUFFER_SIZE);
                return false;
            }
        }
        // True means only that the copy was queued. An empty path or a missing source file is
        // dropped quietly later.
        copyToAlbumAsync(context, videoPath);
        return true;
    }

    private static void copyToAlbumAsync(final Context context, final String path) {
        if(TextUtils.isEmpty(path)) {
            return;
        }
        AppExecutors.getInstance().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any exception from the copy is caught and printed here, so it does not
                    // escape on the executor thread.
                    copyToAlbum(context, path);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 删除视频文件及其缓存记录
     *
     * @param path 视频文件地址
     */
    public static void deleteVideo(final Context context,final String path) {
        if(context == null || path == null){
            return;
        }
        try {
            AppExecutors.getInstance().diskIO().execute(new Runnable() {
                @Override
                public void run() {
                    File file = new File(path);
                    if (file.exists()) {
                        file.delete();
                    }
                    // Keys come from the file name alone, for example /a/clip.mp4 gives
                    // clip.mp4recordDuration, clip.mp4recordTime and
                    // video_red_dot_status_clip.mp4. They are removed even when the file was
                    // already gone.
                    CachedDataUtils.remove(file.getName()+RECORD_DURATION_KEY);
                    CachedDataUtils.remove(file.getName()+RECORD_TIME_KEY);
                    CachedDataUtils.remove(RED_DOT_STATUS_KEY_PREFIX+file.getName());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 复制视频到相册目录并通知媒体库扫描
     *
     * @param context Context
     * @param path 视频文件地址
     */
    private static void copyToAlbum(Context context, String path) {
        if(TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        if (!file.exists()) {
            return;
        }

        String albumDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                + "/Camera";
        ensureDirectory(albumDir);
        // Names the copy after the current time in milliseconds, so repeated saves of one video
        // create separate files.
        File dest = new File(albumDir + "/" + System.currentTimeMillis() + ".mp4");
        // A failed copy skips both the media scan and the broadcast.
        if (!copyFile(file, dest)) {
            return;
        }
        // Indexes the new file so gallery apps can list it. The broadcast below targets the album
        // directory instead.
        MediaScannerConnection.scanFile(context, new String[]{dest.getPath()}, null, null);
        Intent media = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File fileAlbum = new File(albumDir);
        Uri uri = Uri.fromFile(fileAlbum);
        media.setData(uri);
        context.sendBroadcast(media);
    }

    /**
     * 保证路径存在
     *
     * @param path 要保证的路径
     */
    public static void ensureDirectory(String path) {
        File file = new File(path);
        if (!file.exists()) {
            try {
                // A failed mkdirs is not reported. copyFile would then fail to open the
                // destination and return false.
                file.mkdirs();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 复制单个文件,不处理原始文件
     *
     * @param srcFile  原文件
     * @param destFile 目标文件
     * @return false 复制失败
     */
    public static boolean copyFile(File srcFile, File destFile) {
        // Copying a file onto itself would truncate it when the output stream opens, so matching
        // absolute paths return true without touching the file.
        if (srcFile.getAbsolutePath().equals(destFile.getAbsolutePath())) {
            // 源文件与目标文件相同,无需复制
            return true;
        }
        int byteRead;
        byte[] buffer = new byte[BUFFER_SIZE];
        try (InputStream inputStream = new FileInputStream(srcFile);
             FileOutputStream fileOutputStream = new FileOutputStream(destFile)) {
            // read returns -1 at end of stream, and each chunk of up to 1024 bytes is written with
            // its real length, so a short final chunk is not padded.
            while ((byteRead = inputStream.read(buffer)) >= 0) {
                fileOutputStream.write(buffer, 0, byteRead);
            }
            // try-with-resources closes both streams whether the copy finishes or throws.
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

}
