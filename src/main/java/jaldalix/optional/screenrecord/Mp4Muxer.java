/*
 * Writes encoded video and optional audio samples into an MPEG-4 file through MediaMuxer, and
 * reports how the session went through MonitorLog. The order of calls is onFormatChanged, then any
 * number of onVideoFrame and onAudioFrame, then end. onFormatChanged creates the output file and
 * the muxer, adds the tracks and starts the muxer. The frame methods write only while mStarted is
 * true. end stops and releases the muxer. On success it reports metrics, posts onComplete to the
 * main thread and calls the ConsumerListener's onSuccess; each failure path goes to onError
 * through notifyStopError. reset clears the state so the instance can take a new session.
 */
package jaldalix.optional.screenrecord;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.io.File;
import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AndroidMP4Muxer
 */
public class Mp4Muxer extends ConsumerBase {
  public static ChangeQuickRedirect changeQuickRedirect;

  private static final String TAG = "AndroidMP4Muxer";

  private static final int INVALID_INDEX = -1;

  private MediaMuxer muxer;

  /**
   * Volatile because the frame callbacks read it while onFormatChanged, end and reset write it. It
   * is true from the start of onFormatChanged until end or reset.
   */
  private volatile boolean mStarted;

  /**
   * Stays INVALID_INDEX when no audio format was given, which end and reportLastPts read as having
   * no audio track.
   */
  private int audioTrackIndex = INVALID_INDEX;

  private int videoTrackIndex = INVALID_INDEX;

  private File outputFile;

  /**
   * Wall-clock start in milliseconds, used by reportStop for record_duration.
   */
  private long mStartTime;

  private Consumer.ConsumerListener stopConsumerListener;

  public interface OnCompleteListener {
    /**
     * Callback that the video file was generated.
     *
     * @param f The generated file.
     */
    void onComplete(File f);
  }

  private OnCompleteListener onCompleteListener;

  /**
   * 性能优化 数据记录
   */
  private long videoCostTotal;
  /**
   * The cost totals are in microseconds. The counts include only writes that returned without an
   * exception, because each increment follows writeSampleData.
   */
  private long videoFrameCount;
  private long audioCostTotal;
  private long audioFrameCount;

  /**
   * Last written presentation times in milliseconds, from presentationTimeUs / 1000; for example,
   * 1,500,000 µs gives 1500.
   */
  private long audioLastPts;
  private long videoLastPts;

  /**
   * When set and not empty, onFormatChanged asks StorageManager for a file with this name instead
   * of a generated one.
   */
  private volatile String mFileName;

  public File getFile() {
    return outputFile;
  }

  public void setListener(OnCompleteListener listener) {
    if (PatchProxy.proxy(new Object[] {listener},this,changeQuickRedirect,false,"17616985d46ee051d5dcffbf359b317c")!= null){return;};
    if (ByteRecLogger.enable()) {
      ByteRecLogger.d(TAG, "setOnCompleteListener");
    }
    onCompleteListener = listener;
  }

  /**
   * 设置录屏文件存储路径
   */
  public void setScreenRecordFile(String path) {
    if (PatchProxy.proxy(new Object[]{path}, this, changeQuickRedirect, false, "afa5fd213f2907ff40c190edf00e08be") != null) {
      return;
    }
    // The directory is only stored with StorageManager under SCREEN_RECORD; the file is created
    // later in onFormatChanged.
    StorageManager.getInstance().setDir(StorageManager.SaveType.SCREEN_RECORD, new File(path));
  }

  /**
   * 自定义录屏文件的保存名称
   */
  public void setFileName(String name) {
    mFileName = name;
  }

  public Mp4Muxer() {
    super("android_mp4_muxer");
  }

  public long getVideoLastPts() {
    return videoLastPts;
  }

  public long getAudioLastPts() {
    return audioLastPts;
  }

