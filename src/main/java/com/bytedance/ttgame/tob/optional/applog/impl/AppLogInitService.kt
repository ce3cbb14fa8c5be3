/*
 * Initializes the AppLog analytics SDK, and once AppLog reports a non-empty device id it hands off
 * to GBCommonSDK.init with the caller's activity and callback. When AppLog is already set up, init
 * takes a short path and returns. Otherwise it registers an IDataObserver and then configures and
 * starts AppLog through initAppLog. The observer's id and config callbacks post to the main thread
 * and all lead into onDidLoaded. onDidLoaded uses the volatile mInited flag so the hand-off runs
 * one time, then unregisters the observer. Every method first offers its arguments to
 * PatchProxy.proxy and returns early when that yields a non-null result.
 */
package com.bytedance.ttgame.tob.optional.applog.impl

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import com.bytedance.applog.AppLog
import com.bytedance.applog.IDataObserver
import com.bytedance.applog.InitConfig
import com.bytedance.ttgame.tob.common.host.api.GBCommonSDK
import com.bytedance.ttgame.tob.common.host.api.callback.InitCallback
import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService
import com.bytedance.ttgame.tob.common.host.base.api.service.AbsOptionalService
import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger
import com.bytedance.ttgame.tob.common.host.framework.network.AppExecutors
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager
import com.bytedance.ttgame.tob.optional.applog.api.IAppLogInitService
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import org.json.JSONObject

class AppLogInitService : AbsOptionalService(), IAppLogInitService {
    /**
     * Kept so that onDidLoaded can unregister it; it is set in init and cleared to null after the
     * first successful hand-off.
     */
    private var mAppLogListener: IDataObserver? = null

    /**
     * Only onDidLoaded sets this, inside tasks posted to the main thread, and once it is true
     * later observer events cause no second GBCommonSDK.init. The early-return path in init never
     * touches it.
     */
    @Volatile
    private var mInited = false

    override fun init(activity: Activity, callback: InitCallback?) {
        // When PatchProxy.proxy returns non-null, the call counts as handled and nothing below
        // runs. The same guard opens every method here, including those of the anonymous observer
        // and runnables.
        if (PatchProxy.proxy(
                arrayOf<Any?>(
                    activity,
                    callback
                ), this, changeQuickRedirect, false, "2ed39f54b808ea50857b2673b94061bd"
            ) != null
        ) {
            return
        }
        // AppLog已经被初始化过
        if (AppLog.e != null) {
            ALogger.w(TAG, "AppLog has been init!")
            // did 为空则回调失败
            if (TextUtils.isEmpty(AppLog.getDid())) {
                // Error code -3 goes straight to the callback and no observer is registered, so
                // this path does not wait for the id to arrive later.
                callback?.onFailed(
                    -3,
                    "AppLog has been init but did is null"
                )
            } else {
                // A device id is already present, so the hand-off happens at once and bypasses
                // onDidLoaded and mInited.
                GBCommonSDK.init(activity, callback)
            }
            return
        }
        // The observer captures activity and callback and keeps them reachable until onDidLoaded
        // removes it.
        mAppLogListener = object : IDataObserver {
            override fun onIdLoaded(did: String?, iid: String?, ssid: String?) {
                if (PatchProxy.proxy(
                        arrayOf<Any?>(
                            did,
                            iid,
                            ssid
                        ), this, changeQuickRedirect, false, "40c95fb485fab94f3dee0224019fffe6"
                    ) != null
                ) {
                    return
                }
                // Posting to the main thread means every onDidLoaded call, and so each check and
                // set of mInited, happens on that one thread, whatever thread delivered the event.
                AppExecutors.getInstance().mainThread().execute(object : Runnable {
                    override fun run() {
                        if (PatchProxy.proxy(
                                arrayOf<Any?>(),
                                this, changeQuickRedirect, false, "72972e66bf9aeb9350dd11dfb4f4c880"
                            ) != null
                        ) {
                            return
                        }
                        // The did is read from AppLog inside the task rather than taken from the
                        // did argument, so the check uses the value AppLog holds when the task
                        // runs.
                        if (!TextUtils.isEmpty(AppLog.getDid())) {
                            ALogger.i(TAG, "onIdLoaded")
                            onDidLoaded(activity, callback)
                        } else {
                            ALogger.w(TAG, "onIdLoaded, but AppLog.getDid() is empty")
                        }
                    }
                })
            }

            override fun onRemoteIdGet(
                changed: Boolean,
                oldDid: String?,
                newDid: String?,
                oldIid: String?,
                newIid: String?,
                oldSsid: String?,
                newSsid: String?,
            ) {
                // The Boolean reaches the patch hook as a byte, 1 for true and 0 for false.
                if (PatchProxy.proxy(
                        arrayOf<Any?>(
                            if (changed) 1.toByte() else 0.toByte(),
                            oldDid,
                            newDid,
                            oldIid,
                            newIid,
                            oldSsid,
                            newSsid
                        ), this, changeQuickRedirect, false, "55de2955118e01929d2e515b92402797"
                    ) != null
                ) {
                    return
                }
                AppExecutors.getInstance().mainThread().execute(object : Runnable {
                    override fun run() {
                        if (PatchProxy.proxy(
                                arrayOf<Any?>(),
                                this,
                                changeQuickRedirect,
                                false,
                                "67a9970e0c41c15c2d8f2ed29f9ffb30"
                            ) != null
                        ) {
                            return
                        }
                        // This follows the same flow as onIdLoaded: a remote id event triggers the
                        // hand-off only if AppLog now reports a did.
                        if (!TextUtils.isEmpty(AppLog.getDid())) {
                            ALogger.i(TAG, "onRemoteIdGet")
                            onDidLoaded(activity, callback)
                        } else {
                            ALogger.w(TAG, "onRemoteIdGet, but AppLog.getDid() is empty")
                        }
                    }
                })
            }

            override fun onRemoteConfigGet(changed: Boolean, config: JSONObject) {
                if (PatchProxy.proxy(
                        arrayOf<Any?>(
                            if (changed) 1.toByte() else 0.toByte(),
                            config
                        ), this, changeQuickRedirect, false, "340de7ffce2f42e9012172bc2e084686"
                    ) != null
                ) {
                    return
                }
                AppExecutors.getInstance().mainThread().execute(object : Runnable {
                    override fun run() {
                        if (PatchProxy.proxy(
                                arrayOf<Any?>(),
                                this, changeQuickRedirect, false, "251b4b590258fe79dfe1864d9b3add8d"
                            ) != null
                        ) {
                            return
                        }
                        // There is no did check here because onDidLoaded skips the hand-off itself
                        // while the did is empty. A config that arrives before the id is therefore
                        // harmless, and a later id event still completes init.
                        onDidLoaded(activity, callback)
                    }
                })
            }

            // A/B events are observed but only pass through the patch hook; they play no part in
            // initialization.
            override fun onAbVidsChange(vids: String, extVids: String) {
                if (PatchProxy.proxy(
                        arrayOf<Any?>(
                            vids,
                            extVids
                        ), this, changeQuickRedirect, false, "d0729004ab1d98701c2799a15090fdab"
                    ) != null
                ) {
                    return
                }
            }

            override fun onRemoteAbConfigGet(changed: Boolean, abConfig: JSONObject) {
                if (PatchProxy.proxy(
                        arrayOf<Any?>(
                            if (changed) 1.toByte() else 0.toByte(),
                            abConfig
                        ), this, changeQuickRedirect, false, "87b973df1d410d2679a16f667b84c371"
                    ) != null
                ) {
                    return
                }
            }
        }
        // The observer is added before AppLog.init, so it is already in place when AppLog first
        // reports ids or config.
        AppLog.addDataObserver(mAppLogListener)
        initAppLog(activity)
    }

