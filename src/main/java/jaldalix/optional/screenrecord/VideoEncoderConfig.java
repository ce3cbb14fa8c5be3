/*
 * Holds video encoder settings (size, frame rate, bit rate, frame interval, orientation and
 * resolution tier) and builds them from a screen size. createFromContext reads the real display
 * metrics and passes them to createVideoConfig. That method caps the longer side at 1280 while
 * keeping the aspect ratio, scales both sides by tier, passes each through VideoTools, and sets
 * the bit rate from the pixel count. Setters store values as given, except setFrameInterval, which
 * raises anything below 1 to 1.
 */
package jaldalix.optional.screenrecord;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

public class VideoEncoderConfig {
    public static ChangeQuickRedirect changeQuickRedirect;
    private static final String TAG = "VideoEncoderConfig";
    /**
     * In createVideoConfig LOW scales by 0.5 and MEDIUM by 0.75. HIGH, CUSTOM and any other value
     * keep the full capped size.
     */
    public final static int RESOLUTION_CUSTOM = -1;
    public final static int RESOLUTION_LOW = 0;
    public final static int RESOLUTION_MEDIUM = 1;
    public final static int RESOLUTION_HIGH = 2;
    /**
     * Also set explicitly by createVideoConfig, so factory-built configs always start at 30.
     */
    public final static int DEFAULT_FRAME_RATE = 30;

    private int orientation;
    private int frameRate = DEFAULT_FRAME_RATE;
    private int frameInterval = 1;
    private int width;
    private int height;
    /**
     * The factories use the tier they are given only to pick the scale and never store it, so the
     * configs they return still report HIGH here.
     */
    private int resolutionType = RESOLUTION_HIGH;
    /**
     * Zero until set; createVideoConfig sets it to width times height times 4.
     */
    private int bitRate;
    private boolean matchScreen = false;

    private int frameSize = -1;
    @Override
    public String toString() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "6a8dd2cd333ad48b789f7564ba8362fc");
        return proxy != null ? (String) proxy.result : "VideoEncoderConfig{" +
                ", frameRate=" + frameRate +
                ", width=" + width +
                ", height=" + height +
                ", bitRate=" + bitRate +
                ", mMatchScreen=" + matchScreen +
                ", mIFrameInterval=" + frameInterval +
                ", mFrameSize=" + frameSize +
                ", mResolutionType=" + resolutionType +
                '}';
    }

    public void setResolutionType(int resolutionType) {
        this.resolutionType = resolutionType;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public void setFrameInterval(int frameInterval) {
        if (PatchProxy.proxy(new Object[]{frameInterval}, this, changeQuickRedirect, false, "e4895519a64745407aefdde63fd3324d") != null) {
            return;
        }
        // Values below 1 are raised to 1, e.g. 0 or -5 become 1, while 2 stays 2.
        this.frameInterval = Math.max(1, frameInterval);
    }

    public int getFrameInterval() {
        return frameInterval;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public int getResolutionType() {
        return resolutionType;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getBitRate() {
        return bitRate;
    }

    public void setBitRate(int bitRate) {
        this.bitRate = bitRate;
    }

    @SuppressLint("NewApi")
    public static VideoEncoderConfig createFromContext(Context context, int resolutionType) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{context, Integer.valueOf(resolutionType)}, null, changeQuickRedirect, true, "a4b6a620a67ee6635fbb3e7f0b627ac3");
        if (proxy != null) {
            return (VideoEncoderConfig) proxy.result;
        }

        DisplayMetrics dm;
        VideoEncoderConfig config;

        // getSystemService can return null, which leads to the unsized fallback below.
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            dm =  new DisplayMetrics();
            // getRealMetrics gives the full display size without subtracting window decorations;
            // it needs API 17, hence the NewApi suppression.
            windowManager.getDefaultDisplay().getRealMetrics(dm);
            // Screen width goes into the parameter named heightPixels and height into widthPixels.
            // createVideoConfig's final setWidth(realHeight) and setHeight(realWidth) map them
            // back, so the config's width follows the screen width.
            config = createVideoConfig(resolutionType, dm.widthPixels, dm.heightPixels);
        } else {
            // The fallback has width, height and bit rate 0, frame rate 30, and tier HIGH whatever
            // was asked.
            config = new VideoEncoderConfig();
        }
        return config;
    }

    /**
     * For a 1080x2400 screen passed as (type, 1080, 2400): realWidth is 2400 and realHeight 1080.
     * The cap turns them into 1280 and 1080*1280/2400 = 576. At HIGH the config gets width 576,
     * height 1280 and bit rate 576*1280*4 = 2949120.
     */
    public static VideoEncoderConfig createVideoConfig(int resolutionType, int heightPixels, int widthPixels){
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{Integer.valueOf(resolutionType), Integer.valueOf(heightPixels), Integer.valueOf(widthPixels)}, null, changeQuickRedirect, true, "e23cf91fdf4f4b67e66a429c5230330c");
        if (proxy != null) {
            return (VideoEncoderConfig) proxy.result;
        }
        VideoEncoderConfig config = new VideoEncoderConfig();

        int realWidth = widthPixels;
        int realHeight = heightPixels;

        // resize screen width and height
        if (realWidth > realHeight) {
            int targetWidth = Math.min(realWidth, 1280);
            if (targetWidth != realWidth) {
                realHeight = realHeight * targetWidth / realWidth;
                realWidth = targetWidth;
            }
        } else {
            int targetHeight = Math.min(realHeight, 1280);
            if (targetHeight != realHeight) {
                realWidth = realWidth * targetHeight / realHeight;
                realHeight = targetHeight;
            }
        }

        // scale
        float scale = 1.0f;
        if (resolutionType == RESOLUTION_LOW) {    // LOW
            scale = 0.5f;
        } else if (resolutionType == RESOLUTION_MEDIUM) {    // MEDIUM
            scale = 0.75f;
        }
        // The float product is cast to int before the rounding call, so 577*0.75 = 432.75 reaches
        // it as 432.
        realWidth = (int) (realWidth * scale);
        realWidth = VideoTools.roundDownToMultiple(realWidth, 2);
        realHeight = (int) (realHeight * scale);
        realHeight = VideoTools.roundDownToMultiple(realHeight, 2);
        // Swapped on purpose: realHeight came from the second argument, so it becomes the width.
        config.setWidth(realHeight);
        config.setHeight(realWidth);
        // Four per pixel of the final size, e.g. 432*960*4 = 1658880 for the MEDIUM example.
        config.setBitRate(realHeight * realWidth * 4);
        config.setFrameRate(DEFAULT_FRAME_RATE);
        ByteRecLogger.warn(TAG, "createVideoConfig: " + config);
        return config;
    }

    /**
     * Not set by either factory or shown in toString, so it stays 0 unless setOrientation is
     * called.
     */
    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }
}
