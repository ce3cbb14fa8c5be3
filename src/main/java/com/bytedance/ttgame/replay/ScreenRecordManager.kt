/*
 * Drives one screen recording through the Unity recorder adapter and reports each step to
 * ReplayReporter and to a RecordPrepareListener. Callers store a RecordConfig with setConfig, then
 * call prepare, which checks the device, free space and state, picks the output directory and
 * file, and wires the encoder, audio source and listeners; then they call startRecord and
 * stopRecord. A RecordState field, shared by these methods, the recorder listeners and the
 * activity lifecycle callbacks, gates each step: prepare leads to PREPARED, startRecord to
 * RECORDING and the stop listener to FINISHED, while fail and the error listeners set FAILED.
 * Timing is kept twice: as microsecond start and end stamps written on the recorder's start and
 * stop events, and as a wall-clock start used for duration reporting.
 */
package com.bytedance.ttgame.replay

import android.annotation.TargetApi
import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.widget.Toast

import com.bytedance.grecorder.adapter.unity.UnityRecorderAdapter

import jaldalix.optional.screenrecord.AudioEncoderConfig
import jaldalix.optional.screenrecord.AudioEngineType
import jaldalix.optional.screenrecord.GRecorderSdk
import jaldalix.optional.screenrecord.MediaEncoder
import jaldalix.optional.screenrecord.OutputSettings
import jaldalix.optional.screenrecord.RecordError
import jaldalix.optional.screenrecord.RecordListener
import jaldalix.optional.screenrecord.ReplayResult
import jaldalix.optional.screenrecord.VideoInfo
import jaldalix.optional.screenrecord.RecordPrepareListener
import jaldalix.optional.screenrecord.RecordConfig
import jaldalix.optional.screenrecord.UnityAudioSource
import jaldalix.optional.screenrecord.VideoEncoderConfig
import jaldalix.optional.screenrecord.RecordQuality

import java.io.File

import org.json.JSONObject

class ScreenRecordManager : ScreenRecordController {

    /**
     * Set by prepare() to the planned file path, and replaced by the path the stop listener
     * reports once the main-looper post runs.
     */
    lateinit var orgMp4Path: String

    lateinit var app: Application
    var currentActivity: Activity? = null

    /**
     * Both fields come from the same adapter singleton: the adapter starts and stops recording,
     * and its recorder takes the encoder, audio source and listener.
     */
    private val unityRecorder = UnityRecorderAdapter.getInstance()
    private val recorder = UnityRecorderAdapter.getInstance().recorder
    private lateinit var mConfig: RecordConfig
    private val outputSettings = OutputSettings()
    private var audioParams: AudioEncoderConfig? = null
    /**
     * Starts UNPREPARED; only the transitions in this class change it, and canPrepare,
     * startRecord, stopRecord, getDuration and the pause callback read it.
     */
    private var state: RecordState = RecordState.UNPREPARED

    /**
     * Volatile because the recorder listener writes these stamps while getElapsedSeconds,
     * getDuration and getVideoInfo may read them on another thread.
     */
    @Volatile
    var startTimeUs: Long = -1L;
    @Volatile
    var endTimeUs: Long = -1L;
    var extraTime: Long = -1L;

    /**
     * 首次调用时记录起点并返回 0，之后返回自起点至今的时长（微秒）
     */
    private fun tickElapsedUs(): Long {
        // -1 marks "no start yet"; onStart resets startTimeUs to -1 so the next call takes a fresh
        // start.
        if (startTimeUs == -1L) {
            // elapsedRealtime is in milliseconds, so times 1000 gives microseconds: 5000 ms
            // becomes 5,000,000.
            startTimeUs = SystemClock.elapsedRealtime() * 1000
            return 0
        }

        // If onStop comes at 12,500 ms, endTimeUs becomes 12,500,000 and the call returns
        // 7,500,000 µs.
        endTimeUs = SystemClock.elapsedRealtime() * 1000
        return endTimeUs - startTimeUs
    }

    /**
     * 停止录制，并捕获异常。
     */
    private fun stopRecordSafely(): Boolean {
        return try {
            unityRecorder.stopRecord()
            true
        } catch (e: Exception) {
            ReplayReporter.logger.logWarn("release error", e)
            false
        }
    }

