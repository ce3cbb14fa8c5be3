/*
 * A foreground Service used while the screen is being recorded, driven by intents carrying an
 * integer "cmd" extra and by a ControlBinder that a client binds to. CMD_START puts the service in
 * the foreground and applies the quality. On the first start it also keeps the intent's "data"
 * parcelable in a static field and starts a watchdog thread, then tells the client binder taken
 * from the intent bundle that preparation succeeded. ControlBinder hands recording to
 * ScreenRecorderHolder and reports errors or timestamps to the client. It stops the service by
 * sending itself CMD_STOP, so stopping always runs through onStartCommand. The watchdog checks
 * once a second for a process named after the package and kills this process once none is found.
 */
package com.bytedance.ttgame.replay

import android.app.ActivityManager
import android.app.Application
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.Looper
import android.os.Message
import androidx.annotation.RequiresApi
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult
import jaldalix.optional.screenrecord.RecordError
import kotlin.system.exitProcess

/**
 * 录屏时所使用的后台service，在前台执行。
 */
internal class SRService : Service() {

    private val binder = ControlBinder(this)

    override fun onBind(intent: Intent?): IBinder? {
        return binder
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        ReplayReporter.logger.logDebug("${hashCode()}  收到命令: $intent, cmd: ${intent?.getIntExtra(EXTRA_CMD, -100)}")
        if (intent == null) {
            ReplayReporter.logger.logDebug("收到的intent is null.")
            // START_NOT_STICKY tells the system not to recreate the service after it is killed.
            return Service.START_NOT_STICKY
        }
        when (intent.getIntExtra(EXTRA_CMD, CMD_NONE)) {
            CMD_START -> {
                // 在前台显示
                val notification = NotificationHelper.buildNotification(
                    application,
                    "Recording screen."
                )
                // A later CMD_STOP calls stopForeground(true), which removes this notification.
                startForeground(211, notification)
                // The quality comes from a static field on ScreenRecordHandlerActivity, so it must
                // be set there before CMD_START arrives.
                ProjectionQuality.setQuality(
                    application,
                    ScreenRecordHandlerActivity.quality
                )

                // Only the first CMD_START while no intent is stored saves "data" and starts a
                // watchdog. Calling setStartIntent(null) lets the next CMD_START start one more
                // watchdog thread.
                if (startIntent == null) {
                    startIntent = intent.getParcelableExtra("data")
                    startPingThread(application) // 开启主进程的监控。
                }

                // 回调
                val client = IScreenRecorderClient.ClientStub.asInterface(
                    intent.getBundleExtra(ReplayConstants.CLIENT_KEY)!!.getBinder(ReplayConstants.CLIENT_KEY)
                )
                try {
                    // The client lives in another process, so a failed call is only logged and the
                    // service stays in the foreground.
                    client.onPrepareResult(true, RecordError.NO_ERROR.code)
                } catch (e: Exception) {
                    ReplayReporter.logger.logError("onStartCommand client.onPrepareResult出错，主进程可能被kill", e, TAG)
                }
            }
            // Sent by startRecording through startService, so the service counts as started, not
            // only bound.
            CMD_PING -> {
                // 什么也不做
            }
            CMD_STOP -> {
                // 结束前台、结束service自身
                stopForeground(true)
                // A service that is still bound keeps running after stopSelf until every client
                // unbinds.
                stopSelf()
            }
            else -> {
                ReplayReporter.logger.logDebug("SRService 收到不应该的cmd")
            }
        }
        return START_NOT_STICKY
    }

    private fun startPingThread(application: Application) {
        val thread = HandlerThread("sr-ping")
        thread.start()
        val looper = thread.looper
        MainProcessWatchdog(application, thread, looper).apply {
            // Sends the first message right away; handleMessage then schedules each next check
            // itself.
            obtainMessage().sendToTarget()
        }
    }

    internal class ControlBinder(private val service: SRService) : IScreenRecorder.Stub() {

        /**
         * On a recorder error, forwards the error code to the client and then stops the service.
         */
        class ErrorCallback(private val controlBinder: ControlBinder) :
            SessionRecorder.ErrorCallback {
            override fun onError(error: RecordError) {
                controlBinder.client?.onStateChanged(error.code)
                controlBinder.requestStop()
            }
        }

        /**
         * Replaced on each startRecording call, and stays null if startRecording was never called.
         */
        var client: IScreenRecorderClient? = null

