// Stand-in for the Zeus plugin framework. No plug-in is installed on this device and nothing is
// downloaded: fetching or loading a package reports failure to the state listeners, and every
// query answers "not installed".
package com.volcengine.zeus;

import android.app.Application;

import com.volcengine.zeus.plugin.Plugin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Zeus {
    private static final int DOWNLOAD_FAILED = 4;
    private static final int LOAD_FAILED = 10;

    private static final List<ZeusPluginStateListener> sListeners = new CopyOnWriteArrayList<>();
    private static volatile boolean sInit;

    public static void init(Application application, boolean privacyAgreed) {
        sInit = true;
    }

    public static boolean hasInit() {
        return sInit;
    }

    public static void onPrivacyAgreed() {
    }

    public static void registerPluginStateListener(ZeusPluginStateListener listener) {
        sListeners.add(listener);
    }

    public static void fetchPlugin(String pkgName) {
        notifyState(pkgName, DOWNLOAD_FAILED);
    }

    public static void installFromDownloadDir() {
    }

    public static void loadPlugin(String pkgName) {
        notifyState(pkgName, LOAD_FAILED);
    }

    /**
     * @return null: no plugin is known
     */
    public static Plugin getPlugin(String pkgName) {
        return null;
    }

    public static int getMaxInstallVer(String pkgName) {
        return -1;
    }

    public static int getInstalledPluginVersion(String pkgName) {
        return -1;
    }

    public static boolean isPluginInstalled(String pkgName) {
        return false;
    }

    private static void notifyState(String pkgName, int code) {
        for (ZeusPluginStateListener listener : sListeners) {
            listener.onPluginStateChange(pkgName, code);
        }
    }
}
