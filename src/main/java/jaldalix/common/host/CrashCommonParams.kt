/*
 * Collects the key-value pairs attached to crash reports. One map is filled at construction with
 * build, ABI and SDK version entries, and it grows with plugin versions through putPluginVersions.
 * On each collectParams call it also gains root status, memory stats for some crash types and, for
 * test builds, a channel override. The same mutable map is returned each time, so entries from
 * earlier calls stay in it. Each method defers to PatchProxy when that returns a non-null result.
 */
package jaldalix.common.host

import com.bytedance.applog.AppLog
import com.bytedance.applog.Level
import com.bytedance.ttgame.tob.common.host.base.impl.core.CommonCoreData
import com.bytedance.ttgame.tob.common.host.framework.util.AppInfoUtil
import com.bytedance.ttgame.tob.common.host.framework.util.DeviceInfoUtils
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy

class CrashCommonParams : CommonParamsProvider {
    /**
     * This map is shared by every method and never cleared; a later put with the same key
     * overwrites the earlier value.
     */
    private val params: MutableMap<String, String> = HashMap()

    init {
        params["git_sha"] = "3ac1111f"
        params["git_branch"] = "master"
        // Falls back to an empty string when the os.arch property is absent.
        params["abi"] = System.getProperty("os.arch") ?: ""
        params["sdkVersion"] = CommonCoreData.getInstance().hostVersion.first
    }

    @Suppress("UNCHECKED_CAST")
    override fun collectParams(crashType: CrashType?): Map<out String, String> {
        val proxyResult = PatchProxy.proxy(arrayOf<Any?>(crashType), this, changeQuickRedirect, false, "ef2e2811dde5289b2b136998d77597a9")
        if (proxyResult != null) {
            return proxyResult.result as Map<String, String>
        }
        // Memory and thread figures are gathered only for JAVA, LAUNCH and NATIVE crashes. A null
        // or any other type skips them, though values stored by an earlier such call remain in the
        // map.
        if (crashType == CrashType.JAVA || crashType == CrashType.LAUNCH || crashType == CrashType.NATIVE) {
            putMemoryStats()
        }
        putRootStatus()
        applyCommonParams()
        return params
    }

    private fun applyCommonParams() {
        if (PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false, "750c98e68311b4e77996968faed5dfaf") != null) return
        val appContext = CommonCoreData.getInstance().appContext
        // The map is handed to AppLog before the test-channel entries below are added, so those
        // entries reach AppLog only on a later call.
        AppLog.putCommonParams(appContext, params, true, Level.L0)
        // Local test and alpha builds report under the test channel.
        if (AppInfoUtil.isLocalTest(CommonCoreData.getInstance().appContext)
            || CommonCoreData.getInstance().hostVersion.first.contains("alpha")
        ) {
            params["channel"] = "local_test"
            params["version_name"] = CommonCoreData.getInstance().hostVersion.first
        }
    }

    private fun putRootStatus() {
        if (PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false, "458a7af1e8c3bce6f1e7ee175c3daad8") != null) return
        params["root"] = DeviceInfoUtils.isRooted().toString()
    }

    private fun putMemoryStats() {
        if (PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false, "a714146319d16a9acb9d145a130ad0e5") != null) return
        val threadOOMInfo = DeviceInfoUtils.getThreadOOMInfo()
        params["vmPeak"] = threadOOMInfo.vmPeak.toString()
        params["vmSize"] = threadOOMInfo.vmSize.toString()
        params["fdCount"] = threadOOMInfo.fdCount.toString()
        params["maxFdCount"] = threadOOMInfo.maxFdCount.toString()
        params["threadCount"] = threadOOMInfo.threadCount.toString()
    }

    /**
     * Keys are the plugin names as given, so a name equal to an existing key replaces that entry
     * with the version number as a string.
     */
    fun putPluginVersions(pluginVersion: Map<String, Int>) {
        if (PatchProxy.proxy(arrayOf<Any?>(pluginVersion), this, changeQuickRedirect, false, "cd2fe6ae5d4d60b7e8e01e3ea6349043") != null) return
        pluginVersion.entries.forEach {
            params[it.key] = it.value.toString()
        }
    }

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}