  @Override
  public void onVideoFrame(ByteBuffer data, MediaCodec.BufferInfo bi) {
    if (PatchProxy.proxy(new Object[]{data, bi}, this, changeQuickRedirect, false, "38b020ee91660f64ba5efe392b08e548") != null) {
      return;
    }
    if (ByteRecLogger.enable()) {
      ByteRecLogger.d(TAG, "onVideoFrame() called with:  mStarted = [" + mStarted + "], frame = [" + data + "], bufferInfo = [" + bi + "]");
    }

    // Samples that arrive before onFormatChanged or after end are discarded and reported through
    // the throttled monitor call.
    if (!mStarted) {
      // no more to do
      RecorderMonitor.getInstance().reportFrameInfoThrottled(bi.presentationTimeUs, 0, 13200, null);
      return;
    }
    try {
      long startVideoCost = System.nanoTime();
      // Nanosecond timing divided by 1000 gives microseconds, so a write of 45,000 ns adds 45 to
      // videoCostTotal.
      muxer.writeSampleData(videoTrackIndex, data, bi);
      videoCostTotal += (System.nanoTime() - startVideoCost) / 1000;
      if (ByteRecLogger.enable()) {

        ByteRecLogger.d(TAG, "onVideoFrame() called cost: " + (System.nanoTime() - startVideoCost) / 1000 + " us");
      }
      videoFrameCount++;
      videoLastPts = bi.presentationTimeUs / 1000;
    } catch (Exception e) {
      e.printStackTrace();
      ByteRecLogger.w(e.getMessage());
      // A failed write is logged and reported, and the sample is lost; later samples are still
      // attempted.
      RecorderMonitor.getInstance().reportFrameInfoThrottled(bi.presentationTimeUs, 0, 13300, e.getMessage());
    }
  }

  @Override
  public void onAudioFrame(ByteBuffer data, MediaCodec.BufferInfo bi) {
    if (PatchProxy.proxy(new Object[]{data, bi}, this, changeQuickRedirect, false, "73882f49e9db25ed6d6c09953365fff8") != null) {
      return;
    }
    if (ByteRecLogger.enable()) {

      ByteRecLogger.d(TAG, "onAudioFrame() called with: mStarted = [" + mStarted + "], frame = ["
          + data + "], bufferInfo = [" + bi + "] pts=" + bi.presentationTimeUs);
    }

    if (!mStarted) {
      // no more to do
      RecorderMonitor.getInstance().reportFrameInfoOnce(bi.presentationTimeUs, 1, 23200, null);
      return;
    }

    try {
      long startAudioCost = System.nanoTime();
      muxer.writeSampleData(audioTrackIndex, data, bi);
      audioCostTotal += (System.nanoTime() - startAudioCost) / 1000;
      if (ByteRecLogger.enable()) {

        ByteRecLogger.d(TAG, "onAudioFrame() called cost: " + (System.nanoTime() - startAudioCost) / 1000 + " us");
      }
      audioFrameCount++;
      audioLastPts = bi.presentationTimeUs / 1000;
    } catch (Exception e) {
      e.printStackTrace();
      ByteRecLogger.w(e.getMessage());
      RecorderMonitor.getInstance().reportFrameInfoThrottled(bi.presentationTimeUs, 0, 23300, e.getMessage());
    }
  }

  @Override
  public void onFormatChanged(MediaFormat videoFormat, MediaFormat audioFormat) {
    if (PatchProxy.proxy(new Object[]{videoFormat, audioFormat}, this, changeQuickRedirect, false, "82bd2ca64813722b52bba22e75c07898") != null) {
      return;
    }
    try {
      if (ByteRecLogger.enable()) {
        ByteRecLogger.d(TAG, "start() called with: video = [" + videoFormat + "], audio = ["
            + audioFormat + "]");
      }
      // Both checks only log: a second start still goes on, and a null video format is passed on
      // to addTrack, where any exception lands in the catch and is reported as start status 1.
      if (mStarted) {
        ByteRecLogger.e(TAG, new IllegalStateException("Muxer has been started."));
      }
      if (null == videoFormat) {
        ByteRecLogger.e(TAG, new IllegalArgumentException("Video MediaFormat must not be null."));
      }

      resetCounters();

      // start init
      mStarted = true;
      mStartTime = System.currentTimeMillis();
      if(!TextUtils.isEmpty(mFileName)) {
        outputFile = StorageManager.getInstance().createNamedRecordFile(mFileName);
      }else{
        outputFile = StorageManager.getInstance().createRecordFile();
      }
      createMuxer();

      // MediaMuxer requires every track to be added before start(); the audio track is added only
      // when an audio format was given.
      videoTrackIndex = muxer.addTrack(videoFormat);
      if (audioFormat != null) {
        audioTrackIndex = muxer.addTrack(audioFormat);
      }
      muxer.start();
      reportStart(0, null);
    } catch (Exception e) {
      ByteRecLogger.e(TAG, e);
      reportStart(1, e.getMessage());
      e.printStackTrace();
    }
  }