    /**
     * 当前录屏时长（秒）
     */
    fun getElapsedSeconds(): Long {
        // This check keeps the read from starting a new clock before onStart. The read leaves
        // endTimeUs as onStop set it.
        if (startTimeUs == -1L) return 0L
        // Integer division truncates: 7,500,000 µs gives 7 seconds. The value keeps growing after
        // onStop, because it reads the clock, not endTimeUs.
        return (SystemClock.elapsedRealtime() * 1000 - startTimeUs) / 1_000_000
    }

    /**
     * ScreenRecordController implementation ---------
     */
    override fun getDuration(): Long {
        // Outside RECORDING the duration is 0, even after a finished recording.
        if (state != RecordState.RECORDING) {
            ReplayReporter.logger.logDebug("没有在录屏")
            return 0
        }

        // The state turns RECORDING before the recorder's onStart sets startTimeUs, so this covers
        // that gap. Below, 3,250,000,000 ns divided by 1,000,000 gives 3250 ms.
        if (startTimeUs == -1L) {
            return 0
        }

        // 除以 1000000，为了给 record 打毫秒
        return UnityRecorderAdapter.getInstance().recordTimeNanos / (1000 * 1000)
    }

    override fun startRecord() {
        // Reading the lateinit mConfig here throws UninitializedPropertyAccessException if
        // setConfig was never called.
        ReplayReporter.logger.reportEvent("start", -1, extra = "Config: $mConfig")

        // Recording starts only from PREPARED, which prepare() sets after the directory and encoder
        // are configured.
        if (!checkState(RecordState.PREPARED, name = "startScreenRecord")) {
            ReplayReporter.logger.reportEvent(
                "start",
                1,
                message = "not prepared",
                extra = "status: $state",
                code = 10
            )
            fail(RecordError.NOT_PREPARE)
            return
        }

        // The state becomes RECORDING right after the adapter call returns, without waiting for
        // the recorder's onStart.
        unityRecorder.startRecord()
        state = RecordState.RECORDING
        // The lifecycle callbacks are registered only when auto stop is configured; stopRecord
        // unregisters them in every case.
        if (mConfig.isAutoStopRecord) {
            app.registerActivityLifecycleCallbacks(lifecycleCallbacks)
        }

        // 录屏时长
        startMillis = System.currentTimeMillis()
        // startMillis stays set after the recording ends, so a later stopRecord without a new
        // start still reports a duration from this time.
        ReplayReporter.logger.reportEvent("start", 0, extra = "startMillis: $startMillis")
    }

    override fun setDebug(debug: Boolean) {
        debugEnabled = debug
    }

    override fun stopRecord(activity: Activity) {
        ReplayReporter.logger.reportEvent("stop", -1)

        // The duration is reported in whole seconds, e.g. 65,400 ms after start gives 65.
        if (startMillis > 0L) {
            ReplayReporter.logger.reportServiceStatus(
                "gsdk_replay_record_duration",
                0,
                mapOf("duration" to (System.currentTimeMillis() - startMillis) / 1000)
            )
        }

        ReplayReporter.logger.logDebug("stop screen record.")
        // Short-circuit order: the recorder is stopped only when the state is RECORDING. On
        // success the state stays RECORDING until the stop listener sets FINISHED.
        if (!checkState(RecordState.RECORDING, name = "stopScreenRecord") || !stopRecordSafely()
        ) {
            ReplayReporter.logger.reportEvent(
                "stop",
                1,
                message = "wrong state: $state",
                code = 20
            )
            fail(RecordError.OTHER_ERROR)
        }
        // app is lateinit and set only by prepare(), so this line needs a prior prepare().
        app.unregisterActivityLifecycleCallbacks(lifecycleCallbacks)
    }

    override fun getOutputPath(): String {
        return orgMp4Path
    }

    override fun getVideoInfo(): VideoInfo {
        // endTimeUs keeps the previous recording's value until this recording's onStop fires.
        return VideoInfo(startTimeUs, endTimeUs)
    }

    /**
     * The config must be stored before prepare() or startRecord(), since both read the lateinit
     * mConfig.
     */
    override fun setConfig(config: RecordConfig) {
        this.mConfig = config
    }

    override fun isSupported(app: Application): Boolean {
        // True only when the device is at API 21 or higher and the SDK's own Lollipop check
        // agrees.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) GRecorderSdk.isLollipopOrLater() else false
    }

