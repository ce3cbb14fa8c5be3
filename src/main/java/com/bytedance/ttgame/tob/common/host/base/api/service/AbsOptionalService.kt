/*
 * Serves as the base for pluggable modules that need a minimum host version. The module name is
 * derived once from the class name and cached. When the prepare lifecycle event arrives, the host
 * version code from ICoreDataService is compared with getMinHostVersionCode. If the host is too
 * old, the module either logs an error or posts a Runnable that throws. The cached flag picks
 * between the two, and crashing is the default when the flag is missing. The exception is
 * therefore raised later, from the calling thread's looper, and not inside onPrepare.
 */
package com.bytedance.ttgame.tob.common.host.base.api.service

import android.content.Context
import android.os.Handler
import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService
import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger
import com.bytedance.ttgame.tob.common.host.framework.cache.CachedDataUtils
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult

/**
 * 可插拔的辅助模块基类
 */
abstract class AbsOptionalService : AbsLifecycleService(), IOptionalService {
    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
        private const val TAG = "AbsOptionalService"
        private const val KEY_CRASH_IF_UNSUPPORTED = "optional_crash_if_unsupported"
    }

    /**
     * An empty value means the name has not been computed yet; getModuleName fills it on first
     * use.
     */
    private var mModuleName: String = ""

    override fun getModuleName(): String {
        val result: PatchProxyResult? = PatchProxy.proxy(arrayOf(),
                this,
                changeQuickRedirect,
                false,
                "ffe129385d05b145b60979c5363ab773")
        if (result != null) {
            return result.result as String
        }
        if (mModuleName.isEmpty()) {
            // For example, the class name "PayService" gives index 3 and the name "pay". A class
            // name without "Service" gives -1, and substring then throws
            // StringIndexOutOfBoundsException.
            val moduleNameIndex = javaClass.simpleName.lastIndexOf("Service")
            mModuleName = javaClass.simpleName.substring(0, moduleNameIndex).toLowerCase()
        }
        return mModuleName
    }

    override fun onPrepare(context: Context) {
        if (PatchProxy.proxy(arrayOf<Any>(context),
                this,
                changeQuickRedirect,
                false,
                "5be137612f876b751e8a719abedb4e47") != null) {
            return
        }
        // Only the version check runs at prepare; the base onPrepare is not called.
        checkHostVersion(context)
    }

    /**
     * Compare host version code and min host version code from [getMinHostVersionCode].
     * If current host version is lower than min host version, crash or log that optional module is
     * not compatible with current host.
     * Control this with "optional_crash_if_unsupported" from [CachedDataUtils].
     */
    private fun checkHostVersion(context: Context) {
        if (PatchProxy.proxy(arrayOf<Any>(context),
                this,
                changeQuickRedirect,
                false,
                "4ec3834da2c3b3dc86f9a1bee5da3793") != null) {
            return
        }
        val minHostVersionCode = getMinHostVersionCode()
        val coreDataService =
            ServiceManager.getService(ICoreDataService::class.java)
        // The second element of the hostVersion pair is used as the numeric code. With a minimum
        // of 120, host 119 goes to logOrCrash and host 120 passes, since the check is strictly
        // less-than.
        val hostVersionCode = coreDataService.hostVersion.second
        if (hostVersionCode < minHostVersionCode) {
            logOrCrash(
                context,
                "Current host version and optional [" + javaClass.simpleName
                        + "] version is incompatible. OptionalVersionCode = " + versionCode +
                        ", HostVersionCode = " + hostVersionCode +
                        ", MinHostVersionCode = " +
                        minHostVersionCode
            )
        }
    }

    /**
     * Log version incompatibility message.
     * Control crash or just log with "optional_crash_if_unsupported" from [CachedDataUtils].
     */
    private fun logOrCrash(context: Context, msg: String) {
        if (PatchProxy.proxy(arrayOf(
                context,
                msg
            ), this, changeQuickRedirect, false, "3e65c9e3a948c3c452a02cfa9c8b25a9") != null) {
            return
        }
        // Crashing is the default when no cached value exists for the key.
        val crash = CachedDataUtils.getBoolean(KEY_CRASH_IF_UNSUPPORTED, true)
        if (crash) {
            // Handler() binds to the calling thread's looper, so that thread must have one.
            // Throwing inside the posted run makes the exception escape the looper's dispatch,
            // while onPrepare and onLifecycle themselves return normally.
            Handler().post(object : Runnable {
                override fun run() {
                    if (PatchProxy.proxy(arrayOf<Any>(),
                            this,
                            changeQuickRedirect,
                            false,
                            "2129a7feb3f2b315f3d0df566cbd0965") != null) {
                        return
                    }
                    throw UnsupportedHostVersionException(msg)
                }
            })
        } else {
            // Otherwise the mismatch is only written to the error log under TAG, and the module
            // keeps going.
            ALogger.e(TAG, msg)
        }
    }

    /**
     * Returns the lowest host version code the module accepts.
     */
    abstract fun getMinHostVersionCode(): Int

    /**
     * This exception is thrown only from the Runnable posted in logOrCrash and carries the message
     * built in checkHostVersion.
     */
    private class UnsupportedHostVersionException(msg: String) : RuntimeException(msg)
}
