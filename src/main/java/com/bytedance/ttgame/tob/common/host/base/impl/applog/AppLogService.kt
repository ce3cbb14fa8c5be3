/*
 * Implements IAppLogService as a thin pass-through. Each method first hands its arguments to
 * PatchProxy.proxy, together with the shared static changeQuickRedirect and a fixed per-method
 * string, and a non-null answer ends the call there. Otherwise, the identifier getters and
 * setters, header info and event calls go straight to the AppLog static API. The registration
 * event goes to GameReportHelper instead. The two common-parameter methods also fetch the
 * application context from the CommonCoreData singleton, and the class keeps no state of its own.
 */
package com.bytedance.ttgame.tob.common.host.base.impl.applog

import com.bytedance.applog.AppLog
import com.bytedance.applog.Level
import com.bytedance.applog.game.GameReportHelper
import com.bytedance.ttgame.tob.common.host.base.api.applog.IAppLogService
import com.bytedance.ttgame.tob.common.host.base.impl.core.CommonCoreData
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import org.json.JSONObject

class AppLogService : IAppLogService {
    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    override fun getDid(): String {
        // There are no parameters, so an empty array is passed. When proxy returns non-null,
        // patch.result replaces AppLog's value and must be a non-null String, otherwise the cast
        // throws.
        val patch = PatchProxy.proxy(arrayOfNulls<Any>(0), this, changeQuickRedirect, false, "92e2e16b715f9a54eefd28aace34b4bb")
        if (patch != null) {
            return patch.result as String
        }
        return AppLog.getDid()
    }

    override fun getIid(): String {
        val patch = PatchProxy.proxy(arrayOfNulls<Any>(0), this, changeQuickRedirect, false, "e744c62c1b20059ba200197d9a2029c5")
        if (patch != null) {
            return patch.result as String
        }
        return AppLog.getIid()
    }

    override fun getSsid(): String {
        val patch = PatchProxy.proxy(arrayOfNulls<Any>(0), this, changeQuickRedirect, false, "6ec13e04d8a6057523731feb15ab1b21")
        if (patch != null) {
            return patch.result as String
        }
        return AppLog.getSsid()
    }

    override fun getAid(): String {
        val patch = PatchProxy.proxy(arrayOfNulls<Any>(0), this, changeQuickRedirect, false, "c85cf245f8b527300c19ba07582bf8ef")
        if (patch != null) {
            return patch.result as String
        }
        return AppLog.getAid()
    }

    override fun getUdid(): String {
        val patch = PatchProxy.proxy(arrayOfNulls<Any>(0), this, changeQuickRedirect, false, "951e593c51b17bae7d560da62dea6d87")
        if (patch != null) {
            return patch.result as String
        }
        return AppLog.getUdid()
    }

    override fun getClientUdid(): String {
        val patch = PatchProxy.proxy(arrayOfNulls<Any>(0), this, changeQuickRedirect, false, "e7bf2624ffc3f438a9a451f6b8a29eea")
        if (patch != null) {
            return patch.result as String
        }
        return AppLog.getClientUdid()
    }

    override fun setUserUniqueID(id: String) {
        // For methods with no return value, a non-null proxy answer is enough to skip the AppLog
        // call, and its result is ignored.
        val patch = PatchProxy.proxy(arrayOf(id), this, changeQuickRedirect, false, "cfd300ddbc9bbc56f004025118a2e457")
        if (patch != null) {
            return
        }
        AppLog.setUserUniqueID(id)
    }

    override fun setUserID(id: Long) {
        // The Long id is boxed into the argument array.
        val patch = PatchProxy.proxy(arrayOf(id), this, changeQuickRedirect, false, "4a0809b38c096f35f1ebcf586ff1ed05")
        if (patch != null) {
            return
        }
        AppLog.setUserID(id)
    }

    override fun getUserID(): String {
        val patch = PatchProxy.proxy(arrayOfNulls<Any>(0), this, changeQuickRedirect, false, "72a9765e8ee614104b87c29749b7edce")
        if (patch != null) {
            return patch.result as String
        }
        return AppLog.getUserID()
    }

    override fun setHeaderInfo(map: HashMap<String, Any?>) {
        val patch = PatchProxy.proxy(arrayOf(map), this, changeQuickRedirect, false, "ae346495520c263c382ee7dfb6b1f800")
        if (patch != null) {
            return
        }
        AppLog.setHeaderInfo(map)
    }

    override fun onEventV3(name: String, params: JSONObject) {
        val patch = PatchProxy.proxy(arrayOf(name, params), this, changeQuickRedirect, false, "af91de1c4c6ac073b1a90f295a118e47")
        if (patch != null) {
            return
        }
        AppLog.onEventV3(name, params)
    }

    override fun putCommonParams(params: MutableMap<String, String>, isApi: Boolean) {
        // Booleans go into the argument array as a Byte, so isApi true becomes 1 and false becomes
        // 0.
        val patch = PatchProxy.proxy(arrayOf(params, (if (isApi) 1 else 0).toByte()), this, changeQuickRedirect, false, "7d653ea75cc669c80af20415a09b3770")
        if (patch != null) {
            return
        }
        // Both common-parameter methods use the context held by CommonCoreData and the fixed
        // Level.L0, so they depend on CommonCoreData already having an application context.
        AppLog.putCommonParams(CommonCoreData.getInstance().getAppContext(), params, isApi, Level.L0)
    }

    override fun addCommonParams(url: String, isApi: Boolean): String {
        val patch = PatchProxy.proxy(arrayOf(url, (if (isApi) 1 else 0).toByte()), this, changeQuickRedirect, false, "1cb919253dd9cc18982dd1cf7dc9e75d")
        if (patch != null) {
            return patch.result as String
        }
        // Unlike putCommonParams, this returns a URL string, either the one produced by
        // AppLog.addNetCommonParams or the proxy's String result.
        return AppLog.addNetCommonParams(CommonCoreData.getInstance().getAppContext(), url, isApi, Level.L0)
    }

    override fun onEventRegister(method: String, isSuccess: Boolean) {
        val patch = PatchProxy.proxy(arrayOf(method, (if (isSuccess) 1 else 0).toByte()), this, changeQuickRedirect, false, "82ce706fa565f41c4871db235375952f")
        if (patch != null) {
            return
        }
        // Registration reporting goes to GameReportHelper rather than AppLog, and isSuccess was
        // packed as 1 or 0 above.
        GameReportHelper.onEventRegister(method, isSuccess)
    }
}