    /**
     * Cleared by prepare() and set only by the stop listener's success path.
     */
    var finished: Boolean = false

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun prepare(activity: Activity, callback: RecordPrepareListener) {
        ReplayReporter.logger.reportEvent("prepare", -1)
        val application = activity.application
        // Failures found here go only to the passed callback, since this.callback is not yet
        // replaced.
        if (!canPrepare(application, callback)) {
            return
        }
        app = activity.application
        mainActivityComponentName = activity.componentName
        this.callback = callback
        finished = false
        // rootDir lives in the companion, so only the first successful call per process picks and
        // cleans the directory; later prepares reuse it.
        ensureRootDir(app, mConfig.isAutoCleanDir, mConfig.videoSaveDirPath)
        // rootDir stays null when directory setup threw, e.g. when the external files dir was
        // unavailable in debug.
        if (rootDir == null) {
            callback.onPrepareResult(false, RecordError.OTHER_ERROR.code)
            return
        }
        // With System.currentTimeMillis() of 123456 the file is org_screen_record_123456.mp4
        // inside rootDir.
        val fileName = "${ORG_RECORD_PREFIX}_${System.currentTimeMillis()}.mp4"
        orgMp4Path = File(rootDir, fileName).absolutePath
        val json = if (mConfig.extraParam == null) {
            JSONObject()
        } else {
            // extraParam is parsed as a JSON object string. Malformed text throws JSONException
            // out of prepare().
            JSONObject(mConfig.extraParam)
        }
        // GRecorderSdk.init runs on every prepare, with the parsed extra JSON.
        configureRecorder(activity, json)
        // The encoder got these output settings in configureRecorder, so it sees the directory and
        // name set just below.
        rootDir?.let {
            outputSettings.screenRecordFile = it.absolutePath
            outputSettings.fileName = fileName
        }
        // PREPARED is reached only after every step above returns without throwing; an exception
        // from JSON parsing or setup leaves the state unchanged.
        state = RecordState.PREPARED
        this.callback?.onPrepareResult(true, 0)
    }

    private fun configureRecorder(ctx: Context, extra: JSONObject) {
        GRecorderSdk.init(ctx, extra)
        // Maps the three quality levels to 0, 1 and 2 for VideoEncoderConfig.createFromContext.
        val qualityLevel = when (mConfig.quality) {
            RecordQuality.LOW -> 0
            RecordQuality.MEDIUM -> 1
            RecordQuality.HIGH -> 2
        }
        val videoConfig = VideoEncoderConfig.createFromContext(ctx, qualityLevel)
        videoConfig.setFrameInterval(1)

        val encoder: MediaEncoder
        // Any engine other than DEFAULT records two-channel audio from the Unity audio source;
        // DEFAULT records video only.
        if (mConfig.audioEngineType != AudioEngineType.DEFAULT) {
            audioParams = AudioEncoderConfig()
            audioParams?.channelCount = 2
            encoder = MediaEncoder(videoConfig, audioParams)
            val audioReader = UnityAudioSource.getInstance()
            recorder.setAudioSource(audioReader)
            audioReader.setUnityAudioListener(object : UnityAudioSource.UnityAudioListener {
                override fun onConfig(audioConfig: UnityAudioSource.AudioConfig?) {
                    if (audioConfig == null) {
                        return
                    }
                    // The sample rate arrives later from the Unity source and is written into the
                    // same audioParams instance given to the MediaEncoder above.
                    audioParams?.sampleRate = audioConfig.sampleRate
                }

                override fun onBytes(type: Int, data: ByteArray?, offset: Int, size: Int) {}
                override fun onFloats(type: Int, data: FloatArray?, offset: Int, size: Int) {}

            })
            audioReader.setEncoder(encoder)
        } else {
            encoder = MediaEncoder(videoConfig, null)
            recorder.setAudioSource(null)
        }
        // Settings are attached before prepare() fills in the directory and file name, so the
        // encoder holds the same OutputSettings object those writes change.
        encoder.setOutputSettings(outputSettings)
        recorder.setEncoder(encoder)
        recorder.setRecorderListener(object : RecordListener {
            override fun onStart() {
                // Resets the start so tickElapsedUs takes a new start stamp and returns 0.
                startTimeUs = -1L
                tickElapsedUs()
            }

            override fun onStop() {
                // The start is already set, so this call only records endTimeUs.
                tickElapsedUs()
            }

            override fun onError(code: Int, message: String) {
                // A recorder error ends the recording: the state leaves RECORDING so a new prepare
                // is allowed.
                state = RecordState.FAILED
                callback?.onResult(ReplayResult(-1, code, message, ""))
            }

            override fun onResume() {
            }
        })

        unityRecorder.setStopListener(object : UnityRecorderAdapter.StopListener {
            // Toasts the path only when debug is on in the companion; the status report always
            // goes out with code 0.
            override fun onSuccess(path: String) {
                if (debugEnabled) {
                    Toast.makeText(app, "录屏结束, 文件地址：$path", Toast.LENGTH_LONG).show()
                }
                ReplayReporter.logger.reportServiceStatus("gsdk_replay_record_status_all", 0)

                // The path and result reach the callback on the main looper. Until that runs,
                // getOutputPath() still returns the path built in prepare(), while state is already
                // FINISHED.
                Handler(Looper.getMainLooper()).post(object : Runnable {
                    override fun run() {
                        orgMp4Path = path
                        callback?.onResult(ReplayResult(0, -1, "", path))
                    }

                })
                // These run before the posted runnable, so state is FINISHED while the callback
                // has not yet seen the path.
                state = RecordState.FINISHED
                ReplayReporter.logger.reportEvent("stop", 0)
                finished = true
            }

            override fun onError(code: Int, message: String?) {
                // A stop error reports a generic failure with no path and ends the recording.
                state = RecordState.FAILED
                callback?.onResult(ReplayResult(-1, -1, "", ""))
            }
        })
    }

