/*
 * Captures a single frame of a GL texture as a Bitmap on its own Looper thread. The constructor
 * starts that thread and waits on lock until run() has built the handler. It then queues the start
 * message, whose handling builds an EGL window surface over an ImageReader and a renderer for the
 * texture. Each onFrameAvailable call queues a draw stamped with nanoTime, and drawing plus
 * swapping delivers an image to the reader's listener. That listener turns the image into a Bitmap
 * for the callback and calls stop(), so release and the looper exit follow on the same thread,
 * while lock, threadReady, captureRunning and handler are shared between the caller's thread and
 * the capture thread.
 */
package jaldalix.optional.screenrecord;

import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.Image;
import android.media.ImageReader;
import android.opengl.EGLContext;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

/**
 * 录屏，读取数据
 */
public class CaptureReader implements Runnable {

    private static final String TAG = "CaptureReader";

    /**
     * Passed to every method's PatchProxy.proxy call; a non-null result from that call makes the
     * method return without running its own body.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    //############### 消息类型 ###############
    private static final int MSG_START_CAPTURE = 0;
    private static final int MSG_STOP_CAPTURE = 1;
    /**
     * Carries a nanoTime split into arg1 (high 32 bits) and arg2 (low 32 bits), because Message
     * has only int arguments.
     */
    private static final int MSG_DRAW_FRAME = 2;
    /**
     * Makes the capture thread's looper quit, which lets run() clear the shared state so the
     * thread can end.
     */
    private static final int MSG_QUIT = 3;
    //###############################################

    //ImageReader
    private ImageReader imageReader;

    //录制时创建的OpenGl上下文
    private EglCore eglCore;

    //纹理渲染器
    private FullFrameRect textureRenderer;

    /**
     * Wraps the ImageReader's surface; swapping it hands a drawn frame to the reader. It is nulled
     * in release(), and handleDrawFrame checks for that.
     */
    private WindowSurface windowSurface;

    /**
     * Texture drawn on every frame, copied from the config in handleStartCapture.
     */
    private int textureId;

    /**
     * Guards threadReady, captureRunning and handler between the thread calling the public methods
     * and the capture thread.
     */
    private Object lock = new Object();

    //采集线程是否在运行
    private boolean captureRunning;

    /**
     * Set once run() has created the handler and cleared when the loop exits; startCaptureThread
     * waits for it, and onFrameAvailable drops frames while it is false.
     */
    private boolean threadReady;

    /**
     * One per reader, drawn on its own capture thread. It is reset to identity before each draw, so
     * nothing carries over between frames.
     */
    private final float[] transformMatrix = new float[16];


    /**
     * Created on the capture thread so its messages run on that thread's looper; volatile because
     * stop() reads it without the lock.
     */
    private volatile CaptureHandler handler;

    /**
     * Receives the first converted bitmap and is set to null right after, so later images are not
     * delivered.
     */
    private Recorder.BitmapListener callback;

    /**
     * Its rotation is read once, when setupRenderers builds the renderer.
     */
    private RotationState rotationState;

    /**
     * Holds the reader through a weak reference so queued messages do not keep it alive; once it
     * is collected, messages are logged and dropped.
     */
    private static class CaptureHandler extends Handler{
        public static ChangeQuickRedirect changeQuickRedirect;
        private WeakReference<CaptureReader> ownerRef;
        public CaptureHandler(CaptureReader reader) {
            this.ownerRef = new WeakReference<CaptureReader>(reader);
        }