        override fun getElapsedTime(): Long {
            return ScreenRecorderHolder.getDuration()
        }

        @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
        override fun startRecording(quality: Int, outputPath: String?, client: IBinder) {
            try {
                // Stored before recording starts so that an ErrorCallback fired during startup can
                // already reach the client.
                this.client = IScreenRecorderClient.ClientStub.asInterface(client)

                ScreenRecorderHolder.startRecording(
                    service.application,
                    quality,
                    outputPath!!,
                    ErrorCallback(this)
                )

                val intent = Intent(service, SRService::class.java)
                intent.putExtra(EXTRA_CMD, CMD_PING)
                service.startService(intent)
            } catch (e: Exception) {
                ReplayReporter.logger.logDebug("SR start fail.", e)
                this.client?.onStateChanged(RecordError.OTHER_ERROR.code)
                requestStop()
            }
        }

        override fun stopRecording() {
            try {
                // 获取时间戳
                val timestamps = ScreenRecorderHolder.stopAndCollectTimestamps().let {
                    // The entries are copied into a new HashMap, and that copy is what
                    // onDataReceived gets.
                    val map = HashMap<String, Long>()
                    map.putAll(it)
                    return@let map
                }

                // 回调时间戳。
                val listener = client
                // Without a client the timestamps are dropped, but the service is still stopped
                // below.
                if (listener == null) {
                    ReplayReporter.logger.logDebug("stop 未能获取有效的客户端 proxy")
                } else {
                    listener.onDataReceived(timestamps)
                }

                // 停止自身
                requestStop()
            } catch (e: Exception) {
                ReplayReporter.logger.logDebug("SR stop fail.", e)
                client?.onStateChanged(RecordError.OTHER_ERROR.code)
                requestStop()
            }
        }

        /**
         * Routed through startService with CMD_STOP so that stopForeground and stopSelf run inside
         * onStartCommand rather than on the binder call's thread.
         */
        private fun requestStop() {
            // 结束前置，结束自身。
            val intent = Intent(service, SRService::class.java)
            intent.putExtra(EXTRA_CMD, CMD_STOP)
            service.startService(intent)
        }

    }

    private class MainProcessWatchdog(
        private val application: Application,
        private val thread: HandlerThread,
        looper: Looper
    ) : Handler(looper) {
        override fun handleMessage(msg: Message) {
            // 检查主进程是否仍在运行
            val am = application
                .getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val pn = application.packageName
            // The match is on a process named exactly after the package, so this service must run
            // under a different process name; otherwise the check would always find itself alive.
            val alive = am.runningAppProcesses.any {
                return@any it.processName == pn
            }
            if (!alive) {
                ReplayReporter.logger.logInfo("Main process quit. We have to quit as well.", "SRService")
                // 停止录屏
                ScreenRecorderHolder.stopAndCollectTimestamps()

                // 退出进程
                exitProcess(0)
            } else {
                // Checks again every 1000 ms; the loop and its thread end only when exitProcess
                // ends the process.
                sendEmptyMessageDelayed(0, 1000)
            }
        }
    }

    companion object {
        const val TAG = "SRService"

        const val EXTRA_CMD = "cmd"
        /**
         * The value used when the extra is missing, which lands in the else branch.
         */
        const val CMD_NONE = -1
        const val CMD_START = 1
        const val CMD_PING = 2
        const val CMD_STOP = 3

        /**
         * Static, so it outlives a single service instance for as long as this process lives.
         */
        private var startIntent: Intent? = null

        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null

        fun getStartIntent(): Intent? {
            val patchRedirect: PatchProxyResult? = PatchProxy.proxy(
                arrayOf<Any?>(),
                this,
                changeQuickRedirect,
                false,
                "f74e3174b7ed052cec1dd34ed5dbf883"
            )
            if (patchRedirect != null) {
                return patchRedirect.result as Intent?
            }
            // Returns the intent saved by the first CMD_START, or whatever setStartIntent last
            // stored.
            return startIntent
        }

        fun setStartIntent(intent: Intent?) {
            val patchRedirect: PatchProxyResult? = PatchProxy.proxy(
                arrayOf<Any?>(intent),
                this,
                changeQuickRedirect,
                false,
                "ad63aca829fddfb04cf9c0a76149338e"
            )
            if (patchRedirect != null) {
                return
            }
            Companion.startIntent = intent
        }

    }

}