    /**
     * Checks run in order — support, then free space, then state — and the first failure sends its
     * error code to the callback and stops the rest.
     */
    private fun canPrepare(application: Application, callback: RecordPrepareListener): Boolean {
        if (!isSupported(application)) {
            ReplayReporter.logger.reportEvent(
                "prepare",
                1,
                message = "device not support",
                extra = "status: $state",
                code = 14
            )
            callback.onPrepareResult(false, RecordError.DEVICE_NOT_SUPPORT.code)
            return false
        }
        // The limit is 1024 * 1024 * 1024 = 1,073,741,824, compared against getAvailableStorage().
        if (getAvailableStorage() < 1024 * 1024 * 1024) { // 1024M
            ReplayReporter.logger.reportEvent(
                "prepare",
                1,
                message = "free space not enough",
                extra = "status: $state",
                code = 15
            )
            callback.onPrepareResult(false, RecordError.DISK_SPACE_NOT_ENOUGH.code)
            return false
        }
        // Only RECORDING blocks a new prepare; PREPARED, FINISHED and FAILED all allow one.
        if (checkState(RecordState.RECORDING, name = "startScreenRecord")) {
            ReplayReporter.logger.reportEvent(
                "prepare",
                1,
                message = "has recording",
                extra = "status: $state",
                code = 13
            )
            callback.onPrepareResult(false, RecordError.ALREADY_RECORDING.code)
            return false
        }
        return true
    }

    /**
     * Passes when the current state is any of the given states; otherwise it only logs the action
     * name and the state.
     */
    private fun checkState(vararg requiredStates: RecordState, name: String = "", fixit: Boolean = true): Boolean {
        if (requiredStates.contains(state)) {
            return true
        } else {
            val message = "Action($name) failed!. Wrong current state $state"
            ReplayReporter.logger.logDebug(message)
        }
        return false
    }

