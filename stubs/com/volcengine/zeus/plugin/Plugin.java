// Stand-in for the Zeus plugin framework: one plugin package and its class loader.
package com.volcengine.zeus.plugin;

public class Plugin {
    public String mPkgName;
    public ClassLoader mClassLoader;
    private int version = -1;
    private boolean installed;
    private boolean loaded;

    public int getVersion() {
        return version;
    }

    public boolean isInstalled() {
        return installed;
    }

    public boolean isLoaded() {
        return loaded;
    }
}