        @Override
        public void handleMessage(Message msg) {
            if (PatchProxy.proxy(new Object[]{msg}, this, changeQuickRedirect, false,
                    "0b0bb6e142f20e465af4536fc7ed5f68") != null) {
                return;
            }

            CaptureReader reader = ownerRef.get();
            if (reader == null) {
                ByteRecLogger.w(TAG, "CaptureHandler.handleMessage: encoder is null");
                return;
            }
            switch (msg.what) {
                case MSG_START_CAPTURE:
                    reader.handleStartCapture((CaptureConfig) msg.obj);
                    break;
                case MSG_STOP_CAPTURE:
                    reader.handleStopCapture();
                    break;
                case MSG_DRAW_FRAME:
                    // Rebuilds the 64-bit timestamp; the mask stops a negative low half from
                    // sign-extending over the high bits. For 0x1_0000_0005, arg1 is 1 and arg2 is
                    // 5, and (1 << 32) | 5 restores the value.
                    long timeStamp = (((long) msg.arg1) << 32) |
                            (((long) msg.arg2) & 0xffffffffL);
                    reader.handleDrawFrame(timeStamp);
                    break;
                case MSG_QUIT:
                    // Looper.loop() in run() then returns, and any messages still queued behind
                    // this one are not handled.
                    Looper.myLooper().quit();
                    break;
            }
        }
    }

    /**
     * Blocks until the capture thread is ready. The config is applied later on that thread, and
     * draws queued afterwards run after that setup.
     */
    public CaptureReader(CaptureConfig config , RotationState rotationState, Recorder.BitmapListener callback) {
        this.callback = callback;
        this.rotationState = rotationState;
        startCaptureThread(config);
    }

