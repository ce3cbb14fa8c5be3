/*
 * Captures screen frames through an ImageReader in RGBA_8888 format, strips each row's padding
 * from the image's first plane, and hands the packed RGBA bytes with the image timestamp to a
 * FrameListener. A subclass calls configure before startReader, because the reader is created from
 * the stored width and height. stopReader closes the reader, quits the optional handler thread and
 * reports conversion timing. stop notifies the listener and drops the reused frame buffers.
 */
package jaldalix.optional.screenrecord;

import android.graphics.PixelFormat;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 能够读取RGBA原始数据的视频读取器的基类<br>
 */
public abstract class RgbaReaderBase {

    private static final String TAG = "RgbaReaderBase";
    protected ImageReader imageReader;
    /**
     * 读取的线程
     */
    private HandlerThread handlerThread;
    protected int width;
    protected int height;
    protected int frameRate;
    private long frameInterval;
    private FrameListener listener;
    /**
     * Volatile because the image callback, possibly on the handler thread, reads it while
     * startReader and stopReader write it; frames arriving after stopReader clears it are closed
     * without conversion.
     */
    private volatile boolean started;
    private String type;

    public RgbaReaderBase(String type, FrameListener listener) {
        this.type = type;
        this.listener = listener;
    }

    protected void configure(int width, int height, int frameRate, int rotation) {
        // A non-positive rate is only reported through the logger; execution goes on to the
        // division below.
        if (frameRate <= 0) {
            ByteRecLogger.reportUnhandled(TAG, new IllegalArgumentException("Frame rate must be greater than 0."));
        }
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
        // Whole milliseconds, truncated: 30 fps gives 1000 / 30 = 33 ms.
        this.frameInterval = 1000 / frameRate;
        ByteRecLogger.debug(TAG, "Frame rate is " + frameRate + ", interval is " + frameInterval + ", w = " + width + " , h = " + height);
    }


    public void stop() {
        if (listener != null) {
            listener.onStopped();
        }
        release();
    }

    /**
     * Both arrays are reused across frames and reallocated only when the needed size changes.
     */
    private byte[] rawBuffer;
    private byte[] rgbaBuffer;

    /**
     * Only drops the buffer references; the ImageReader and handler thread are released by
     * stopReader.
     */
    private void release() {
        if (rgbaBuffer != null) {
            rgbaBuffer = null;
        }
        if (rawBuffer != null) {
            rawBuffer = null;
        }
    }

