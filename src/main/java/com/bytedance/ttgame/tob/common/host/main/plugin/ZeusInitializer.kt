/*
 * Starts the Zeus plugin framework and tells the host when the plugins are ready. initialize reads
 * the package list from asset JSON files, registers a state listener, starts Zeus and asks it to
 * fetch, install and load each package. The listener loads each plugin after its install succeeds.
 * When every listed package reports loaded, it stores the installed versions in CommonCoreData and
 * calls onPrepared at most once per initialize call. Install and load events also go to
 * UpdateNoticeManager, retried on the main thread until the channel is loaded. pluginPackages is
 * shared with PluginService; outside plugin mode, initialize only reports and calls onPrepared.
 */
package com.bytedance.ttgame.tob.common.host.main.plugin

import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.bytedance.ttgame.tob.common.host.base.impl.core.CommonCoreData
import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger
import com.bytedance.ttgame.tob.common.host.main.StateManager
import com.bytedance.ttgame.tob.common.host.main.plugin.update.UpdateNoticeManager
import com.volcengine.zeus.Zeus
import com.volcengine.zeus.ZeusPluginStateListener
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import org.json.JSONArray

object ZeusInitializer {
    private const val TAG = "ZeusInitializer"
    /**
     * Filled from assets by loadPluginList and extended by install-start events for the two named
     * packages; entries are appended as they come.
     */
    private var pluginPackages: MutableList<String> = ArrayList()
    /**
     * Set when plugin-mode initialization starts and used only to log elapsed milliseconds for
     * each event.
     */
    private var startTimeMillis: Long = 0

    fun getPluginsPackage(): List<String> {
        return pluginPackages
    }

