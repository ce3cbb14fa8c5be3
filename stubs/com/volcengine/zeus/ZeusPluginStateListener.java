// Stand-in for the Zeus plugin framework: plugin state events (codes 0-10).
package com.volcengine.zeus;

public abstract class ZeusPluginStateListener {
    public abstract void onPluginStateChange(String pkgName, int statusCode, Object... args);
}
