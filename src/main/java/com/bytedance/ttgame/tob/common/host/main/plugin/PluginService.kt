/*
 * Resolves classes by name for the host, trying the app's default class loader and, in plugin
 * mode, the class loaders of Zeus plugins. The package list it searches comes from
 * ZeusInitializer, so plugin lookups only find packages registered there.
 */
package com.bytedance.ttgame.tob.common.host.main.plugin

import android.util.Log
import com.bytedance.ttgame.tob.common.host.base.api.core.IPluginService
import com.bytedance.ttgame.tob.common.host.base.impl.core.CommonCoreData
import com.volcengine.zeus.Zeus

class PluginService : IPluginService {

    companion object {
        private const val TAG = "PluginService"
    }

    override fun getPluginsPackage(): List<String> {
        return ZeusInitializer.getPluginsPackage()
    }

    /**
     * When plugin mode is off or Zeus is not initialized, packageName is ignored and Class.forName
     * is used. An unknown package gives a null loader, which also falls back to Class.forName.
     */
    override fun loadClass(className: String, packageName: String): Class<*>? {
        return if (isPluginSdk() && Zeus.hasInit()) {
            loadClass(Zeus.getPlugin(packageName)?.mClassLoader, className)
        } else {
            loadClass(null, className)
        }
    }

    /**
     * The default loader is tried first, then each plugin package in list order, and the first hit
     * wins.
     */
    override fun loadClass(className: String): Class<*>? {
        var ret = loadClass(null, className)
        if (ret != null) {
            return ret
        }

        // Fall back to searching every known plugin's class loader
        for (packageName in getPluginsPackage()) {
            ret = loadClass(className, packageName)
            if (ret != null) {
                return ret
            }
        }

        return null
    }

    override fun isPluginSdk(): Boolean {
        return CommonCoreData.getInstance().isPluginSdk
    }

    /**
     * Catching Throwable turns missing classes and linkage errors alike into null, logged at info
     * level.
     */
    private fun loadClass(loader: ClassLoader?, name: String): Class<*>? {
        return try {
            if (loader == null) {
                Class.forName(name)
            } else {
                loader.loadClass(name)
            }
        } catch (e: Throwable) {
            Log.i(TAG, "Failed to load class[$name] from loader[$loader]", e)
            null
        }
    }
}
