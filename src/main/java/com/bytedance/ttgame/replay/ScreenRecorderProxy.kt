/*
 * Runs screen recording through a separately bound service and sends its results back to the
 * caller. bindService must run first, so that the connection callback can store the remote
 * IScreenRecorder. Until that callback arrives, startRecording returns 11, getRecordingTime
 * returns 0, and stop does nothing but still returns true. Remote calls that throw are logged and
 * turned into 12, 0 or false instead of being rethrown. Prepare and state results go to the event
 * listener, and the latest data map is kept in videoInfo.
 */
package com.bytedance.ttgame.replay

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import jaldalix.optional.screenrecord.RecordError
import jaldalix.optional.screenrecord.RecordQuality

/**
 * Bridges the bound IScreenRecorder to the RecorderEventListener. It passes itself to the service as
 * the callback, so prepare, state and data results return here.
 */
class ScreenRecorderProxy(val eventListener: RecorderEventListener) : RecorderCallback() {
    /**
     * Set only by the connection callback and cleared on disconnect or unbind. While it is null,
     * no remote call is attempted.
     */
    private var workerService: IScreenRecorder? = null
    var serviceConnection: ServiceConnection? = null
    /**
     * Holds the last map delivered through onDataReceived. It stays null until the service sends
     * one.
     */
    var videoInfo: Map<String, Long>? = null

    override fun onPrepareResult(success: Boolean, error: Int) {
        // Posting to the main looper makes the result listener run on the main thread, whatever
        // thread delivers this callback. The report event below runs at once, before the posted
        // call, with 0 for success and 1 for failure.
        Handler(Looper.getMainLooper()).post(object : Runnable{
            @Override
            override fun run() {
                eventListener.getResultListener()!!.onPrepareResult(success, error)
            }
        })
        ReplayReporter.logger.reportEvent("prepare", if (success) 0 else 1)
    }

    override fun onStateChanged(state: Int) {
        // The raw state is mapped through RecordError. Only values other than NO_ERROR reach the
        // listener, so states that map to no error are not forwarded.
        val errorCode = RecordError.fromCode(state)
        if (errorCode != RecordError.NO_ERROR) {
            eventListener.reportError(errorCode)
        }
    }

    fun getRecordingTime(): Long {
        if (workerService === null) {
            ReplayReporter.logger.logDebug(
                "Fail to establish connection with WorkerService. Did not call prepare?"
            )
            return 0
        }
        return try {
            // elapsedTime is read across the service boundary and can throw, for example if the
            // service process has died. Any exception yields 0.
            workerService!!.elapsedTime
        } catch (e: Exception) {
            ReplayReporter.logger.logDebug("fetch recording time with exception. ", e)
            e.printStackTrace()
            0
        }
    }

    fun bindService(activity: Activity) {
        val intent = Intent(activity, SRService::class.java)
        // Either a live service or a pending connection blocks a second bind, so repeated calls do
        // not create extra connections.
        if (workerService != null || serviceConnection != null) {
            ReplayReporter.logger.logDebug("已经连接上了对端，不再重复连接")
        } else {
            serviceConnection = object : ServiceConnection {
                override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                    ReplayReporter.logger.logDebug("service connected", TAG)
                    workerService = IScreenRecorder.Stub.asInterface(service)
                }

                override fun onServiceDisconnected(name: ComponentName?) {
                    ReplayReporter.logger.logDebug("service disconnected, name: $name", TAG)
                    workerService = null
                }
            }
            // The connection object is stored before binding, so unbindService can release it even
            // if onServiceConnected never fires. BIND_AUTO_CREATE starts the service if it is not
            // running.
            val ret: Boolean = activity.bindService(intent, serviceConnection!!, Context.BIND_AUTO_CREATE or Context.BIND_IMPORTANT)
            ReplayReporter.logger.logDebug("bind service ret: $ret")
        }
    }

    fun unbindService(activity: Activity) {
        if (serviceConnection != null)
            activity.unbindService(serviceConnection!!)
        // Both references are cleared after unbinding so that a later bindService is not blocked
        // by its guard.
        serviceConnection = null
        workerService = null
    }

    fun startRecording(quality: RecordQuality, videoPath: String): Int {
        if (workerService === null) {
            ReplayReporter.logger.logDebug("Fail to establish connection with WorkerService. Did not call prepare?")
            // no connection to the worker service
            return 11
        }

        return try {

            // Quality is sent as its ordinal, so the order of RecordQuality must match what the
            // service expects.
            workerService!!.startRecording(quality.ordinal, videoPath, this)
            0
        } catch (e: Exception) {
            ReplayReporter.logger.logDebug("start with exception. ", e)
            e.printStackTrace()
            // the remote call failed
            12
        }
    }

    fun stop(): Boolean {
        return try {
            // The safe call skips stopRecording when no service is bound, and true is still
            // returned.
            workerService?.stopRecording()
            true
        } catch (e: Exception) {
            ReplayReporter.logger.logDebug("stop with exception. ", e)
            e.printStackTrace()
            false
        }
    }

    override fun onDataReceived(videoInfo: Map<Any?, Any?>) {
        // Each call replaces the previous map instead of merging into it.
        this.videoInfo = videoInfo as Map<String, Long>
    }

    companion object {
        const val TAG = "ScreenRecorderProxy"
    }
}