    /**
     * Delayed retries of checkAndUpdatePlugin are posted here, so they run on the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    fun initialize(context: Context, checkChannelLoaded: () -> Boolean, onPrepared: () -> Unit) {
        // The state is set first in both modes, before any plugin work.
        StateManager.setState(StateManager.InitState.PREPARING)
        val application = context.applicationContext as Application
        if (CommonCoreData.getInstance().isPluginSdk) {
            loadPluginList(context)
            startTimeMillis = System.currentTimeMillis()
            // Captured by the listener so that several load-success events can trigger onPrepared
            // only once.
            var prepared = false
            val pluginZeusCallback = object : ZeusPluginStateListener() {
                override fun onPluginStateChange(pkgName: String?, statusCode: Int, vararg args: Any?) {
                    when (statusCode) {
                        0 -> {
                            ALogger.i(TAG, "Zeus request finish:" + pkgName + " time = " + (System.currentTimeMillis() - startTimeMillis))
                        }
                        1 -> {
                            ALogger.i(TAG, "Zeus download start:" + pkgName + " time = " + (System.currentTimeMillis() - startTimeMillis))
                        }
                        2 -> {
                            ALogger.i(TAG, "Zeus download progress:" + pkgName + " time = " + (System.currentTimeMillis() - startTimeMillis))
                        }
                        3 -> {
                            ALogger.i(TAG, "Zeus download success:" + pkgName + " time = " + (System.currentTimeMillis() - startTimeMillis))
                        }
                        4 -> {
                            ALogger.i(TAG, "Zeus download failed:" + pkgName + " time = " + (System.currentTimeMillis() - startTimeMillis))
                        }
                        5 -> {
                            ALogger.i(TAG, "Zeus install start:" + pkgName + " time = " + (System.currentTimeMillis() - startTimeMillis))
                            // Only these two names are added at install time; every other package
                            // must already be listed in the assets.
                            if ("jaldalix.plugin.debug".equals(pkgName) || "jaldalix.plugin.debug.androidx".equals(pkgName)) {
                                pkgName?.let { pluginPackages.add(pkgName) }
                            }
                        }
                        6 -> {
                            ALogger.i(TAG, "Zeus install success:" + pkgName + " time = " + (System.currentTimeMillis() - startTimeMillis))
                            // An install success loads the plugin straight away and reports the
                            // highest installed version with isLoaded false, which leads to
                            // postPluginUnloaded.
                            Zeus.loadPlugin(pkgName)
                            pkgName?.let { checkAndUpdatePlugin(checkChannelLoaded, pkgName, Zeus.getMaxInstallVer(pkgName), false) }
                        }
                        7 -> {
                            ALogger.i(TAG, "Zeus install failed:" + pkgName + " time = " + (System.currentTimeMillis() - startTimeMillis))
                        }
                        8 -> {
                            ALogger.i(TAG, "Zeus load start:" + pkgName + " time = " + (System.currentTimeMillis() - startTimeMillis))

                        }
                        9 -> {
                            ALogger.i(TAG, "Zeus load success:" + pkgName + " time = " + (System.currentTimeMillis() - startTimeMillis))
                            // The prepare callback runs once, from the load-success event that
                            // completes the set. With an empty package list, the first load success
                            // already counts as complete.
                            if (!prepared && isAllPluginsLoaded()) {
                                prepared = true
                                Log.e("TAG", "Zeus prepare Success!")
                                reportPluginVersions(onPrepared)
                            }
                            // A load success reports the loaded plugin's own version with isLoaded
                            // true, which leads to postPluginLoaded.
                            pkgName?.let { checkAndUpdatePlugin(checkChannelLoaded, pkgName, Zeus.getPlugin(pkgName).getVersion(), true) }
                        }
                        10 -> {
                            ALogger.i(TAG, "Zeus load failed:" + pkgName + " time = " + (System.currentTimeMillis() - startTimeMillis))
                        }
                    }
                }
            }
            // The listener is registered before init and the fetch calls, so any events they
            // trigger reach it.
            Zeus.registerPluginStateListener(pluginZeusCallback)
            // Without privacy consent, Zeus starts with false and CommonCoreData is flagged so
            // that onPrivacyAgreed can finish the work later.
            if (CommonCoreData.getInstance().isPrivacyAgreed) {
                Zeus.init(application, true)
            } else {
                CommonCoreData.getInstance().setNeedInitOnPrivacyAgreed(true)
                Zeus.init(application, false)
            }
            // Each listed package is fetched first, and then anything already downloaded is
            // installed.
            pluginPackages.forEach {
                Zeus.fetchPlugin(it)
            }
            Zeus.installFromDownloadDir()
            // If some plugins are still unloaded after the calls above, the first of the two named
            // packages that Zeus knows is loaded first. Then every listed package that is
            // installed but not loaded is loaded directly, without waiting for its events.
            if (!isAllPluginsLoaded()) {
                val plugin = Zeus.getPlugin("jaldalix.plugin.debug") ?: Zeus.getPlugin("jaldalix.plugin.debug.androidx")
                plugin?.let {
                    Zeus.loadPlugin(it.mPkgName)
                }
                pluginPackages.forEach {
                    if (isPluginInstalled(it)) {
                        if (!Zeus.getPlugin(it).isLoaded) {
                            ALogger.i(TAG, "load plugin directly $it time = " + (System.currentTimeMillis() - startTimeMillis))
                            Zeus.loadPlugin(it)
                        }
                    }
                }
            }
        } else {
            reportPluginVersions(onPrepared)
        }
    }

    private fun isPluginInstalled(packageName: String): Boolean {
        // A package counts as installed only when its installed version is not -1 and Zeus also
        // reports it installed.
        return !(Zeus.getInstalledPluginVersion(packageName) == -1 || !Zeus.isPluginInstalled(packageName))
    }

    /**
     * An empty list counts as fully loaded; otherwise every listed package must report isLoaded.
     */
    private fun isAllPluginsLoaded(): Boolean {
        if (pluginPackages.isEmpty()) {
            return true
        }
        return pluginPackages.all {
            Zeus.getPlugin(it).isLoaded
        }
    }

