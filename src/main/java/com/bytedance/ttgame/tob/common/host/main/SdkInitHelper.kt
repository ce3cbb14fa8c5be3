/*
 * Runs SDK init on top of StateManager. A call made before the prepare stage has succeeded is
 * parked and replayed once PREPARED is announced; otherwise the config is checked and the
 * channel's preInit runs. If preInit succeeds, privacy-agreed initializers may run, then either
 * the device ID is fetched through an optional service or realInit drives the state through
 * INITIALIZING to INITIALIZED or INIT_FAIL with the channel's init. Callers get -2 for config or
 * preInit failures and -3 for channel or device ID failures.
 */
package com.bytedance.ttgame.tob.common.host.main

import android.app.Activity
import android.app.Application
import android.text.TextUtils
import com.bytedance.applog.AppLog
import com.bytedance.ttgame.tob.common.host.api.GBCommonSDK
import com.bytedance.ttgame.tob.common.host.api.callback.InitCallback
import com.bytedance.ttgame.tob.common.host.base.api.applog.IAppLogService
import com.bytedance.ttgame.tob.common.host.base.api.monitor.JALDALIXMonitor
import com.bytedance.ttgame.tob.common.host.base.api.service.OptionalServiceManager
import com.bytedance.ttgame.tob.common.host.base.impl.core.CommonCoreData
import com.bytedance.ttgame.tob.common.host.base.impl.monitor.MonitorHelper
import com.bytedance.ttgame.tob.common.host.base.impl.settings.FunctionManager
import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger
import com.bytedance.ttgame.tob.common.host.framework.util.ProcessUtils
import com.bytedance.ttgame.tob.common.host.main.plugin.ZeusInitializer
import com.bytedance.ttgame.tob.common.plugin.api.IChannel
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager
import com.bytedance.ttgame.tob.optional.applog.api.IAppLogInitService
import jaldalix.common.host.DeviceIdHolder
import jaldalix.common.host.MainProcessInitializer
import jaldalix.common.host.PrivacyAgreedInitializer

object SdkInitHelper : StateManager.StateListener {

    private const val TAG = "SdkInitHelper"
    /**
     * Holds one parked init request; a newer parked call replaces the older one.
     */
    private class PendingInit(val activity: Activity, val  callback: InitCallback?)
    /**
     * Volatile because init writes it on the caller's thread while onStateChanged reads and clears
     * it on the main thread.
     */
    @Volatile
    private var pendingInit: PendingInit? = null
    /**
     * Lateinit, so setChannelGetter must run before init. It gets the step name ("preInit" or
     * "init") and may return null, which skips that step.
     */
    private lateinit var mChannelGetter: (method: String) -> IChannel?

    fun setChannelGetter(channelGetter: (method: String) -> IChannel?) {
        mChannelGetter = channelGetter
        // Registering is what lets a parked init resume; a second call adds nothing, as the set
        // ignores duplicates.
        StateManager.addListener(this)
    }

    fun init(activity: Activity, initCallback: InitCallback?) {
        ALogger.i(TAG, "SdkInitHelper.init")

        // A call made while init is running returns without calling its callback; one made after
        // success gets onSuccess at once.
        if (StateManager.isInitializing()) {
            return
        } else if (StateManager.isInitialized()) {
            initCallback?.onSuccess()
            return
        }

        // States compare by declaration order, so NIL, PREPARE_FAIL and PREPARING are parked here,
        // while INIT_FAIL passes and allows a retry.
        if (StateManager.getState() < StateManager.InitState.PREPARED) {
            ALogger.i(TAG, "Prepare not finish, init will be continue on prepare success.")
            pendingInit = PendingInit(activity, initCallback)
            return
        }

        if (!checkConfig(initCallback)) return

        val channel = mChannelGetter("preInit")
        // Everything after this runs in the preInit callback, so it may finish after init has
        // returned.
        channel?.preInit(activity) pre@{ isSuccess, msg ->
            if (!isSuccess) {
                ALogger.i(TAG, "Init was interrupted due to $msg")
                initCallback?.onFailed(-2, msg)
                return@pre
            }
            val startTime = System.currentTimeMillis()
            val callback = InitCallbackWrapper.wrap(initCallback, startTime)
            val coreData = CommonCoreData.getInstance()
            if (coreData.isNeedInitOnPrivacyAgreed) {
                ZeusInitializer.onPrivacyAgreed()
                PrivacyAgreedInitializer.initialize(activity)
            }
            // An empty device ID sends the flow to the optional service instead of realInit.
            if (TextUtils.isEmpty(AppLog.getDid())) {
                fetchDeviceIdAndReinit(activity, callback, startTime)
            } else {
                realInit(activity, callback)
            }
        }
    }

