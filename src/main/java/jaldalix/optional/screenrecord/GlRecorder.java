/*
 * Drives a recording session from a stream of GL texture frames. onFrame thins frames to the rate
 * set by configure, and handleFrame acts on recordStatus, which startRecordOnSurface and
 * stopRecord set from outside. A start only sets STARTING; recorderCore.startRecording runs on the
 * next accepted frame, on the thread calling onFrame. From then on, RECORDING frames go to
 * recorderCore as a texture plus a timestamp. Each method with a PatchProxy check returns at once
 * when the proxy gives a non-null result.
 */
package jaldalix.optional.screenrecord;

import android.opengl.EGL14;
import android.view.Surface;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public class GlRecorder {
  public static ChangeQuickRedirect changeQuickRedirect;
  private static final String TAG = "GlRecorderCore";
  private static final int STATUS_IDLE = 0;
  private static final int STATUS_STARTING = 1;
  private static final int STATUS_RECORDING = 2;
  private static final int STATUS_PAUSED = 3;
  private static final int STATUS_STOPPED = 4;
  private static final int STATUS_INVALID = -1;
  /**
   * Minimum gap between accepted frames, set by configure; it is 0 until then, so no frame is
   * dropped before configure runs.
   */
  private long frameIntervalNs;
  private RecorderCore recorderCore;

  /**
   * Volatile because startRecordOnSurface and stopRecord write it while handleFrame reads it on
   * the frame thread; it holds one of the STATUS_ constants.
   */
  private volatile int recordStatus;
  private String type;
  /**
   * Timestamp of the last accepted frame; 0 means the next frame is always accepted.
   */
  private long lastFrameTimeNs = 0;
  private RecordListener recordListener;

  public GlRecorder(String type, RotationState rotationState,
      RgbaReaderBase.FrameListener frameListener, RecorderCore.ErrorListener listener) {
    this.type = type;
    recorderCore = new RecorderCore(rotationState, this.type, frameListener, listener);
  }

  public void configure(int width, int height, int frameRate, int bitRate) {
    if (PatchProxy.proxy(new Object[]{width, height, frameRate, bitRate}, this, changeQuickRedirect, false, "dc79d5a222bbe1dc1a656bb16fc18d18") != null) {
      return;
    }
    recorderCore.configure(width, height, frameRate, bitRate);
    // The divisor is frameRate + 15, so the gap is shorter than one frame period. For frameRate 30
    // it is 1,000,000,000 / 45 = 22,222,222 ns, so a source 16.7 ms apart keeps about every second
    // frame.
    frameIntervalNs = (1000L * 1000L * 1000L) / (frameRate + 15);
  }

  public void setRecordListener(RecordListener listener) {
    recordListener = listener;
  }

  public void onFrame(int texture, long tsNanos) {
    if (PatchProxy.proxy(new Object[]{texture, tsNanos}, this, changeQuickRedirect, false, "39094b37773747497d0a62e125f18b9c") != null) {
      return;
    }

    if (ByteRecLogger.enable()) {
      ByteRecLogger.d(TAG, "Frame loop interval(ns):" + (tsNanos - lastFrameTimeNs));
    }
    // drop to maintain interval
    if (lastFrameTimeNs > 0 && (tsNanos - lastFrameTimeNs) < frameIntervalNs) {
      if (ByteRecLogger.enable()) {
        ByteRecLogger.d(TAG, "Frame interval loop drop frame:" + (tsNanos - lastFrameTimeNs)
            + "<" + frameIntervalNs);
      }

      return;
    }
    lastFrameTimeNs = tsNanos;
    handleFrame(texture, tsNanos);
  }

  private void handleFrame(int texture, long tsNanos) {
    if (PatchProxy.proxy(new Object[]{texture, tsNanos}, this, changeQuickRedirect, false, "5f2f2958591cd443ab5b1e43d41468c5") != null) {
      return;
    }

    // STATUS_STOPPED, or any other positive value without a case, falls to default and reports
    // error -2.
    if (recordStatus > STATUS_IDLE) {
      switch (recordStatus) {
        case STATUS_STARTING:
          if (ByteRecLogger.enable()) {
            ByteRecLogger.d(TAG, "START recording");
          }
          // stopRecord swaps the status under the same lock, so a stop made meanwhile is not
          // overwritten with RECORDING.
          synchronized (this) {
            if (recordStatus != STATUS_STARTING) {
              break;
            }
            recorderCore.startRecording();
            recordStatus = STATUS_RECORDING;
          }
          if (recordListener != null) {
            recordListener.onStart();
          }
          break;

        case STATUS_PAUSED:
          if (ByteRecLogger.enable()) {

            ByteRecLogger.d(TAG, "RESUME recording");
          }

          // The EGL context current on this thread goes to recorderCore, then STARTING sends the
          // next accepted frame down the start path.
          recorderCore.setSharedContext(EGL14.eglGetCurrentContext());

          recordStatus = STATUS_STARTING;
          if (recordListener != null) {
            recordListener.onResume();
          }
          break;

        case STATUS_RECORDING:
          if (ByteRecLogger.enable()) {

            ByteRecLogger.d(TAG, "onFrame recording:" + texture);
          }
          // The texture is set before onFrameAvailable, so the frame written for tsNanos reads
          // this texture.
          recorderCore.setTexture(texture);
          // write frame
          recorderCore.onFrameAvailable(tsNanos);
          break;

        default:
          ByteRecLogger.e(TAG, "error to start,unknown status " + recordStatus);
          if (null != recordListener) {
            recordListener.onError(-2, "GLRecorder: unknown status " + recordStatus);
          }
          break;
      }
    } else {
      if (ByteRecLogger.enable()) {

        ByteRecLogger.d(TAG, "switch (mRecordingStatus):" + recordStatus);
      }

      // Only non-positive values reach here: IDLE does nothing, and -1 or any other value reports
      // error -3.
      switch (recordStatus) {
        case STATUS_STARTING:
        case STATUS_PAUSED:
          if (ByteRecLogger.enable()) {
            ByteRecLogger.d(TAG, "STOP recording");
          }
          recorderCore.stopRecording();
          recordStatus = STATUS_IDLE;
          if (recordListener != null) {
            recordListener.onStop();
          }
          break;
        case STATUS_IDLE:
          break;
        default:
          ByteRecLogger.e(TAG, "error to stop,unknown status " + recordStatus);
          if (null != recordListener) {
            recordListener.onError(-3, "GLRecorder: unknown status " + recordStatus);
          }
          break;
      }
    }
  }

  public void startRecord() {
    if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "a6c9c5e515a8fbb6e2f60964d61e793d") != null) {
      return;
    }
    startRecordOnSurface(null);
  }

  public void startRecordOnSurface(Surface surface) {
    if (PatchProxy.proxy(new Object[]{surface}, this, changeQuickRedirect, false, "637de86cf3ee1f4c3d6ffeacf6c2402a") != null) {
      return;
    }
    if (ByteRecLogger.enable()) {
      ByteRecLogger.d(TAG, "startRecord");
    }
    // Any session already running in recorderCore is stopped first. Clearing lastFrameTimeNs lets
    // the first frame after the restart through, and the status is set only after the surface
    // (null from startRecord) is in place.
    recorderCore.stopRecording();
    recorderCore.setSurface(surface);
    lastFrameTimeNs = 0;

    recordStatus = STATUS_STARTING;
  }

  public void stopRecord() {
    if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "893b5532a1260af44ad37443772c7c05") != null) {
      return;
    }
    int previousStatus;
    // The status is read and cleared under the same lock that handleFrame holds for its STARTING
    // to RECORDING step, so a start cannot complete after this stop.
    synchronized (this) {
      previousStatus = recordStatus;
      recordStatus = STATUS_IDLE;
    }
    recorderCore.stopRecording();
    // recorderCore.stop() also runs only when the previous status was IDLE, STARTING or INVALID;
    // onStop fires in every case.
    if (previousStatus <= STATUS_STARTING) {
      recorderCore.stop();
    }
    lastFrameTimeNs = 0;
    if (null != recordListener) {
      recordListener.onStop();
    }
  }

  public void release() {
    // Only the listener is dropped; later callbacks are skipped by their null checks.
    recordListener = null;
  }

  public void setStartTime(long time) {
    if (PatchProxy.proxy(new Object[]{time}, this, changeQuickRedirect, false, "b857723ef460a0cd944622c8b976378c") != null) {
      return;
    }
    recorderCore.setStartTime(time);
  }

  public void sendApplicationPauseStatus(boolean isPause, long timestampNs) {
    // The boolean reaches the proxy boxed as a Byte of 1 or 0. The pause goes to recorderCore
    // only, so recordStatus does not change.
    if (PatchProxy.proxy(new Object[]{new Byte(isPause ? (byte) 1 : (byte) 0), timestampNs}, this, changeQuickRedirect, false, "59304c1ecffcad8ac6e4121742c7a08b") != null) {
      return;
    }
    recorderCore.setPaused(isPause, timestampNs);
  }
}
