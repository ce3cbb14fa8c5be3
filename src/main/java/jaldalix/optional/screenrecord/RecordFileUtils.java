/*
 * Utilities for recorded mp4 files: listing them in a folder, giving their length as minutes and
 * seconds and their recording time from the file name, opening one in a video viewer and deleting
 * one in the background. Duration and time strings are cached through CachedDataUtils under the
 * file name plus a suffix, and an empty cached value makes them be computed again.
 */
package jaldalix.optional.screenrecord;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.bytedance.ttgame.tob.common.host.framework.cache.CachedDataUtils;
import com.bytedance.ttgame.tob.common.host.framework.network.AppExecutors;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.io.File;
import java.io.FileInputStream;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class RecordFileUtils {

    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Appended to the file name to form cache keys, keeping a file's duration and time entries
     * apart.
     */
    private static final String DURATION_CACHE_SUFFIX = "recordDuration";
    private static final String TIME_CACHE_SUFFIX = "recordTime";


    /**
     * Returns the cached string if present; otherwise reads the length in milliseconds, formats
     * whole seconds as mm:ss and caches the result. A missing file or a length of zero or less
     * gives null, which is not cached, so the next call tries again.
     */
    public static String getVideoDuration(File file, Context context) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{file, context}, null, changeQuickRedirect, true,
                "44d58ba00fc1914d73e852a1e30a6d3c");
        if (result != null) {
            return (String) result.result;
        }

        if (!file.exists()) {
            return null;
        }
        String local = CachedDataUtils.getString(file.getName() + DURATION_CACHE_SUFFIX);
        if (TextUtils.isEmpty(local)) {
            long duration = 0;
            try {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                // The retriever may have the stream closed as soon as setDataSource returns.
                try (FileInputStream in = new FileInputStream(file.getAbsolutePath())) {
                    retriever.setDataSource(in.getFD());
                }
                String durationTime = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                retriever.release();

                if (!TextUtils.isEmpty(durationTime)) {
                    duration = Long.parseLong(durationTime);
                }
                // MediaMetadataRetriever is tried first, and MediaPlayer is the fallback when the
                // metadata has no duration or a non-positive one.
                if (TextUtils.isEmpty(durationTime) || duration <= 0) {
                    MediaPlayer mediaPlayer = new MediaPlayer();
                    mediaPlayer.setDataSource(file.getAbsolutePath());
                    mediaPlayer.prepare();
                    duration = mediaPlayer.getDuration();
                    mediaPlayer.release();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure above, including one in the first MediaPlayer attempt, retries with
                // a new MediaPlayer; if that also fails, duration keeps the value it already had.
                try {
                    MediaPlayer mediaPlayer = new MediaPlayer();
                    mediaPlayer.setDataSource(file.getAbsolutePath());
                    mediaPlayer.prepare();
                    duration = mediaPlayer.getDuration();
                    mediaPlayer.release();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
            if (duration <= 0) {
                return null;
            }
            // Integer division drops the milliseconds: 125400 ms becomes 125 s and formats as
            // 02:05.
            String formatString = formatDuration(duration / 1000);
            CachedDataUtils.putString(file.getName() + DURATION_CACHE_SUFFIX, formatString);
            return formatString;
        } else {
            return local;
        }
    }


    /**
     * Returns the cached time string, or parses it from the file name and caches it; a name that
     * cannot be parsed gives null.
     */
    public static String getRecordTime(File file, Context context) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{file, context}, null, changeQuickRedirect, true,
                "eb5ff70932c7c2980b585f7f4944993b");
        if (result != null) {
            return (String) result.result;
        }

        if (!file.exists()) {
            return null;
        }
        String local = CachedDataUtils.getString(file.getName() + TIME_CACHE_SUFFIX);
        if (TextUtils.isEmpty(local)) {
            try {
                local = parseTimeFromName(file.getName());
                CachedDataUtils.putString(file.getName() + TIME_CACHE_SUFFIX, local);
                return local;
            } catch (Exception e) {
                if (TextUtils.isEmpty(local)) {
                    local = parseTimeFromName(file.getName());
                }
                e.printStackTrace();
            }
        }
        return local;
    }

    /**
     * Returns null for an empty path, a missing folder or a listing that fails. Otherwise it
     * returns the regular files whose names end in mp4, matched case-sensitively and without
     * requiring a dot, in the order listFiles gives.
     */
    public static List<File> listVideoFiles(String folderPath) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{folderPath}, null, changeQuickRedirect, true,
                "a62c9256c778e4d6732e9cefef28b6d2");
        if (result != null) {
            return (List<File>) result.result;
        }
        if (TextUtils.isEmpty(folderPath)) {
            return null;
        }
        File folder = new File(folderPath);
        if (!folder.exists()) {
            return null;
        }
        File[] files = folder.listFiles();
        if (files == null) {
            return null;
        }
        List<File> fileList = new ArrayList<>();
        for (File file : files) {
            if (file.isFile() && file.getName().endsWith("mp4")) {
                fileList.add(new File(file.getAbsolutePath()));
            }
        }
        return fileList;
    }

    /**
     * Minutes are not wrapped into hours and both parts are zero-padded to two digits: 3725 s is
     * 62 min 5 s, giving 62:05, and 65 s gives 01:05.
     */
    private static String formatDuration(long totalSeconds) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{new Long(totalSeconds)}, null, changeQuickRedirect,
                true, "171a6ba847cb6ee5ca90005bc17a4141");
        if (result != null) {
            return (String) result.result;
        }
        long minutes = totalSeconds / 60;
        long seconds = totalSeconds % 60;
        if (seconds == 0) {
            seconds = 0;
        }
        return (minutes < 10 ? "0" + minutes : minutes)
                + ":" + (seconds < 10 ? "0" + seconds : seconds);
    }

    /**
     * Keeps the text before the first '.', drops every 'T', reads the rest as yyyyMMddHHmmss in
     * GMT+0 and reformats it in GMT+8 as yyyy/MM/dd HH:mm. Empty input gives an empty string, and
     * input without '.' makes substring throw StringIndexOutOfBoundsException.
     */
    private static String formatRecordDate(String recordDate) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{recordDate}, null, changeQuickRedirect, true,
                "7c0a41364f471ce52ee815c2a71a4116");
        if (result != null) {
            return (String) result.result;
        }

        if (TextUtils.isEmpty(recordDate)) {
            return "";
        }
        // "."之前的日期时间部分，去掉T
        String date = recordDate.substring(0, recordDate.indexOf(".")).replace("T", "");
        SimpleDateFormat sdfp = new SimpleDateFormat("yyyyMMddHHmmss");
        sdfp.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        Date toDate = sdfp.parse(date, new ParsePosition(0));
        sdfp.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        sdfp.applyPattern("yyyy/MM/dd HH:mm");
        return sdfp.format(toDate);
    }

    /**
     * Reads the digits between the last '_' and the first '.' as epoch milliseconds and formats
     * them in the default time zone; with no '_', the slice starts at the beginning of the name.
     * For a_b_125.mp4 the slice is 125. Any failure, such as non-digits or a '.' before the last
     * '_', is printed and gives null.
     */
    private static String parseTimeFromName(String name) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{name}, null, changeQuickRedirect, true,
                "bcc98f135b0e17d0299e34c8e2b4aa32");
        if (result != null) {
            return (String) result.result;
        }

        try {
            name = name.substring(name.lastIndexOf("_") + 1, name.indexOf("."));
            long time = Long.parseLong(name);
            SimpleDateFormat sdfp = new SimpleDateFormat("yyyy/MM/dd HH:mm");
            return sdfp.format(new Date(time));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns quietly for a null context; any failure, including a file outside the provider's
     * configured paths, is printed rather than thrown.
     */
    public static void openVideo(String filePath, Context context) {
        if (PatchProxy.proxy(new Object[]{filePath, context}, null, changeQuickRedirect, true,
                "6ef8afd6cc24773732c9e6ccb9fea104") != null) {
            return;
        }

        if (context == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file = new File(filePath);
        try {
            // The authority is the package name plus .fileprovider, so a FileProvider must be
            // declared with that authority.
            Uri uri = FileProvider.getUriForFile(context,
                    context.getPackageName() + ".fileprovider", file);
            // NEW_TASK lets a non-activity context start the viewer, and the read grant gives the
            // viewer access to the content URI.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, "video/*");
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns at once: the delete runs on the disk IO executor and its result is not checked. A
     * null context or path does nothing.
     */
    public static void deleteVideoFile(Context context, String filePath) {
        if (PatchProxy.proxy(new Object[]{context, filePath}, null, changeQuickRedirect, true,
                "09822d761f72af57c51c471fef2f5973") != null) {
            return;
        }

        if (context == null || filePath == null) {
            return;
        }
        AppExecutors.getInstance().diskIO().execute(new Runnable() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void run() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false,
                        "55eafb247999dcbeffc1b3f5f1b5b005") != null) {
                    return;
                }

                File file = new File(filePath);
                if (file.exists()) {
                    file.delete();
                }
            }
        });

    }


}