    private fun onDidLoaded(activity: Activity, callback: InitCallback?) {
        // 仅回调一次
        if (PatchProxy.proxy(
                arrayOf<Any?>(
                    activity,
                    callback
                ), this, changeQuickRedirect, false, "2521834fb6fe5406113384ee10029a19"
            ) != null
        ) {
            return
        }
        // Both conditions are needed because several observer events can arrive, and
        // onRemoteConfigGet calls in without checking the did. For example, a config event with an
        // empty did does nothing. A following onIdLoaded with a did then sets mInited and
        // proceeds, and any later event sees mInited true.
        if (!mInited && !TextUtils.isEmpty(AppLog.getDid())) {
            mInited = true
            // Later callbacks have nothing to do, so the observer and the activity it holds go.
            AppLog.removeDataObserver(mAppLogListener)
            mAppLogListener = null
            ALogger.i(TAG, "init success, tob did is = " + AppLog.getDid())
            GBCommonSDK.init(activity, callback)
        }
    }

    /**
     * Builds the InitConfig from values held by the core data service and passes it to AppLog.init
     * with auto start enabled.
     */
    private fun initAppLog(context: Context?) {
        if (PatchProxy.proxy(arrayOf<Any?>(context), this, changeQuickRedirect, false, "07f82f8ca08904dc953005111b16c412") != null
        ) {
            return
        }
        val coreDataService: ICoreDataService? =
            ServiceManager.getService(ICoreDataService::class.java)
        // A missing service or config gives an empty app id rather than an error.
        val appId = coreDataService?.getConfig()?.appId ?: ""
        val channel = coreDataService?.getPackageChannel()
        val ticketId = coreDataService?.getTicketId()

        // A null channel falls back to "osdk", and the ticket passed below stays null when the
        // service is absent.
        val config = InitConfig(appId, channel ?: "osdk")
        // AppLog's requests go through this module's AppLogNetworkClient.
        config.setNetworkClient(AppLogNetworkClient())
        config.setUriConfig(0)
        config.setReportTicketEnabled(true)
        config.setTicket(ticketId)
        config.setEnablePlay(true)
        config.setAbEnable(true)
        config.setAutoStart(true)
        AppLog.init(context, config)
    }

    override fun getModuleName(): String {
        return "applog"
    }

    override fun getVersionName(): String {
        return "2.1.0.2"
    }

    override fun getVersionCode(): Int {
        return 21002
    }

    override fun getMinHostVersionCode(): Int {
        return 21002
    }

    companion object {
        private const val TAG = "AppLogInitService"

        /**
         * This is a static field read by every PatchProxy.proxy call in the class. The calls
         * inside the anonymous observer and runnables also resolve the name to this companion
         * member.
         */
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}
