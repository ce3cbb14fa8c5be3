/*
 * Waits for a report on every plugin listed in the update config, and queues the update notice
 * once all have reported and at least one failed to load. postPluginLoaded and postPluginUnloaded
 * may be called from any thread. Both post to the main looper, so the list and the failure flag
 * are only read and changed on the main thread. Each report removes the entries that match its
 * package name and version code.
 */
package com.bytedance.ttgame.tob.common.host.main.plugin.update

import android.os.Handler
import android.os.Looper
import com.bytedance.common.utility.Logger
import com.bytedance.ttgame.tob.common.host.framework.popup.PopupManager
import jaldalix.common.host.UpdateConfig
import jaldalix.common.host.UpdatePluginInfo

class UpdateNoticeManager private constructor() {
    private val updatePluginList: ArrayList<UpdatePluginInfo>?
    private var hasFailedLoad = false
    private var mainHandler: Handler

    companion object {
        private const val TAG = "UpdateNoticeManager"
        val instance: UpdateNoticeManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            UpdateNoticeManager()
        }
    }

    init {
        val config: UpdateConfig? = UpdateConfig.getInstance()
        updatePluginList = config?.updatePlugins
        mainHandler = Handler(Looper.getMainLooper())
    }

    private fun onPluginLoaded(packageName: String?, versionCode: Int, isLoaded: Boolean) {
        Logger.d(TAG, "plugin version code is $versionCode")
        Logger.d(TAG, "package name is $packageName")
        Logger.d(TAG, "loaded type is $isLoaded")
        if (updatePluginList == null) {
            Logger.d(TAG, "updatePluginList is null")
        }
        updatePluginList?.let { pluginList ->
            val iterator = pluginList.iterator()
            while (iterator.hasNext()) {
                val plugin = iterator.next()
                // A report that matches no entry, or that arrives after the list is already empty,
                // changes nothing.
                if (plugin.packageName == packageName && plugin.versionCode == versionCode) {
                    if (!isLoaded) {
                        hasFailedLoad = true
                    }
                    iterator.remove()
                    // For example, with plugins A and B, a failed report for A and then a loaded
                    // report for B empties the list while the flag is set, so the notice is
                    // queued. If every plugin loads, it never shows.
                    if (hasFailedLoad && pluginList.isEmpty()) {
                        showUpdateNotice()
                    }
                }
            }
        }
    }

    private fun showUpdateNotice() {
        PopupManager.addPopupWindow(99, UpdateNoticePopup())
    }

    fun postPluginLoaded(packageName: String?, versionCode: Int) {
        mainHandler.post {
            onPluginLoaded(packageName, versionCode, true)
        }
    }

    fun postPluginUnloaded(packageName: String?, versionCode: Int) {
        mainHandler.post {
            onPluginLoaded(packageName, versionCode, false)
        }
    }
}