    /**
     * The map holds only packages that have an installed version other than -1 and report
     * isInstalled. It is stored even when empty, and onPrepared runs in both modes.
     */
    private fun reportPluginVersions(onPrepared: () -> Unit) {
        if (CommonCoreData.getInstance().isPluginSdk) {
            val packageVersionMap = hashMapOf<String, Int>()
            if (!pluginPackages.isEmpty()) {
                pluginPackages.forEach {
                    val plugin = Zeus.getPlugin(it)
                    if (Zeus.getInstalledPluginVersion(it) != -1) {
                        if (plugin.isInstalled) {
                            packageVersionMap[it] = plugin.version
                        }
                    }
                }
            }
            CommonCoreData.getInstance().setPluginVersion(packageVersionMap)
        }
        onPrepared()
    }

    // Collects plugin package names from the "plugins*.json" files in the assets root
    private fun loadPluginList(context: Context) {
        // Once the list holds entries, later calls keep it and do not read the assets again.
        if (pluginPackages.isNotEmpty()) {
            return
        }
        // Only asset-root names such as "plugins.json" or "plugins_extra.json" match. Each file
        // must be a JSON array; entries that are not objects are skipped, and an object without
        // "packageName" throws out of initialize.
        val assetList = context.assets.list("") ?: arrayOf()
        for (assetName in assetList) {
            if (assetName.startsWith("plugins") && assetName.endsWith(".json")) {
                val text = readAssetText(context, assetName)
                if (!text.isNullOrEmpty()) {
                    val jsonArray = JSONArray(text)
                    for (i in 0 until jsonArray.length()) {
                        jsonArray.optJSONObject(i)?.let {
                            pluginPackages.add(it.getString("packageName"))
                        }
                    }
                }
            }
        }
    }

    /**
     * The whole asset is read into memory and decoded with the platform default charset. Any
     * exception gives null, which loadPluginList treats as an empty file.
     */
    private fun readAssetText(context: Context, assetPath: String): String? {
        try {
            val inputStream = context.assets.open(assetPath)
            val bos = ByteArrayOutputStream()
            copyStream(inputStream, bos)
            return bos.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Copies in 4096-byte chunks; a null stream makes it a no-op. Both streams are closed in the
     * finally block, even when a read or write fails, so the caller's streams are closed too.
     */
    @Throws(IOException::class)
    private fun copyStream(input: InputStream?, output: OutputStream?) {
        if (null == input || null == output) {
            return
        }
        val bis = BufferedInputStream(input)
        val bos = BufferedOutputStream(output)
        try {
            val buffer = ByteArray(4096)
            var len: Int
            while (bis.read(buffer).also { len = it } != -1) {
                bos.write(buffer, 0, len)
            }
            bos.flush()
        } finally {
            bis.close()
            bos.close()
        }
    }

    // Retries every 3 seconds until the channel reports it is loaded
    private fun checkAndUpdatePlugin(checkChannelLoaded: () -> Boolean, packageName: String, version: Int, isLoaded: Boolean, tryCount: Int = 0) {
        // tryCount is only logged; no retry limit exists, so a channel that never loads keeps
        // rescheduling every 3000 ms.
        ALogger.i(TAG, "packageName is $packageName, tryCount is $tryCount")

        // Outside plugin mode, no notice is posted and no retry is scheduled.
        if (CommonCoreData.getInstance().isPluginSdk) {
            if (!checkChannelLoaded()) {
                mainHandler.postDelayed(object : Runnable {
                    override fun run() {
                        checkAndUpdatePlugin(checkChannelLoaded, packageName, version, isLoaded, tryCount + 1)
                    }
                }, 3000)
            } else if (isLoaded) {
                UpdateNoticeManager.instance.postPluginLoaded(packageName, version)
            } else {
                UpdateNoticeManager.instance.postPluginUnloaded(packageName, version)
            }
        }
    }

    /**
     * Completes the Zeus start that initialize deferred when privacy consent was missing.
     */
    fun onPrivacyAgreed() {
        Zeus.onPrivacyAgreed()
    }

}
