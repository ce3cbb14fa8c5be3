/*
 * Sets up crash monitoring through init. init picks the package-name and native-library lists,
 * creates a MonitorClient with them and the host version data, and attaches the shared
 * CrashCommonParams as its parameter provider, along with a channel and an appid tag. reportError
 * forwards to that client and does nothing while it is still null, so init or initialize must run
 * first. initialize only delegates to init. Each method defers to PatchProxy when it returns a
 * non-null result.
 */
package jaldalix.common.host

import android.content.Context
import com.bytedance.ttgame.tob.common.host.base.impl.core.CommonCoreData
import com.bytedance.ttgame.tob.common.host.base.impl.settings.MonitorSettings
import com.bytedance.ttgame.tob.common.host.framework.util.AppInfoUtil
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy

object CrashMonitor {
    @JvmField
    var changeQuickRedirect: ChangeQuickRedirect? = null
    private var monitorClient: MonitorClient? = null
    /**
     * Created once with the object and reused by every init call, so plugin versions from repeated
     * calls accumulate in the same map.
     */
    private var commonParams = CrashCommonParams()

    fun init(context: Context) {
        if (PatchProxy.proxy(arrayOf<Any?>(context), this, changeQuickRedirect, false, "b451d5efbddb8b345fd7af1cf29bacb0") != null) return
        // These are defaults, replaced below by the monitor settings when those provide values.
        var packageNames = arrayOf("com.bytedance", "com.ss", "com.ttgame", "com.ttnet", "jaldalix")
        var soList = arrayOf(
            "libEncryptorP",
            "libsscronet",
            "libEncryptor",
            "libbyte_rec",
            "libttvesdk",
            "libtffmpeg",
            "libgp",
            "libx264",
            "libttcrypto",
            "libfdk-aac",
            "libCtaApiLib",
            "libttboringssl",
            "libkeva",
            "libyuv",
            "libcjtfccsm",
            "libalog",
            "libapminsightb",
            "libapminsighta",
            "libttmverify"
        )
        try {
            val apmSettings = MonitorSettings.load().apmSettings
            // Each list is replaced only when its own setting is non-null, so the settings can
            // override one list and keep the default for the other.
            apmSettings?.crashPackageNames?.let {
                packageNames = it
            }
            if (apmSettings != null) {
                soList = apmSettings.crashSoList ?: soList
            }
        } catch (e: Throwable) {
            // Settings unavailable: the default so list is used.
        }
        // Plugin versions are put into the params before the params are handed to the new client.
        commonParams.putPluginVersions(CommonCoreData.getInstance().allPluginVersion)
        monitorClient = MonitorClient.create(
            context,
            234224.toString(),
            CommonCoreData.getInstance().hostVersion.second.toLong(),
            CommonCoreData.getInstance().hostVersion.first,
            packageNames,
            soList
        )
        // The client was assigned on the line above, so the non-null assertion holds here.
        monitorClient!!.setParamsProvider(commonParams).Config().setChannel(getChannel(context))
        monitorClient?.addTag("appid", CommonCoreData.getInstance().config.appId)
        Npth.getConfigManager().setDebugMode(SdkLogHandler.isDebugEnabled(context))
    }

    @JvmStatic
    private fun getChannel(context: Context): String {
        val proxyResult = PatchProxy.proxy(arrayOf<Any?>(context), null, changeQuickRedirect, true, "d7310fbed2cad41d8db8eec8277aeef2")
        if (proxyResult != null) {
            return proxyResult.result as String
        }
        // This uses the same local-test check as CrashCommonParams, so local test builds report
        // under local_test here as well; all other builds use osdk.
        return if (AppInfoUtil.isLocalTest(context)) {
            "local_test"
        } else {
            "osdk"
        }
    }

    fun reportError(message: String, body: String?, throwable: Throwable) {
        if (PatchProxy.proxy(arrayOf<Any?>(message, body, throwable), this, changeQuickRedirect, false, "591251e93988e704e856c828071e4352") != null) return
        // A null body is sent as an empty string.
        monitorClient?.reportError(message, body ?: "", throwable)
    }

    fun initialize(context: Context) {
        if (PatchProxy.proxy(arrayOf<Any?>(context), this, changeQuickRedirect, false, "e3a776852b908339c9fa5b1f8f4a0afe") != null) return
        init(context)
    }
}