    fun fail(error: RecordError, e: Throwable? = null) {
        // Only the first failure stops the recorder, reports, notifies and deletes the file.
        // Repeated failures are only logged until prepare() sets PREPARED again.
        if (state != RecordState.FAILED) {
            // Setting FAILED before the rest makes a nested or repeated fail() land in the else
            // branch.
            ReplayReporter.logger.logError("First Fail!!!, error: $error", e)

            state = RecordState.FAILED
            // 失败后停止录制
            stopRecordSafely()

            ReplayReporter.logger.reportServiceStatus("gsdk_replay_record_status_all", error.code)
            // The result is posted to the main looper, so the callback sees it after fail()
            // returns.
            Handler(Looper.getMainLooper()).post(object : Runnable {
                override fun run() {
                    callback?.onResult(ReplayResult(-1, error.code, "", ""))
                }

            })
            try {
                // If prepare() never set orgMp4Path, the lateinit read throws
                // UninitializedPropertyAccessException, which the catch below absorbs.
                val file = File(orgMp4Path)
                if (file.exists() && file.isFile) {
                    file.delete()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            ReplayReporter.logger.logDebug("Fail again:" + error.code)
        }
    }

    /**
     * The companion holds state shared by every instance: the output directory and the debug flag.
     * Its init logs once, when the companion is first used.
     */
    companion object RecordHelper {
        init {
            ReplayReporter.logger.logInfo("bdreplay version :1.0")
        }

        const val GAME_RECORD_DIR: String = "g_screen_records"
        const val ORG_RECORD_PREFIX = "org_screen_record"

        var rootDir: File? = null

        /**
         * Set through setDebug; it changes the Toast on success and makes ensureRootDir choose the
         * external files dir.
         */
        var debugEnabled = false

        enum class RecordState {
            UNPREPARED,     // 未准备
            PREPARED,       // 准备完成
            RECORDING,      // 正在录屏
            FINISHED,       // 录屏结束
            FAILED          // 录屏失败
        }

        private fun prepareDirectory() {
            // Removes plain files directly and hands subdirectories to deleteDirectory, then
            // recreates the directory.
            listOf(rootDir).forEach { dir ->
                dir?.listFiles()?.forEach {
                    if (it.isFile) it.delete() else ReplayReporter.logger.deleteDirectory(it.absolutePath)
                }
                dir?.mkdirs()
            }
        }

        private fun ensureRootDir(app: Application, autoCleanDir: Boolean, videoSaveDirPath: String?) {
            // Once rootDir is set, later calls return at once, so a changed save path or clean
            // flag has no effect.
            if (rootDir != null) {
                return
            }
            try {
                if (rootDir == null) {
                    // An explicit save path wins. Otherwise internal files are used, and external
                    // files, which may be null, in debug.
                    rootDir = when {
                        videoSaveDirPath != null -> File(videoSaveDirPath)
                        !debugEnabled -> File(app.filesDir, GAME_RECORD_DIR)
                        else -> app.getExternalFilesDir(GAME_RECORD_DIR)
                    }
                    // Cleaning empties the directory's contents, then deletes the directory and
                    // recreates it empty.
                    if (autoCleanDir) {
                        prepareDirectory()
                        val dir = rootDir!!
                        ReplayReporter.logger.deleteDirectory(dir.absolutePath)
                        dir.mkdirs()

                    } else {
                        // If getExternalFilesDir returned null, the !! throws here or above; the
                        // catch logs it and rootDir stays null, which prepare() turns into
                        // OTHER_ERROR.
                        if (!rootDir!!.exists()) {
                            rootDir!!.mkdirs()
                        }
                    }
                }
            } catch (e: Exception) {
                ReplayReporter.logger.logError("删除rootDir失败", e)
                e.printStackTrace()
            }
        }
    }

    var callback: RecordPrepareListener? = null

    /**
     * Set by prepare() from the activity passed in; the lifecycle callbacks compare activities by
     * ComponentName against it.
     */
    lateinit var mainActivityComponentName: ComponentName

    /**
     * 开始录屏时的系统时间（mills），用于计算自录屏开始至今的时长
     */
    var startMillis: Long = 0L

    // 主 Activity 销毁时关闭录屏，暂停时若仍在录屏则按失败处理
    internal var lifecycleCallbacks: ActivityLifecycleAdapter = object : ActivityLifecycleAdapter() {
        override fun onActivityDestroyed(activity: Activity) {
            ReplayReporter.logger.logDebug("Check current activity destroyed, activity_name: ${activity?.componentName}")
            // ComponentName equality compares package and class, so any activity instance of the
            // same class matches.
            if (mainActivityComponentName == activity?.componentName) {
                ReplayReporter.logger.logDebug("current activity destroyed, state: $state")
                // Stops through the adapter directly, with no exception handling and no change of
                // state; the stop listener then decides FINISHED or FAILED.
                unityRecorder.stopRecord()
                currentActivity = null
            }
        }

        override fun onActivityPaused(activity: Activity) {
            ReplayReporter.logger.logDebug("Check current activity paused, activity_name: ${activity?.componentName}")
            if (mainActivityComponentName == activity?.componentName) {
                ReplayReporter.logger.logDebug("Hit current activity, state: $state")
                // A pause while RECORDING fails the recording with EXIT_OR_OUT_OF_MEMORY, which
                // stops the recorder and deletes the file.
                if (state == RecordState.RECORDING) {
                    fail(RecordError.EXIT_OR_OUT_OF_MEMORY)
                    // The callback unregisters itself so later pauses are not handled;
                    // stopRecord's unregister call still runs afterward.
                    app.unregisterActivityLifecycleCallbacks(this)
                }
            }
        }
    }
}
