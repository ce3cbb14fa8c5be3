/*
 * Small video helpers: rounding an int down to a multiple, and reading a video track's frame rate
 * with MediaExtractor, with 100 used on old Android versions when no rate is found.
 */
package jaldalix.optional.screenrecord;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.io.IOException;

public class VideoTools {

    public static final String TAG = "VideoTools";

    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Integer division truncates toward zero, e.g. (1083, 16) gives 1072 and (-5, 4) gives -4; a
     * multiple of 0 throws ArithmeticException.
     */
    public static int roundDownToMultiple(int number, int multiple) {
        return (number / multiple) * multiple;
    }

    public static int getVideoFrameRate(String path) {
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{path}, null, changeQuickRedirect, true, "7ea602454670e7e07540a887847c8fee");
        if (patchProxyResult != null) {
            return ((Integer) patchProxyResult.result).intValue();
        }
        // -1 is kept when no video track has a frame-rate key or the file can't be opened; newer
        // versions return it as is.
        int frameRate = -1;
        MediaExtractor mediaExtractor = new MediaExtractor();
        try {
            mediaExtractor.setDataSource(path);

            int trackCount = mediaExtractor.getTrackCount();
            // Every track is checked, so with several video tracks the last one that has a rate
            // wins.
            for (int trackIndex = 0; trackIndex < trackCount; trackIndex++) {
                MediaFormat trackFormat = mediaExtractor.getTrackFormat(trackIndex);
                String mime = trackFormat.getString("mime");
                if (mime.startsWith("video/") && trackFormat.containsKey("frame-rate")) {
                    frameRate = trackFormat.getInteger("frame-rate");
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Releasing in finally frees the extractor even when setDataSource throws.
            mediaExtractor.release();
        }
        // Older systems may not report a frame rate; fall back to 100
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1 && frameRate == -1) {
            frameRate = 100;
            ByteRecLogger.error(TAG, "SDK 版本小于等于21，frameRate 默认设置为100");
        }
        return frameRate;
    }
}