    protected void startReader() {
        if (started) {
            return;
        }
        // Set before the reader is created, so a second call returns early instead of creating
        // another reader.
        started = true;
        // With maxImages 1, each image must be closed before the next one can be acquired.
        // createHandler gives the reader thread's handler when needsHandlerThread, else null, which
        // delivers callbacks on the calling thread's looper.
        imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 1);
        imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader reader) {
                if (ByteRecLogger.enable()) {
                    ByteRecLogger.debug(TAG, "onImageAvailable, current thread is " + Thread.currentThread().getName());
                }
                // Stays -1 if acquiring or reading fails; the error report below then sends -1 /
                // 1000L, which integer division makes 0.
                long pts = -1;
                Image image = null;
                try {
                    image = imageReader.acquireNextImage();
                    if (image != null && started) {
                        pts = image.getTimestamp();
                        if (ByteRecLogger.enable()) {
                            ByteRecLogger.debug(TAG, "onImageAvailable: get image pts(ns)=" + pts);
                        }
                        if (ByteRecLogger.enable()) {
                            ByteRecLogger.debug(TAG, "getRgbaFromImage");
                        }
                        byte[] rgba = convertToRgba(image);
                        if (rgba != null && listener != null) {
                            if (ByteRecLogger.enable()) {
                                ByteRecLogger.debug(TAG, "Image onImageAvailable image");
                            }
                            // The array passed is the shared rgbaBuffer, which the next frame
                            // overwrites, so a listener that keeps the data must copy it.
                            listener.onFrame(rgba, image.getWidth(), image.getHeight(), pts);
                        }
                        if (ByteRecLogger.enable()) {
                            ByteRecLogger.debug(TAG, "Image onImageAvailable closeimage");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ByteRecLogger.warn(TAG, "Failed to convert image.", e);
                    // The timestamp goes from nanoseconds to microseconds by dividing by 1000.
                    RecorderMonitor.getInstance().reportFrameInfo(pts / 1000L, 0, 11400, null);
                } finally {
                    // Closed on every path, or a one-image reader can acquire no further frame.
                    if (image != null) {
                        image.close();
                    }
                }
            }
        }, createHandler());
    }

    protected void stopReader() {
        if (!started) {
            return;
        }
        // Cleared first so a callback that is already queued skips conversion.
        started = false;
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
        if (handlerThread != null) {
            // quitSafely lets messages already due run before the looper stops.
            handlerThread.quitSafely();
            handlerThread = null;
        }
        reportDuration();
        TimeCostTool.endSession("RgbaReaderBase#frameInterval");
        TimeCostTool.finishAverage("RgbaReaderBase#frameInterval");
    }

    private Handler createHandler() {
        if (!needsHandlerThread()) {
            return null;
        }
        handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        return new Handler(handlerThread.getLooper());
    }

    private void reportDuration() {
        try {
            JSONObject result = new JSONObject();
            JSONObject category = new JSONObject();
            category.put("type", type);
            // The duration is the average recorded under the getRgbaFromImage key; a JSONException
            // is ignored, so reporting can never interrupt stopping.
            result.put("duration", TimeCostTool.finishAverage("RgbaReaderBase#getRgbaFromImage"));
            MonitorLog.monitorEvent("grecorder_duration_rgba", category, result, null);
        } catch (JSONException e) {
            //ignore
        }
    }

    /**
     * 从Image的第一个plane中取出RGBA数据，去掉每行末尾的填充字节
     *
     * @param image 图像的Image
     * @return 转换后的RGBA buffer
     */
    private byte[] convertToRgba(Image image) {
        // Returning null makes the callback skip the listener for this frame.
        if (image == null || image.getPlanes() == null || image.getPlanes().length == 0) {
            return null;
        }
        Image.Plane plane = image.getPlanes()[0];
        final int w = image.getWidth();//宽高
        final int h = image.getHeight();
        // Padding in pixels: a width of 1080 with a pixel stride of 4 and a row stride of 4352
        // gives (4352 - 4320) / 4 = 8.
        int rowPadding = (plane.getRowStride() - plane.getPixelStride() * w) / plane.getPixelStride();
        if (ByteRecLogger.enable()) {
            ByteRecLogger.debug(TAG, "rowPadding = ");
        }
        // Sized to the plane's remaining bytes, so the bulk get below fills it exactly.
        if (rawBuffer == null || rawBuffer.length != plane.getBuffer().remaining()) {
            rawBuffer = new byte[plane.getBuffer().remaining()];//准备存放rawdata
        }
        plane.getBuffer().get(rawBuffer);//得到rawdata
        // Packed size of four bytes per pixel, e.g. 1080 * 1920 * 4 = 8,294,400 bytes.
        if (rgbaBuffer == null || rgbaBuffer.length != w * h * 4) {
            rgbaBuffer = new byte[w * h * 4];
        }

        if (ByteRecLogger.enable()) {
            ByteRecLogger.debug(TAG, "System.arraycopy(mRawRgba) start");
        }

        // Each source row starts at (w + rowPadding) * 4, which assumes 4 bytes per pixel. With
        // the example above, row 1 starts at 1088 * 4 = 4352, equal to the row stride, and 4320
        // bytes are copied per row.
        for (int r = 0; r < h; r++) {
            //rawdata中每行中的w个数据是有效的，多余的数据是无效的
            System.arraycopy(rawBuffer, r * (w + rowPadding) * 4, rgbaBuffer, r * 4 * w, 4 * w);
        }
        if (ByteRecLogger.enable()) {
            ByteRecLogger.debug(TAG, "System.arraycopy(mRawRgba) end");
        }
        return rgbaBuffer;
    }


    /**
     * @return 是否需要获取专门的线程进行处理，子类可选择实现
     */
    protected boolean needsHandlerThread() {
        // Returning true makes createHandler start a dedicated HandlerThread, which stopReader
        // later quits.
        return false;
    }

    /**
     * 帧数据(RGBA格式)的监听器
     */
    public interface FrameListener {
        /**
         * 每次取到一帧数据后调用
         *
         * @param data   RGBA数据
         * @param width  宽度
         * @param height 高度
         */
        void onFrame(byte[] data, int width, int height, long pts);

        /**
         * Reader关闭后调用
         */
        void onStopped();
    }
}