  @Override
  public void reset() {
    // The muxer reference is dropped without stop or release; end is the method that releases it.
    muxer = null;
    mStartTime = 0;
    outputFile = null;

    videoCostTotal = 0;
    videoFrameCount = 0;
    audioCostTotal = 0;
    audioFrameCount = 0;

    audioLastPts = 0;
    audioTrackIndex = INVALID_INDEX;
    videoTrackIndex = INVALID_INDEX;
    mStarted = false;
  }

  @Override
  public void end() {
    if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "b0a11fd6e76b872d50fc90df92ce4a43") != null) {
      return;
    }
    // Error codes: 5 for a missing muxer, 6 when no video track was added, 7 when no audio track
    // was added, 5 again for any other stop failure, and 4 (stop status 1) when an exception
    // escapes to the outer catch.
    int errorCode = 5;
    String errorMsg = "";
    boolean needFinish = true;
    try {
      if (ByteRecLogger.enable()) {
        ByteRecLogger.d(TAG, "end() called");
      }

      if (null != muxer) {
        try {
          // If stop() throws, the catch releases the muxer and finishMuxing does not run.
          muxer.stop();
          muxer.release();
        } catch (IllegalStateException e) {
          needFinish = false;
          boolean noVideoData = videoTrackIndex == INVALID_INDEX;
          // A video-only session also has audioTrackIndex at INVALID_INDEX, so a failed stop there
          // reports code 7.
          boolean noAudioData = audioTrackIndex == INVALID_INDEX;
          if (noVideoData) {
            errorCode = 6;
            errorMsg = "stop err: no video data write. maybe too early to stop, vtIndex:" + videoTrackIndex + ", atIndex:" + audioTrackIndex;
          } else if (noAudioData) {
            errorCode = 7;
            errorMsg = "stop err: no audio data write. maybe too early to stop, vtIndex:" + videoTrackIndex + ", atIndex:" + audioTrackIndex;
          } else {
            errorMsg = "stop err: other reason, vtIndex:" + videoTrackIndex + ", atIndex:" + audioTrackIndex;
          }
          reportStop(errorCode, "custom msg:" + errorMsg + " exception msg:" + e.getMessage());
          notifyStopError(errorCode, errorMsg);
          muxer.release();
        } finally {
          // Runs whether stop, release or the catch path threw, so the muxer is never reused and
          // frames stop being written.
          muxer = null;
          mStarted = false;
        }
      } else {
        // This branch leaves mStarted unchanged; it only reports and notifies the missing muxer.
        needFinish = false;
        errorCode = 5;
        errorMsg = "null muxer.";
        reportStop(errorCode, errorMsg);
        notifyStopError(errorCode, errorMsg);
        ByteRecLogger.e(TAG, errorMsg);
      }

      // Success metrics and callbacks need a clean stop and a file still on disk.
      if (needFinish && outputFile != null && outputFile.exists()) {
        finishMuxing();
      }
    } catch (Exception e) {
      reportStop(1, e.getMessage());
      notifyStopError(4, e.getMessage());
      ByteRecLogger.e(TAG, e);
      e.printStackTrace();
    }
  }

  private void finishMuxing() {
    if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "c5388f1f79b9c28f399ea0e93705c0b2") != null) {
      return;
    }
    if (ByteRecLogger.enable()) {

      ByteRecLogger.d(TAG, "reportConsumeDuration");
    }
    // The reports run before the callbacks, and reportStop(0) runs last so its file_size reflects
    // the finished file.
    reportAverageCost();
    if (ByteRecLogger.enable()) {
      ByteRecLogger.d(TAG, "reportFPS");
    }
    reportFps(outputFile);

    reportLastPts();

    // callback.
    if (null != onCompleteListener) {
      new Handler(Looper.getMainLooper()).post(new Runnable() {
        public static ChangeQuickRedirect changeQuickRedirect;

        @Override
        public  void run() {
          if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "e464d8c22ddf1467ace6443c64f5e612") != null) {
            return;
          }
          // Checked again inside the posted task because reset can null outputFile before the main
          // thread runs it.
          if (null != onCompleteListener && outputFile != null) {
            if (ByteRecLogger.enable()) {

              ByteRecLogger.d(TAG, "OnCompleteListener.onComplete");
            }
            onCompleteListener.onComplete(outputFile);
          }
        }
      });
    }

    if (null != stopConsumerListener) {
      if (ByteRecLogger.enable()) {
        ByteRecLogger.d(TAG, "mStopConsumerListener.onSuccess");
      }

      // Unlike onComplete, onSuccess runs synchronously on the thread calling end, with the
      // absolute path.
      stopConsumerListener.onSuccess(outputFile != null ? outputFile.getAbsolutePath() : null);
    }

    reportStop(0, null);
  }

  private void reportLastPts() {
    if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "8507da5c2499c9d9aa405673415ea93d") != null) {
      return;
    }
    try {
      JSONObject category = new JSONObject();
      category.put("type", type);

      JSONObject params = new JSONObject();
      // The track type depends only on whether an audio track was added, not on whether audio was
      // written.
      String trackType = audioTrackIndex != INVALID_INDEX ? "video+audio" : "video";
      params.put("trackType", trackType);
      params.put("videoLastPts", videoLastPts);
      params.put("audioLastPts", audioLastPts);
      MonitorLog.monitorEvent("grecorder_each_record_last_pts", category, params, null);
    } catch (JSONException exception) {
      ByteRecLogger.e(TAG, exception.getMessage());
    }
  }

  private void notifyStopError(int errorCode, String errorMsg) {
    if (PatchProxy.proxy(new Object[]{errorCode, errorMsg}, this, changeQuickRedirect, false, "77c9d8db0bca53658a8422a0f6726e57") != null) {
      return;
    }
    if (null != stopConsumerListener) {
      if (ByteRecLogger.enable()) {

        ByteRecLogger.d(TAG, "mStopConsumerListener.onError");
      }
      stopConsumerListener.onError(errorCode, errorMsg);
    }
  }

  @Override
  public void setListener(Consumer.ConsumerListener l) {
    stopConsumerListener = l;
  }

  @Override
  public boolean isActive() {
    return mStarted;
  }

  /**
   * report Fps of the muxed file
   */
  private void reportFps(File file) {
    if (PatchProxy.proxy(new Object[]{file}, this, changeQuickRedirect, false, "d2413b22e7a6a1dff64adbbad7053d08") != null) {
      return;
    }
    // A missing file means there is nothing to read the frame rate from, so nothing is reported.
    if (null == file || !file.exists()) {
      if (ByteRecLogger.enable()) {

        ByteRecLogger.d(TAG, "reportFPS file null or not exist.");
      }

      return;
    }
    if (ByteRecLogger.enable()) {
      ByteRecLogger.d(TAG, "VideoTools.getFpsOfMp4File");
    }

    String fps = String.valueOf(VideoTools.getVideoFrameRate(file.getAbsolutePath()));
    try {
      JSONObject category = new JSONObject();
      category.put("type", type);

      JSONObject params = new JSONObject();
      params.put("video_FPS", fps);

      params.put("cpu", DeviceInfoUtils.getCpuHardware());
      params.put("model", DeviceInfoUtils.getDeviceModel());
      params.put("brand", DeviceInfoUtils.getDeviceBrand());

      MonitorLog.monitorEvent("grecorder_file_fps", category, params, null);

      if (ByteRecLogger.enable()) {
        ByteRecLogger.d(TAG, "muxer file size:" + file.length());
      }
      if (ByteRecLogger.enable()) {
        ByteRecLogger.d(TAG, "muxer file fps:" + fps);
      }
    } catch (JSONException exception) {
      ByteRecLogger.e(TAG, exception.getMessage());
    }
  }

  private MediaCodec.BufferInfo bundleToBufferInfo(Bundle bundle) {
    PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{bundle}, this, changeQuickRedirect, false, "d2271e56a1601f6b8d59edd5c9c52dbc");
    if (proxyResult != null) {
      return (MediaCodec.BufferInfo) proxyResult.result;
    }

    // Keys that are absent give 0 through Bundle's getInt and getLong defaults.
    int offset = bundle.getInt("offset");
    int size = bundle.getInt("size");
    long pts = bundle.getLong("pts");
    int flag = bundle.getInt("flag");

    MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    bufferInfo.set(offset, size, pts, flag);

    return bufferInfo;
  }

  private void createMuxer() {
    if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "52f26689404b2bb55f0511543d49ec42") != null) {
      return;
    }
    try {
      // On failure the exception is swallowed and muxer is not assigned, so the addTrack call in
      // onFormatChanged then throws into its catch.
      muxer = new MediaMuxer(outputFile.toString(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    } catch (Exception e) {
      e.printStackTrace();
      ByteRecLogger.e(TAG, "new MediaMuxer err : " + e.getMessage());
    }
  }

  private void resetCounters() {
    // Only cost totals and counts are cleared; the last-pts fields keep their values.
    videoCostTotal = 0;
    videoFrameCount = 0;
    audioCostTotal = 0;
    audioFrameCount = 0;
  }

  private void reportStart(int status, String message) {
    if (PatchProxy.proxy(new Object[]{status, message}, this, changeQuickRedirect, false, "387e5f38799f90c9feadbe24582cbbc7") != null) {
      return;
    }
    try {
      JSONObject params = new JSONObject();
      params.put("track_id", trackId);
      if (!TextUtils.isEmpty(message)) {
        params.put("message", message);
      }

      JSONObject category = new JSONObject();
      category.put("type", type);
      category.put("status", status);

      // The event is sent with the category and params; the metrics slot is null.
      MonitorLog.monitorEvent("grecorder_consume_start", category, null, params);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void reportStop(int status, String message) {
    if (PatchProxy.proxy(new Object[]{status, message}, this, changeQuickRedirect, false, "acfd211e3cfe5191818663c4056a39a6") != null) {
      return;
    }
    try {
      JSONObject metrics = new JSONObject();
      JSONObject params = new JSONObject();
      params.put("track_id", trackId);
      if (!TextUtils.isEmpty(message)) {
        params.put("message", message);
      }
      // Metrics need a file. record_duration is now minus mStartTime, so a start at 1,000,000 ms
      // and a stop at 1,012,500 ms gives 12,500 ms.
      if (outputFile != null) {
        metrics.put("file_size", outputFile.length());
        metrics.put("free_size", outputFile.getFreeSpace());
        metrics.put("record_duration", System.currentTimeMillis() - mStartTime);
      }

      JSONObject category = new JSONObject();
      category.put("type", type);
      category.put("status", status);

      MonitorLog.monitorEvent("grecorder_consume_stop", category, metrics, params);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void reportAverageCost() {
    if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "8e477d521625260f0d9d5db607281019") != null) {
      return;
    }
    // Integer division over successful writes: 9,000 µs across 300 frames gives 30 µs. A zero
    // count gives 0 instead of dividing by zero.
    long averageVideoCost = videoFrameCount > 0 ? videoCostTotal / videoFrameCount : 0;
    long averageAudioCost = audioFrameCount > 0 ? audioCostTotal / audioFrameCount : 0;
    ByteRecLogger.i(TAG, "Mux video average cost " + averageVideoCost + " us, audio average cost " + averageAudioCost + " us");
    try {
      JSONObject category = new JSONObject();
      category.put("type", type);

      JSONObject metrics = new JSONObject();
      metrics.put("video_duration", averageVideoCost);
      metrics.put("audio_duration", averageAudioCost);

      MonitorLog.monitorEvent("grecorder_duration_consume", category, metrics, null);
    } catch (JSONException exception) {
    }
  }
}
