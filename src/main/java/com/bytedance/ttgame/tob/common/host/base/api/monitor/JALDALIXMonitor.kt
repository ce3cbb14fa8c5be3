/*
 * Gives static entry points that hand monitoring calls to the IMonitorService from ServiceManager,
 * looked up again on every call rather than cached. Both monitorEvent overloads report a service
 * name with category and metric maps. The shorter overload sends null for the extra JSON.
 * ensureNotReachHere hands on a message, an optional type and a throwable for a code path that
 * should not run. Each method first passes its arguments to PatchProxy and skips its own body when
 * a result comes back.
 */
package com.bytedance.ttgame.tob.common.host.base.api.monitor

import com.bytedance.ttgame.tob.framework.service.common.ServiceManager
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import kotlin.jvm.JvmStatic
import org.json.JSONObject

object JALDALIXMonitor {
    @JvmField
    var changeQuickRedirect: ChangeQuickRedirect? = null

    @JvmStatic
    fun monitorEvent(
        serviceName: String?,
        category: Map<String?, String?>?,
        metric: Map<String?, Double?>?,
        logExtr: JSONObject?
    ) {
        if (PatchProxy.proxy(arrayOf(serviceName,
                category,
                metric,
                logExtr),
                null,
                changeQuickRedirect,
                true,
                "678b0deb9119292eb82d2f36a5438fd9") != null) {
            return
        }
        val monitorService = ServiceManager.getService(IMonitorService::class.java)
        monitorService.monitorEvent(serviceName, category, metric, logExtr)
    }

    @JvmStatic
    fun monitorEvent(
        serviceName: String?,
        category: Map<String?, String?>?,
        metric: Map<String?, Double?>?
    ) {
        if (PatchProxy.proxy(arrayOf(serviceName,
                category,
                metric),
                null,
                changeQuickRedirect,
                true,
                "656e6dce4be22b0ebdda15206739c473") != null) {
            return
        }
        val monitorService = ServiceManager.getService(IMonitorService::class.java)
        // Null here means no extra log data; the service decides how it treats that.
        monitorService.monitorEvent(serviceName, category, metric, null)
    }

    @JvmStatic
    fun ensureNotReachHere(message: String, type: String?, throwable: Throwable) {
        if (PatchProxy.proxy(arrayOf(message,
                type,
                throwable),
                null,
                changeQuickRedirect,
                true,
                "50ff8d552843234fd1a067507b7f0612") != null) {
            return
        }
        val monitorService: IMonitorService =
            ServiceManager.getService(IMonitorService::class.java)
        monitorService.ensureNotReachHere(message, type, throwable)
    }

    /**
     * These stage names are constants only; none of the methods above reads them.
     */
    const val PREPARE = "prepare"
    const val SDK_INIT = "sdk_init"
    const val DEX_OPT = "dex_opt"
    const val FETCH_DID = "fetch_did"
}