    @Override
    public void run() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "d9538fbf0f377ddec3b1d5bbdfde129d")
                != null) {
            return;
        }

        // The looper must exist before the Handler is built, since the handler binds to the
        // current thread's looper.
        Looper.prepare();
        synchronized (lock) {
            handler = new CaptureHandler(this);
            threadReady = true;
            // Wakes startCaptureThread, which is waiting for threadReady.
            lock.notify();
        }
        // Runs until MSG_QUIT calls quit(); every handle method runs here, on this thread.
        Looper.loop();

        if (ByteRecLogger.enable()) {
            ByteRecLogger.d(TAG, "Capture thread exiting");
        }
        synchronized (lock) {
            // Cleared after the loop ends so onFrameAvailable stops queueing draws and
            // captureRunning no longer blocks startCaptureThread.
            captureRunning = false;
            threadReady = false;
            handler = null;
        }
    }

    /**
     * Queues one draw stamped with System.nanoTime(); calls made before the thread is ready or
     * after it has exited are ignored.
     */
    public void onFrameAvailable() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "25b0fa38210eb77d5f8627f4a0aaa4e3")
                != null) {
            return;
        }

        //视频数据可用
        final long timestamp = System.nanoTime();
        // The handler is read under the lock: run() clears it there when the thread exits.
        final CaptureHandler handler;
        synchronized (lock) {
            if (!threadReady) {
                return;
            }
            handler = this.handler;
        }
        // A zero timestamp is logged and no draw is queued.
        if (timestamp == 0) {
            ByteRecLogger.w(TAG, "HEY: got SurfaceTexture with timestamp of zero");
            return;
        }
        // The long is split to fit Message's two int arguments, and CaptureHandler joins the
        // halves again.
        handler.sendMessageDelayed(handler.obtainMessage(MSG_DRAW_FRAME,
                (int) (timestamp >> 32), (int) timestamp, null), 0);
        if (ByteRecLogger.enable()) {
            ByteRecLogger.d(TAG, "capture");
        }
    }

    private void startCaptureThread(CaptureReader.CaptureConfig config) {
        if (PatchProxy.proxy(new Object[]{config}, this, changeQuickRedirect, false,
                "c682a4881dd371962bb45f92273151d6") != null) {
            return;
        }

        if (ByteRecLogger.enable()) {
            ByteRecLogger.d(TAG, "start Capture thread");
        }
        synchronized (lock) {
            // A second call while the thread runs only logs a warning, so no second thread or
            // start message is created.
            if (captureRunning) {
                ByteRecLogger.w(TAG, "Capture thread already running");
                return;
            }
            captureRunning = true;
            new Thread(this, "CaptureReader").start();
            // Waits in a loop rather than once, so a spurious wakeup or an ignored interrupt
            // cannot let the caller continue before the handler exists.
            while (!threadReady) {
                try {
                    lock.wait();
                } catch (InterruptedException ie) {
                    // ignore
                }
            }
        }
        // threadReady was true, so handler is already set when the start message is posted.
        handler.sendMessage(handler.obtainMessage(MSG_START_CAPTURE, config));
    }

    /**
     * stop
     */
    private void stop() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "931139b9d1d07147d06812314ba92bc8")
                != null) {
            return;
        }

        if (ByteRecLogger.enable()) {
            ByteRecLogger.d(TAG, "stop Capture thread");
        }
        // STOP is queued before QUIT so release() runs on the capture thread before its looper
        // ends; if there is no handler, nothing is sent.
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(MSG_STOP_CAPTURE));
            handler.sendMessage(handler.obtainMessage(MSG_QUIT));
        }
    }

    private void handleDrawFrame(long pts) {
        if (PatchProxy.proxy(new Object[]{new Long(pts)}, this, changeQuickRedirect, false,
                "2cf7b4edea08a9ecff15aa6b68d25e46") != null) {
            return;
        }

        if (ByteRecLogger.enable()) {
            ByteRecLogger.d(TAG, "handleDrawFrame");
        }
        // A frame queued after the stop message finds the renderer and surface released.
        if (textureRenderer == null || windowSurface == null) {
            return;
        }
        Matrix.setIdentityM(transformMatrix, 0);
        textureRenderer.drawFrame(textureId, transformMatrix);
        // The presentation time is set before swapBuffers so the submitted frame carries pts. The
        // swap sends the frame to the ImageReader, whose listener then fires on this thread.
        windowSurface.setPresentationTime(pts);
        windowSurface.swapBuffers();
    }

    /**
     * 处理启动录制
     */
    private void handleStartCapture(CaptureReader.CaptureConfig config) {
        if (PatchProxy.proxy(new Object[]{config}, this, changeQuickRedirect, false,
                "ae6ef2c120ce887394c8d7a1eb831f45") != null) {
            return;
        }

        if (ByteRecLogger.enable()) {
            ByteRecLogger.d(TAG, "handleStartCapture " + config);
        }
        // Only textureId is kept; width, height and the EGL context are used once to build the
        // reader and the surface.
        textureId = config.textureId;
        setupRenderers(config.eglContext, config.screenWidth, config.screenHeight);
    }

    /**
     * 录制停止
     */
    private void handleStopCapture() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "41e51583c537e31c3b3921213776657d")
                != null) {
            return;
        }

        if (ByteRecLogger.enable()) {
            ByteRecLogger.d(TAG, "handleStopCapture");
        }
        // Releases the reader, surface, renderer and EGL core on this thread before MSG_QUIT is
        // handled.
        release();
    }

    /**
     * Returns null when the image or its planes are missing. Otherwise the bitmap has the image's
     * height and a width widened to cover row padding.
     */
    private Bitmap getBitmapFromImage(Image image) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{image}, this, changeQuickRedirect, false,
                "53ca931b7a87b9616507ef3d3eb55ecf");
        if (result != null) {
            return (Bitmap) result.result;
        }

        if (image == null || image.getPlanes() == null || image.getPlanes().length == 0) {
            if (ByteRecLogger.enable()) {
                ByteRecLogger.d(TAG, "getBitmapFromImage null.");
            }
            return null;
        }

        final int w = image.getWidth();
        final int h = image.getHeight();
        final Image.Plane[] planes = image.getPlanes();
        final ByteBuffer buffer = planes[0].getBuffer();
        final int pixelStride = planes[0].getPixelStride();
        final int rowStride = planes[0].getRowStride();
        // Rows can be longer than width times pixel size. With w 1080, pixelStride 4 and rowStride
        // 4352, rowPadding is 32 and the bitmap is 1088 wide, so copyPixelsFromBuffer reads whole
        // padded rows and the extra 8 columns on the right hold the padding bytes.
        final int rowPadding = rowStride - pixelStride * w;
        Bitmap bitmap = Bitmap.createBitmap(w + rowPadding / pixelStride, h, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(buffer);
        return bitmap;
    }

    /**
     * 配置ImageReader
     *
     * @param screenWidth  渲染宽度
     * @param screenHeight 渲染高度
     */
    private void setupRenderers(EGLContext glContext, int screenWidth, int screenHeight) {
        if (PatchProxy.proxy(new Object[]{glContext, new Integer(screenWidth), new Integer(screenHeight)}, this,
                changeQuickRedirect, false, "2dcd03ae7bd3927bf0a3efbcf9803db1") != null) {
            return;
        }

        // Holds one RGBA_8888 image, sized to the screen; that image has to be closed after
        // conversion before another can be acquired.
        imageReader = ImageReader.newInstance(screenWidth, screenHeight, PixelFormat.RGBA_8888, 1);
        // With a null handler the listener runs on the calling thread's looper, which is the
        // capture thread, because setupRenderers is called from handleStartCapture.
        imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onImageAvailable(final ImageReader reader) {
                if (PatchProxy.proxy(new Object[]{reader}, this, changeQuickRedirect, false,
                        "966bb784e36820d1242f5c812a1e55d1") != null) {
                    return;
                }

                if (ByteRecLogger.enable()) {
                    ByteRecLogger.d(TAG, "onImageAvailableListener");
                }

                final Image image = imageReader.acquireNextImage();

                if (image != null) {
                    // bitmap is null if the image has no planes, and the callback is then given
                    // null.
                    Bitmap bitmap = getBitmapFromImage(image);
                    if (callback != null) {
                        if (ByteRecLogger.enable()) {
                            ByteRecLogger.d(TAG, "onBitmap");
                        }
                        callback.onBitmap(bitmap);
                    }
                    image.close();
                    // Capture ends after the first image: stop() queues STOP and QUIT behind this
                    // callback, and with callback nulled any later image is converted and closed
                    // without being delivered.
                    stop();
                    callback = null;
                }
            }
        }, null);

        // Built from the config's EGL context, the same config that supplies textureId; the window
        // surface below targets the reader's surface.
        eglCore = new EglCore(glContext, EglCore.FLAG_RECORDABLE);
        windowSurface = new WindowSurface(eglCore, imageReader.getSurface(), true);
        // Made current on the capture thread before the renderer is created and before any draw,
        // since all later GL work runs here.
        windowSurface.makeCurrent();
        textureRenderer = new FullFrameRect(new TextureProgram(), rotationState.getRotation());
    }

    private void release() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "7f5a29e10cf4f310ee11e900fa484215")
                != null) {
            return;
        }

        // The surface and renderer are nulled so handleDrawFrame returns early afterwards, and the
        // EGL core is released last.
        if (imageReader != null) {
            imageReader.close();
        }
        if (windowSurface != null) {
            windowSurface.release();
            windowSurface = null;
        }
        if (textureRenderer != null) {
            textureRenderer.release(false);
            textureRenderer = null;
        }
        if (eglCore != null) {
            eglCore.release();
            eglCore = null;
        }

        if (ByteRecLogger.enable()) {
            ByteRecLogger.d(TAG, "release");
        }
    }

    /**
     * Sent as msg.obj of the start message and read on the capture thread; the width and height
     * size the ImageReader and therefore the bitmap.
     */
    public static class CaptureConfig {
        public static ChangeQuickRedirect changeQuickRedirect;

        public int screenWidth;
        public int screenHeight;
        public EGLContext eglContext;
        public int textureId;

        @Override
        public String toString() {
            PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false,
                    "0d1e03e6135856ca3fcb7910b0b6a27b");
            if (result != null) {
                return (String) result.result;
            }
            return "CaptureConfig{" +
                    "screenWidth=" + screenWidth +
                    ", screenHeight=" + screenHeight +
                    ", eglContext=" + eglContext +
                    ", textureId=" + textureId +
                    '}';
        }
    }
}
