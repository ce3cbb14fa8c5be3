/*
 * Runs one recording session at a time for frames drawn on the Unity side, and also takes single
 * screenshots. start() checks support and state, gives the session a new track id, starts the
 * encoder and the optional audio source, and configures glRecorderCore from the encoder's video
 * config. Texture frames go through recordTexture/recordFrame into glRecorderCore, and RGBA frames
 * come back through onFrame into the encoder. Stopping runs from stop() through glRecorderCore;
 * the onStopped callback runs stopEncoder, and the encoder's listener resets status and reports
 * success or error. Many methods first ask PatchProxy and, when it returns a result, use that
 * result instead of their own body.
 */
package jaldalix.optional.screenrecord;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bytedance.grecorder.adapter.unity.UnityRecorderAdapter;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A process-wide singleton obtained through getInstance(). init() must run before
 * setRecorderListener and sendApplicationPauseStatus, because both use glRecorderCore without a
 * null check. start() instead reports error 2500 when init() has not run.
 */
public final class UnityRecorder implements
        RecorderCore.ErrorListener, RgbaReaderBase.FrameListener, Recorder, EncoderConfiguredCallback {

  private static final String TAG = "UnityRecorderV2";
  public static ChangeQuickRedirect changeQuickRedirect;
  /**
   * volatile makes the double-checked locking in getInstance() work, so a thread that sees a
   * non-null instance also sees it fully constructed.
   */
  private static volatile UnityRecorder instance = null;
  /**
   * Incremented in start() each time a start gets past the state and encoder checks, including
   * starts that later fail in the catch block.
   */
  private int startCount = 0;
  /**
   * Bound to the main looper, so every listener callback posted through it runs on the main
   * thread, whatever thread produced the event.
   */
  private Handler mHandler = new Handler(Looper.getMainLooper());
  // 决定当前的状态
  private RecordStatus status = RecordStatus.STOPPED;

  /**
   * 视频编码。
   */
  private Encoder encoder;

  /**
   * Unity-side control hook. It may stay null, and every use checks for null first, so a recorder
   * without a controller still records but cannot capture or toggle debug.
   */
  private RecorderController controller;

  /**
   * Created in init() with the "unity" type and a reverse-landscape rotation; null until then.
   */
  protected GlRecorder glRecorderCore;
  /**
   * Receives errors from the private onError(int, String) and, through the wrapper built in
   * setRecorderListener(RecordListener), the GL core's start, resume, stop and error events.
   */
  protected RecordListener recorderListener;
  /**
   * Set only by setRecorderListener(RecorderListener) to a wrapper that reports each stop outcome
   * to MonitorLog before forwarding it. The encoder's finish and error results go here.
   */
  private Recorder.RecorderListener recordCallback;
  protected Recorder.BitmapListener bitmapListener;
  protected Recorder.CaptureFileListener captureFileListener;
  protected AudioSource audioRecorder;
  /**
   * A new random UUID on every start(). It is shared with RecorderMonitor, the encoder and the
   * audio source so their reports can be matched.
   */
  protected String trackId;

  private UnityRecorder() {
  }

  public static UnityRecorder getInstance() {
    // When the patch hook answers, its result is returned in place of the singleton.
    PatchProxyResult hotPatchInfo = PatchProxy.proxy(new Object[0],
        (Object) null, changeQuickRedirect, true,
        "64d6474f57b103a24e65d6a4504380e4");
    if (hotPatchInfo != null) {
      return (UnityRecorder) hotPatchInfo.result;
    }
    // The unsynchronized first check keeps later calls lock-free; the second check inside the lock
    // stops two threads that both saw null from creating two instances.
    if (instance == null) {
      synchronized (UnityRecorder.class) {
        if (instance == null) {
          instance = new UnityRecorder();
        }
      }
    }
    return instance;
  }

  public void setController(RecorderController controller) {
    this.controller = controller;
  }

  /**
   * 是否正在录制
   *
   * @return 已开始时返回 true
   */
  public boolean isStarted() {
    PatchProxyResult hotPatchInfo = PatchProxy.proxy(new Object[0],
        this, changeQuickRedirect, false,
        "f56bc45b7c05ceaef838f1f8c2b7decf");
    if (hotPatchInfo != null) {
      return (Boolean) hotPatchInfo.result;
    }
    // Reads status without a lock, so a call racing with start() or stop() may see the value from
    // just before the change.
    return status.isStarted();
  }

  /**
   * 设置截屏回调
   *
   * @param listener 截屏回调
   */
  @Override
  public void setBitmapListener(Recorder.BitmapListener listener) {
    this.bitmapListener = listener;
  }

  /**
   * 设置截屏的路径信息
   *
   * @param dir      dir
   * @param listener listener
   */
  @Override
  public void setOutputPath(String dir, Recorder.CaptureFileListener listener) {
    PatchProxyResult hotPatchInfo = PatchProxy.proxy(new Object[]{dir, listener},
        this, changeQuickRedirect, false,
        "b306d308d2ed8c4e73563ad921648543");
    if (hotPatchInfo != null) {
      return;
    }
    // A null or empty dir keeps the current screenshot directory, but the listener is replaced in
    // either case.
    if (!TextUtils.isEmpty(dir)) {
      StorageManager.getInstance().setDir(StorageManager.SaveType.SCREEN_SHOT, dir);
    }
    captureFileListener = listener;
  }

  @Override
  public void setCaptureFileListener(CaptureFileListener listener) {
    PatchProxyResult hotPatchInfo = PatchProxy.proxy(new Object[]{listener},
        this, changeQuickRedirect, false, "fa4dfbd523df54cfc6e358dece6215f0");
    if (hotPatchInfo != null) {
      return;
    }
    ByteRecLogger.info(TAG, "#setCaptureFileListener");
    captureFileListener = listener;
  }

  /**
   * 设置 Unity 那方的 log 可见
   *
   * @param isDebug 是否调试
   */
  public void setUnityDebug(boolean isDebug) {
    PatchProxyResult hotPatchInfo = PatchProxy.proxy(
        new Object[]{new Byte(isDebug ? (byte) 1 : (byte) 0)},
        this, changeQuickRedirect, false,
        "2a5d5c01aee9dc89d9a0d569e4fbae8b");
    if (hotPatchInfo != null) {
      return;
    }
    if (ByteRecLogger.enable()) {
      ByteRecLogger.debug(TAG, "setUnityIsDebug:" + isDebug);
    }
    if (controller != null) {
      controller.setDebug(isDebug);
    }
  }

  /**
   * 对于截屏来说 就是截一次屏
   */
  @Override
  public void capture() {
    PatchProxyResult hotPatchInfo = PatchProxy.proxy(new Object[0],
        this, changeQuickRedirect, false, "9fb370e579d40bc479ab0e5d3378a555");
    if (hotPatchInfo != null) {
      return;
    }
    // With no controller, nothing is captured and no timing is started, so recordBitmap never runs
    // for this request.
    if (controller != null) {
      // recordBitmap ends this timing session when the bitmap arrives.
      TimeCostTool.begin("UnityRecorder#capture");
      controller.capture();
    }
  }

  @Override
  public void pause() {

  }

  @Override
  public void resume() {
    PatchProxyResult hotPatchInfo = PatchProxy.proxy(new Object[0],
        this, changeQuickRedirect, false, "09bdf9131098aa974666a5c697cb6f1e");
    if (hotPatchInfo != null) {
      return;
    }
    // Only reports a resume event with result 0; no state changes.
    MonitorLog.reportGraphicsResume(0, null, trackId, getType());
  }

  @Override
  public void clearAll() {

  }

  public void setCallback(Recorder.RecorderListener callback) {

  }

  /**
   * 把纹理帧交给 GL 录制核心
   */
  @Override
  public void recordFrame(int textureId, long timestampNs) {
    PatchProxyResult hotPatchInfo = PatchProxy.proxy(new Object[]{textureId, timestampNs},
        this, changeQuickRedirect, false, "7bee204d5d5af0b033ebf68d2c489528");
    if (hotPatchInfo != null) {
      return;
    }
    // Frames arriving before init() are dropped without an error.
    if (glRecorderCore != null) {
      glRecorderCore.onFrame(textureId, timestampNs);
    }
  }

  /**
   * 在调用start之前吧，检查一下
   */
  private void applyAudioSupport() {
    PatchProxyResult hotPatchInfo = PatchProxy.proxy(new Object[0],
        this, changeQuickRedirect, false, "a83576fd878b90c55fe31c5853bc2916");
    if (hotPatchInfo != null) {
      return;
    }
    // isSupportAudio() false means every encoder is muted. getEncoders() returns at most one, so
    // this sets the current encoder, if any.
    boolean muted = !UnityRecorderAdapter.isSupportAudio();
    List<Encoder> list = getEncoders();
    if (list.size() > 0) {
      for (Encoder encoder : list) {
        encoder.setMuted(muted);
      }
    }
  }

  @Override
  public boolean start() {
    PatchProxyResult hotPatchInfo = PatchProxy.proxy(new Object[0],
        this, changeQuickRedirect, false, "97065ecab6371cd700839fd5f30b57b4");
    if (hotPatchInfo != null) {
      return (Boolean) hotPatchInfo.result;
    }
    // An unsupported device fails before any state changes, with error code 100 to
    // recorderListener.
    if (!GRecorderSdk.isRecordSupported()) {
      onError(100, "startRecord: not support record!");
      MonitorLog.reportRecorderStart(1, "less_6.0", null, trackId);
      return false;
    }

    // Runs before the state checks, so a rejected start() still updates the encoder's muted flag.
    applyAudioSupport();

    boolean started = false;
    try {
      ByteRecLogger.debug(TAG, "start() called, mRecorderStatus = " + status);
      // Rejected before status changes, so a later start() after init() can still succeed.
      if (glRecorderCore == null) {
        onError(2500, "start mGlRecorderCore is null.");
        return false;
      }
      // Any status other than STOPPED rejects the call. For example, STARTED gives cause 3 with ",
      // Already has start" added, STOPPING gives cause 8, and any other status keeps 999. Each
      // cause goes to MonitorLog and onError.
      if (!status.isStopped()) {
        // 正在录制
        int stopCause = 999;
        String overView = "other";
        String message = "Start with error status:" + status;
        if (status.isStarted()) {
          stopCause = 3;
          message += ", Already has start";
        } else if (status.isStopping()) {
          stopCause = 8;
          message += ", stopping, please wait for it !";
        }
        MonitorLog.reportRecorderStart(stopCause, overView, message, trackId);
        onError(stopCause, message);
        return false;
      }
      // A local copy, so a setEncoder call on another thread cannot swap encoders halfway through
      // this start.
      Encoder encoder = this.encoder;
      if (encoder == null) {
        ByteRecLogger.reportUnhandled(TAG,
            new IllegalStateException("Encoder must not be null!"));
        onError(2600,
            "Call Recorder#setEncoder first, Encoder must not be null!");
        return false;
      }
      // Set before the controller and encoder start, so a second start() made now is rejected. If
      // any later step throws, the catch block puts it back to STOPPED.
      status = RecordStatus.STARTED;
      if (controller != null) {
        controller.start();
      }
      startCount++;

      // The track id changes before the encoder and audio source start, so both record under the
      // new session's id.
      trackId = UUID.randomUUID().toString();
      RecorderMonitor.getInstance().setTrackId(trackId);
      if (ByteRecLogger.enable()) {
        ByteRecLogger.debug(TAG, "Recorder create TrackId:" + trackId);
      }
      encoder.setTrackId(trackId);
      // The encoder thread may report the configured codec (onDone) as soon as it starts, so the
      // callback is in place before.
      if (encoder instanceof CallbackRegistrar) {
        ((CallbackRegistrar) encoder).setCallback(this);
      }
      encoder.start();
      // The encoder is already started when its config is read here.
      VideoEncoderConfig config = encoder.getVideoConfig();
      // start() uses the encoder's video config when it has one. Otherwise it builds a config from
      // the app context, so setVideoConfig() must be called before start() to take effect.
      if (config == null) {
        config = VideoEncoderConfig.createFromContext(GRecorderSdk.getAppContext(), 2);
      }
      if (audioRecorder != null) {
        audioRecorder.setTrackId(trackId);
        audioRecorder.start();
      }
      // The start time is taken just before the core is configured with the chosen width, height,
      // frame rate and bit rate.
      glRecorderCore.setStartTime(System.nanoTime());
      glRecorderCore.configure(config.getWidth(), config.getHeight(), config.getFrameRate(),
          config.getBitRate());
      ByteRecLogger.warn(TAG, "UnityRecorderV2.start = width:"
          + config.getWidth() + ", height:" + config.getHeight());
      started = true;

      // For an encoder that reports through CallbackRegistrar, GL recording starts later in
      // onDone, once the encoder gives its input surface. Any other encoder lets the core start
      // recording at once.
      if (encoder instanceof CallbackRegistrar) {
        ((CallbackRegistrar) encoder).setCallback(this);
      } else {
        glRecorderCore.startRecord();
      }
      MonitorLog.reportGraphicsStart(0, null, trackId, getType());
    } catch (Exception e) {
      e.printStackTrace();
      ByteRecLogger.reportUnhandled(TAG, e);
      status = RecordStatus.STOPPED;
      MonitorLog.reportGraphicsStart(1, e.getMessage(), trackId, getType());
      MonitorLog.reportRecorderStart(1, "exception", e.getMessage(), trackId);
      if (controller != null) {
        controller.stop();
      }
      if (audioRecorder != null) {
        audioRecorder.stop();
      }
      onError(999, e.getMessage());
      return false;
    }
    // Reached only when the try block finished normally; started is true here because every
    // earlier failure returned.
    MonitorLog.reportRecorderStart(0, "ok", null, trackId);
    return started;
  }

  @Override
  public void onDone() {
    PatchProxyResult hotPatchInfo = PatchProxy.proxy(new Object[0],
        this, changeQuickRedirect, false, "2a2d39cb0af5d0fc07691d6401d2dcf7");
    if (hotPatchInfo != null) {
      return;
    }
    // If no encoder is set, or the recording was stopped before the encoder came up, nothing is
    // bound to the GL core and the GL recording never begins for this start.
    if (encoder != null && status.isStarted()) {
      // The encoder's input surface becomes the GL core's render target, so frames drawn from now
      // on go to the encoder.
      glRecorderCore.startRecordOnSurface(encoder.createInputSurface());
    }
  }

  @Override
  public void stop() {
    PatchProxyResult hotPatchInfo = PatchProxy.proxy(new Object[0],
        this, changeQuickRedirect, false, "1f5fa83d5405fc1e35bdb0aa12f327d8");
    if (hotPatchInfo != null) {
      return;
    }
    try {
      ByteRecLogger.debug(TAG, "stop() called, mRecorderStatus = " + status);
      // Only STARTED leads to teardown; calling stop() while STOPPED or STOPPING does nothing.
      if (status.isStarted()) {

        // STOPPING is set first, so start() called during teardown is rejected with cause 8 and a
        // repeated stop() does nothing.
        status = RecordStatus.STOPPING;
        // Failures from the audio source or GL core are reported here but do not prevent
        // controller.stop() below.
        try {
          if (audioRecorder != null) {
            audioRecorder.stop();
          }
          if (glRecorderCore != null) {
            if (ByteRecLogger.enable()) {
              ByteRecLogger.debug(TAG, "#stop");
            }
            // Status stays STOPPING after this; it returns to STOPPED only when the encoder
            // reports back through stopEncoder's listener.
            glRecorderCore.stopRecord();
          }
          MonitorLog.reportGraphicsStop(0, null, trackId, getType());
        } catch (Exception e) {
          e.printStackTrace();
          MonitorLog.reportGraphicsStop(1, e.getMessage(), trackId, getType());
          ByteRecLogger.reportUnhandled(TAG, e);
        }
        if (controller != null) {
          controller.stop();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      MonitorLog.reportGraphicsStop(1, e.getMessage(), trackId, getType());
      ByteRecLogger.reportUnhandled(TAG, e);
      status = RecordStatus.STOPPED;
      if (recordCallback != null) {
        recordCallback.onError(999, e.getMessage());
      }
    }
  }

  /**
   * API 方法，录制一帧纹理
   *
   * @param textureId 纹理 id
   * @param timestamp 时间戳（纳秒）
   */
  public void recordTexture(int textureId, long timestamp) {
    PatchProxyResult hotPatchInfo = PatchProxy.proxy(new Object[]{textureId, timestamp},
        this, changeQuickRedirect, false, "cfb7fcb7b98cd75a318ba51e4e76e281");
    if (hotPatchInfo != null) {
      return;
    }
    if (ByteRecLogger.enable()) {
      ByteRecLogger.debug(TAG, "recordTexture: timestampNs=" + timestamp);
    }
    // Forwards to recordFrame, so frames sent before init() are dropped here too.
    recordFrame(textureId, timestamp);
  }

  /**
   * 录制方法
   *
   * @param width     width
   * @param height    height
   * @param rgb       rgb 数据
   * @param timestamp timestamp
   */
  public void recordBitmap(int width, int height, byte[] rgb, int timestamp) {
    PatchProxyResult hotPatchInfo = PatchProxy.proxy(new Object[]{width, height, rgb, timestamp},
        this, changeQuickRedirect, false, "91f95606dc076d9e41d61a0fa54f9a2f");
    if (hotPatchInfo != null) {
      return;
    }
    if (ByteRecLogger.enable()) {
      ByteRecLogger.debug(TAG, "UnityRecorder : recordBitmap method call");
    }
    // A null buffer or a timestamp of zero or less drops the call silently: no bitmap, no timing
    // end, no listener call.
    if (rgb != null && timestamp > 0) {
      TimeCostTool.begin("UnityRecorder#rgb2Bitmap");
      Bitmap bitmap = BitmapUtils.createBitmapFromRgb(rgb, width, height);
      // The RGB buffer is decoded and then rotated by 180 degrees before it is reported or saved.
      bitmap = BitmapUtils.rotateBitmap(bitmap, 180, true);
      TimeCostTool.endSession("UnityRecorder#rgb2Bitmap");
      // This ends the "UnityRecorder#capture" timing that capture() began, so the reported cost
      // covers the time from the capture request to the bitmap's arrival. The flag records whether
      // a recording was running or stopping at that moment.
      MonitorLog.reportDurationCapture(bitmap != null ? 0 : 1,
          TimeCostTool.endSession("UnityRecorder#capture"), status.isStarted() || status.isStopping(),
          getType());
      dispatchBitmap(bitmap);
    }
  }

  private void dispatchBitmap(final Bitmap bitmap) {
    PatchProxyResult hotPatchInfo = PatchProxy.proxy(new Object[]{bitmap},
        this, changeQuickRedirect, false, "b844f015d465ff5fe479254678a8541e");
    if (hotPatchInfo != null) {
      return;
    }
    // A null bitmap reaches recorderListener as error -4 on the main thread, and neither the
    // bitmap listener nor the file listener is called.
    if (bitmap == null) {
      mHandler.post(new Runnable() {
        @Override
        public void run() {
          PatchProxyResult hotPatchInfo2 = PatchProxy.proxy(new Object[0],
              this, changeQuickRedirect, false, "7fa8a39756189f5130d19a1a4bbe3d5a");
          if (hotPatchInfo2 != null) {
            return;
          }
          if (recorderListener != null) {
            recorderListener.onError(-4, "UnityRecorder: capture bitmap is null.");
          }
        }
      });
      return;
    }
    // The bitmap listener is notified before the file is written, so it may receive the bitmap
    // while the JPEG save is still running.
    notifyBitmapListener(bitmap);

    if (captureFileListener != null) {
      // The target file is created on the calling thread, and the JPEG encoding and write happen
      // on a background task.
      final File file = StorageManager.getInstance().createScreenshotFile();
      BackgroundExecutor.submitTask(new Runnable() {
        @Override
        public void run() {
          PatchProxyResult hotPatchInfo2 = PatchProxy.proxy(new Object[0],
              this, changeQuickRedirect, false, "590e82092cddc0d5e02a8bd76f1fc226");
          if (hotPatchInfo2 != null) {
            return;
          }
          try {
            BitmapUtils.saveBitmapAsJpeg(bitmap, file);
            // A save failure is only logged; captureFileListener receives nothing for that
            // capture.
            notifyCaptureFile(file.getCanonicalPath());
          } catch (Exception e) {
            ByteRecLogger.error(TAG, "capture file error.");
            e.printStackTrace();
          }
        }
      });
    }
  }

  private void notifyCaptureFile(final String filePath) {
    PatchProxyResult hotPatchInfo = PatchProxy.proxy(new Object[]{filePath},
        this, changeQuickRedirect, false, "26138633a0ad057584450a6bea1e5523");
    if (hotPatchInfo != null) {
      return;
    }
    // captureFileListener is read when the posted task runs, so a listener replaced or cleared in
    // between decides who gets the path.
    mHandler.post(new Runnable() {
      @Override
      public void run() {
        PatchProxyResult hotPatchInfo2 = PatchProxy.proxy(new Object[0],
            this, changeQuickRedirect, false, "f41ddb8291265686979da2a0aa520be4");
        if (hotPatchInfo2 != null) {
          return;
        }
        if (captureFileListener != null) {
          captureFileListener.onCaptureFile(filePath);
        }
      }
    });
  }

  private void notifyBitmapListener(final Bitmap bitmap) {
    PatchProxyResult hotPatchInfo = PatchProxy.proxy(new Object[]{bitmap},
        this, changeQuickRedirect, false, "c0ffa32a935501e0eafbcbf067337bd4");
    if (hotPatchInfo != null) {
      return;
    }
    // bitmapListener is also read on the main thread at run time, not when the bitmap was
    // produced.
    mHandler.post(new Runnable() {
      @Override
      public void run() {
        PatchProxyResult hotPatchInfo2 = PatchProxy.proxy(new Object[0],
            this, changeQuickRedirect, false, "44f8e337a5a7b8eb4acfb07980561ac9");
        if (hotPatchInfo2 != null) {
          return;
        }
        if (bitmapListener != null) {
          bitmapListener.onBitmap(bitmap);
        }
      }
    });
  }

  public void sendApplicationPauseStatus(boolean isPause, long timestampNs) {
    PatchProxyResult hotPatchInfo = PatchProxy.proxy(
        new Object[]{new Byte(isPause ? (byte) 1 : (byte) 0), timestampNs},
        this, changeQuickRedirect, false,
        "2cc7f8e5fc30121fa976b349866cecb1");
    if (hotPatchInfo != null) {
      return;
    }
    // Passes the app's pause state and its timestamp straight to the GL core.
    glRecorderCore.sendApplicationPauseStatus(isPause, timestampNs);
  }

  @Override
  public void onError() {
    PatchProxyResult hotPatchInfo = PatchProxy.proxy(new Object[0],
        this, changeQuickRedirect, false, "81971c03e8e50cdbe39b6d269804dd58");
    if (hotPatchInfo != null) {
      return;
    }
    // An error reported to this recorder as ErrorListener stops the recording through the normal
    // stop() path.
    stop();
  }

  private void onError(int errorCode, String errorMsg) {
    PatchProxyResult hotPatchInfo = PatchProxy.proxy(new Object[]{errorCode, errorMsg},
        this, changeQuickRedirect, false, "b23d57dd979146e005517f8abc568fc2");
    if (hotPatchInfo != null) {
      return;
    }
    // Reaches only recorderListener; recordCallback is not told about errors raised here.
    ByteRecLogger.error(TAG, "onError with code: " + errorCode + ", msg:" + errorMsg);
    if (recorderListener != null) {
      recorderListener.onError(errorCode, errorMsg);
    }
  }

  public void init() {
    PatchProxyResult hotPatchInfo = PatchProxy.proxy(new Object[0],
        this, changeQuickRedirect, false, "13684e85380778626c08a9327a6eb7ad");
    if (hotPatchInfo != null) {
      return;
    }
    // A reverse-landscape rotation is fixed for the Unity GL core; there is no setter here to
    // change it.
    RotationState rotationConfig = new RotationState();
    rotationConfig.setRotationState(RotationState.REVERSE_LANDSCAPE);
    // This instance is passed for both listener parameters of the GL core.
    glRecorderCore = new GlRecorder(getType(), rotationConfig, this, this);
  }

  @Override
  public void onFrame(byte[] data, int width, int height, long timestamp) {
    PatchProxyResult hotPatchInfo = PatchProxy.proxy(new Object[]{data, width, height, timestamp},
        this, changeQuickRedirect, false,
        "a6aae03610b2651317d0a710a5fc00ca");
    if (hotPatchInfo != null) {
      return;
    }
    // RGBA frames from the core go straight to the encoder; there is no status check here.
    encodeFrame(data, width, height, timestamp);
  }

  protected void encodeFrame(byte[] data, int width, int height, long timestamp) {
    PatchProxyResult hotPatchInfo = PatchProxy.proxy(new Object[]{data, width, height, timestamp},
        this, changeQuickRedirect, false,
        "c4841c43f4100820d62956de8e2fadec");
    if (hotPatchInfo != null) {
      return;
    }
    Encoder encoder = this.encoder;
    // A missing encoder drops the frame and reports code 12100 with the timestamp divided by 1000;
    // for example 5,000,000 becomes 5,000.
    if (encoder == null) {
      ByteRecLogger.error(TAG, "encode list empty.");
      RecorderMonitor.getInstance()
          .reportFrameInfoOnce(timestamp / 1000, 0, 12100, null);
      return;
    }
    // The local copy keeps the same encoder for the check and the push if setEncoder runs
    // concurrently.
    encoder.pushBytes(data, width, height, timestamp);
  }

  @Override
  public void setRecorderListener(final RecorderListener listener) {
    PatchProxyResult hotPatchInfo = PatchProxy.proxy(new Object[]{listener},
        this, changeQuickRedirect, false,
        "e83ce3b0eb9237fae1cd203150a0023e");
    if (hotPatchInfo != null) {
      return;
    }

    // Each call replaces the wrapper. A null listener still yields a wrapper that reports to
    // MonitorLog but forwards nothing.
    this.recordCallback = new RecorderListener() {
      @Override
      public void onSuccess(final String path) {
        PatchProxyResult hotPatchInfo2 = PatchProxy.proxy(new Object[]{path},
            this, changeQuickRedirect, false,
            "6f1891f57401920f910ae189a5548fb4");
        if (hotPatchInfo2 != null) {
          return;
        }
        MonitorLog.reportRecorderStop(0, "onSuccess", null, trackId);
        if (listener != null) {
          listener.onSuccess(path);
        }
      }

      @Override
      public void onError(final int code, final String message) {
        PatchProxyResult hotPatchInfo2 = PatchProxy.proxy(new Object[]{code, message},
            this, changeQuickRedirect, false,
            "19b5cd1b7a3febbd339458f64477ff95");
        if (hotPatchInfo2 != null) {
          return;
        }
        MonitorLog.reportRecorderStop(1, "onError", null, trackId);
        if (listener != null) {
          listener.onError(code, message);
        }
      }
    };
  }

  @Override
  public void onStopped() {
    PatchProxyResult hotPatchInfo = PatchProxy.proxy(new Object[0],
        this, changeQuickRedirect, false, "b6c67225a470f58e1021b79af7ed45d6");
    if (hotPatchInfo != null) {
      return;
    }
    // GL teardown is finished at this point, so stopping the encoder now lets it finish with every
    // frame already drawn.
    stopEncoder();
  }

  /**
   * This method stops the encoder and installs the only path by which the encoder's finish or
   * error reaches this recorder and updates status. With no encoder set, nothing is installed.
   */
  protected void stopEncoder() {
    PatchProxyResult hotPatchInfo = PatchProxy.proxy(new Object[0],
        this, changeQuickRedirect, false, "9e73f695aced09bf0348845ef9a00b9a");
    if (hotPatchInfo != null) {
      return;
    }
    Encoder encoder = this.encoder;
  if (encoder != null)
    encoder.stop(new Encoder.EncoderListener() {
      @Override
      public void onSuccess(String path) {
        PatchProxyResult hotPatchInfo2 = PatchProxy.proxy(new Object[]{path},
            this, changeQuickRedirect, false,
            "1d87061424f1fe09e1496a6f0c0a99fa");
        if (hotPatchInfo2 != null) {
          return;
        }
        onEncodeSuccess(path);
      }

      @Override
      public void onError(int errorCode, String errorMsg) {
        PatchProxyResult hotPatchInfo2 = PatchProxy.proxy(new Object[]{errorCode, errorMsg},
            this, changeQuickRedirect, false,
            "13239539041a1ecd6b2896f3a3ba2d8f");
        if (hotPatchInfo2 != null) {
          return;
        }
        // On an encoder error, status always returns to STOPPED, whatever the encoder's active
        // state.
        status = RecordStatus.STOPPED;
        if (recordCallback != null) {
          recordCallback.onError(errorCode, errorMsg);
        }
      }
    });
  }

  private void onEncodeSuccess(String path) {
    PatchProxyResult hotPatchInfo = PatchProxy.proxy(new Object[]{path},
        this, changeQuickRedirect, false, "0b2342c7f96a495694fa5e52b025c4c3");
    if (hotPatchInfo != null) {
      return;
    }
    Encoder encoder = this.encoder;
    // The success callback and the reset to STOPPED happen only when no encoder is set or the
    // current encoder no longer reports active. Otherwise the status stays as it was.
    if (encoder == null || !encoder.isActive()) {
      if (recordCallback != null) {
        recordCallback.onSuccess(path);
      }
      status = RecordStatus.STOPPED;
    }
  }

  /**
   * 录制事件的回调
   *
   * @param listener listener
   */
  public void setRecorderListener(final RecordListener listener) {
    PatchProxyResult hotPatchInfo = PatchProxy.proxy(new Object[]{listener},
        this, changeQuickRedirect, false,
        "54f5c11b7774e86bb2470afcedd16849");
    if (hotPatchInfo != null) {
      return;
    }
    ByteRecLogger.info(TAG, "#setRecorderListener");
    this.recorderListener = listener;
    // Every core event is posted to the main thread before it reaches the listener. The listener
    // captured here is the argument, not the field, so clearing recorderListener later does not
    // silence these events.
    glRecorderCore.setRecordListener(new RecordListener() {
      @Override
      public void onStart() {
        PatchProxyResult hotPatchInfo2 = PatchProxy.proxy(new Object[0],
            this, changeQuickRedirect, false, "aba6eb719a7c2794ac0737dbf001d7ef");
        if (hotPatchInfo2 != null) {
          return;
        }
        mHandler.post((new Runnable() {
          @Override
          public void run() {
            PatchProxyResult hotPatchInfo3 = PatchProxy.proxy(new Object[0],
                this, changeQuickRedirect, false, "12490eb5d4bc7ae62735519772bef4cd");
            if (hotPatchInfo3 != null) {
              return;
            }
            if (listener != null) {
              listener.onStart();
            }
          }
        }));
      }

      @Override
      public void onResume() {
        PatchProxyResult hotPatchInfo2 = PatchProxy.proxy(new Object[0],
            this, changeQuickRedirect, false, "5542b48ada8e793c4156f6b23fdcfa8c");
        if (hotPatchInfo2 != null) {
          return;
        }
        mHandler.post((new Runnable() {
          @Override
          public void run() {
            PatchProxyResult hotPatchInfo3 = PatchProxy.proxy(new Object[0],
                this, changeQuickRedirect, false, "bdc82d7075f665d2dc155624dd6927dc");
            if (hotPatchInfo3 != null) {
              return;
            }
            if (listener != null) {
              listener.onResume();
            }
          }
        }));
      }

      @Override
      public void onStop() {
        PatchProxyResult hotPatchInfo2 = PatchProxy.proxy(new Object[0],
            this, changeQuickRedirect, false, "363d110a772bdfeac4cff6b7767f6df9");
        if (hotPatchInfo2 != null) {
          return;
        }
        mHandler.post((new Runnable() {
          @Override
          public void run() {
            PatchProxyResult hotPatchInfo3 = PatchProxy.proxy(new Object[0],
                this, changeQuickRedirect, false, "eaf131620d92b102263a569de9b28510");
            if (hotPatchInfo3 != null) {
              return;
            }
            if (listener != null) {
              listener.onStop();
            }
          }
        }));
      }

      @Override
      public void onError(final int code, final String description) {
        PatchProxyResult hotPatchInfo2 = PatchProxy.proxy(new Object[]{code, description},
            this, changeQuickRedirect, false, "50877e6e66eda3170ab087c5999de11f");
        if (hotPatchInfo2 != null) {
          return;
        }
        mHandler.post((new Runnable() {
          @Override
          public void run() {
            PatchProxyResult hotPatchInfo3 = PatchProxy.proxy(new Object[0],
                this, changeQuickRedirect, false, "1053a8e0953203dd737cde466628bc77");
            if (hotPatchInfo3 != null) {
              return;
            }
            if (listener != null) {
              listener.onError(code, description);
            }
            // After the listener hears the error, the recording is stopped; stop() does nothing
            // unless status is still STARTED.
            stop();
          }
        }));
      }
    });
  }

  @Override
  public void release() {
    PatchProxyResult hotPatchInfo = PatchProxy.proxy(new Object[0],
        this, changeQuickRedirect, false, "fe74985a00df4d786110b449aa068561");
    if (hotPatchInfo != null) {
      return;
    }
    // The audio source reference is dropped before the core is stopped and released, so a later
    // start() runs without audio unless setAudioSource is called again.
    this.audioRecorder = null;
    if (glRecorderCore != null) {
      ByteRecLogger.debug(TAG, "#release");
      glRecorderCore.stopRecord();
      glRecorderCore.release();
    }
    // Clearing this ends error reports from onError(int, String), but the wrapper already given to
    // the GL core keeps its own reference to the listener.
    recorderListener = null;
  }

  @Override
  public Recorder setAudioSource(AudioSource source) {
    PatchProxyResult hotPatchInfo = PatchProxy.proxy(new Object[]{source},
        this, changeQuickRedirect, false, "5642460e68cc5a60855a4c0c9f0f3221");
    if (hotPatchInfo != null) {
      return (Recorder) hotPatchInfo.result;
    }
    ByteRecLogger.info(TAG, "#withAudio");
    // Replaces any earlier source. The new one is started and given the track id only by the next
    // start().
    this.audioRecorder = source;
    return this;
  }

  public Recorder setEncoder(Encoder encoder) {
    PatchProxyResult hotPatchInfo = PatchProxy.proxy(new Object[]{encoder},
        this, changeQuickRedirect, false, "c3be54b20f46b07b60418124e8c1305c");
    if (hotPatchInfo != null) {
      return (Recorder) hotPatchInfo.result;
    }
    ByteRecLogger.info(TAG, "#addEncoder");
    // Only one encoder is kept; a second call replaces the first. The new one takes effect at the
    // next start().
    this.encoder = encoder;
    return this;
  }

  /**
   * 设置 Encoder，只保留一个，再次调用时替换之前的
   */
  @Override
  public Recorder addEncoder(Encoder encoder) {
    // Same replacement as setEncoder, but without the patch check or the log line.
    this.encoder = encoder;
    return this;
  }

  /**
   * 获取 Encoder 列表
   *
   * @return 返回
   */
  @Override
  public List<Encoder> getEncoders() {
    PatchProxyResult hotPatchInfo = PatchProxy.proxy(new Object[0],
        this, changeQuickRedirect, false, "59879d8d29c3f5d0568bc0fc8da162cc");
    if (hotPatchInfo != null) {
      return (List) hotPatchInfo.result;
    }
    // A new list is built on each call, holding zero or one encoder, so changing it does not
    // affect the recorder.
    List<Encoder> encoderList = new ArrayList<>();
    if (this.encoder != null) {
      encoderList.add(this.encoder);
    }
    return encoderList;
  }

  public void setVideoConfig(VideoEncoderConfig videoConfig) {
    PatchProxyResult hotPatchInfo = PatchProxy.proxy(new Object[]{videoConfig},
        this, changeQuickRedirect, false, "a063848fdbc8a3d58a8db5b03c46f414");
    if (hotPatchInfo != null) {
      return;
    }
    // With no encoder set, the config is dropped, so setEncoder must come first and both must come
    // before start().
    if (encoder != null) {
      encoder.setVideoConfig(videoConfig);
    }
  }

  public void setAudioConfig(AudioEncoderConfig audioConfig) {
    PatchProxyResult hotPatchInfo = PatchProxy.proxy(new Object[]{audioConfig},
        this, changeQuickRedirect, false, "f0e34dd5601538070602b9cb80ca57be");
    if (hotPatchInfo != null) {
      return;
    }
    // As with the video config, this is lost when no encoder is set yet.
    if (encoder != null) {
      this.encoder.setAudioConfig(audioConfig);
    }
  }

  /**
   * Unity 侧的录制控制
   */
  public interface RecorderController {

    /**
     * Called by start() after status becomes STARTED, and undone by stop() on teardown or by
     * start()'s catch block.
     */
    void start();

    /**
     * Called from stop() after the audio and GL teardown, and from start()'s catch block when
     * starting fails.
     */
    void stop();

    /**
     * 截取下画面
     */
    void capture();

    /**
     * 是否静音
     */
    void setMuted(boolean mute);

    /**
     * 设置 debug
     */
    void setDebug(boolean isDebug);
  }

  @Override
  public String getType() {
    // This type string is passed to the GL core and to every MonitorLog report, so the reports can
    // tell recorders of different types apart.
    return "unity";
  }
}