    /**
     * Returns false and reports -2 when appId is the empty string or screenOrientation is neither
     * "sensorLandscape" nor "sensorPortrait"; for example "landscape" fails.
     */
    private fun checkConfig(callback: InitCallback?): Boolean {
        val coreData = CommonCoreData.getInstance()
        coreData.config.also {
            if (it.appId == "") {
                ALogger.i(TAG, "app id invalid, " + it.appId)
                callback?.onFailed(
                    -2, "invalid app id, please check your config.json"
                )
                return false
            } else if (it.screenOrientation != "sensorLandscape" &&
                it.screenOrientation != "sensorPortrait"
            ) {
                ALogger.i(TAG, "screenOrientation invalid, " + it.screenOrientation)
                callback?.onFailed(
                    -2, "invalid screenOrientation, please check your config.json"
                     )
                return false
            }
        }
        return true
    }

    /**
     * On lookup success the service gets the activity and callback, and a FETCH_DID event is
     * logged with result_type "1" and the milliseconds since startTime; on failure
     * InitServiceCallback.onFailed reports -3.
     */
    private fun fetchDeviceIdAndReinit(activity: Activity, callback: InitCallback?, startTime: Long) {
        ALogger.i(TAG, "fetchDeviceIdAndReinit")
        OptionalServiceManager.getService(AppLogInitServiceTarget, object :
            InitServiceCallback(activity, callback, startTime) {
            override fun initWithService(service: IAppLogInitService) {
                service.init(activity, callback)
                JALDALIXMonitor.monitorEvent(
                    JALDALIXMonitor.FETCH_DID,
                    mapOf("result_type" to "1"),
                    mapOf("cost" to (System.currentTimeMillis() - startTime).toDouble())
                )
            }
        })

    }

    private fun realInit(activity: Activity, callback: InitCallback?) {
        val app = activity.applicationContext as Application

        // Checked again because preInit completes asynchronously and the state may have moved
        // since init checked it.
        if (StateManager.isInitializing() || StateManager.isInitialized()) return

        ALogger.i(TAG, "SdkInitHelper.realInit")

        FunctionManager.getInstance().init(activity)
        // Accepted from PREPARED or INIT_FAIL, as both come before INITIALIZING in declaration
        // order.
        StateManager.setState(StateManager.InitState.INITIALIZING)

        val did = ServiceManager.getService(IAppLogService::class.java).did
        if (!TextUtils.isEmpty(did)) {
            DeviceIdHolder.updateDeviceId(did)
        }

        MonitorHelper.init(app)

        val channel = mChannelGetter("init")
        channel?.init(activity, init@{
            ALogger.i(TAG, "Channel init success")
            // The main-process hook is skipped in other processes, but the state and callback are
            // updated in every process.
            if (ProcessUtils.isInMainProcess(app)) {
                MainProcessInitializer.onChannelInitialized()
            }
            StateManager.setState(StateManager.InitState.INITIALIZED)
            callback?.onSuccess()
        }, { code, msg ->
            StateManager.setState(StateManager.InitState.INIT_FAIL)
            ALogger.e(TAG, "Channel init error, code = $code, msg = $msg")
            callback?.onFailed(-3, msg)
        })


    }

    private object AppLogInitServiceTarget : OptionalServiceManager.ServiceTarget<IAppLogInitService> {
        override fun get(): Class<IAppLogInitService> {
            return IAppLogInitService::class.java
        }
    }

    /**
     * onSuccess casts the found service and passes it to initWithService, which does nothing
     * unless a subclass overrides it.
     */
    private open class InitServiceCallback(
        private val activity: Activity,
        private val callback: InitCallback?,
        private val startTime: Long
    ) : OptionalServiceManager.ServiceCallback {
        override fun onSuccess(service: Any?) {
            initWithService(service as IAppLogInitService)
        }

        open fun initWithService(service: IAppLogInitService) {

        }

        /**
         * Logs FETCH_DID with result_type "0" and the cost, then passes any throwable to
         * ensureNotReachHere.
         */
        override fun onFailed(t: Throwable?) {
            callback?.onFailed(-3, "Did is empty")
            JALDALIXMonitor.monitorEvent(
                JALDALIXMonitor.FETCH_DID,
                mapOf("result_type" to "0"),
                mapOf("cost" to (System.currentTimeMillis() - startTime).toDouble())
            )
            t?.also {
                JALDALIXMonitor.ensureNotReachHere(TAG, it.toString(), it)
            }
        }
    }

    /**
     * Runs on the main thread via StateManager's notifier; on PREPARED it replays the parked
     * request through GBCommonSDK.init and then clears it.
     */
    override fun onStateChanged(state: StateManager.InitState) {
        if (state == StateManager.InitState.PREPARED) {
            pendingInit?.also {
                GBCommonSDK.init(it.activity, it.callback)
                pendingInit = null
            }
        }
    }
}
