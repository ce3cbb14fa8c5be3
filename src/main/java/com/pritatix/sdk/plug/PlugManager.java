/*
 * Finds plug classes by name with reflection and keeps one instance of each. isPlugSupport only
 * checks for the class. getToolPlug makes, initialises and caches the plug on first use under a
 * lock, and reset empties the cache. register and onRequestPermissionsResult forward to every plug
 * made so far, so a plug that was never requested gets neither.
 */
package com.pritatix.sdk.plug;

import android.app.Activity;

import com.pritatix.sdk.plug.base.ToolPlug;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plugs by name: a plug is supported when this program ships its class, a ToolPlug named
 * com.pritatix.sdk.plug.&lt;name&gt;. Each is made and initialised once.
 */
public class PlugManager {
    private static final PlugManager INSTANCE = new PlugManager();
    /**
     * Guarded by this object's lock through the synchronized methods; forwarding reads it only
     * through loaded().
     */
    private final Map<String, ToolPlug> mPlugs = new HashMap<>();

    public static PlugManager getInstance() {
        return INSTANCE;
    }

    public boolean isPlugSupport(String name) {
        return plugClass(name) != null;
    }

    /** Null when the plug is not supported. */
    public synchronized ToolPlug getToolPlug(String name, Activity activity) {
        ToolPlug plug = mPlugs.get(name);
        if (plug == null) {
            Class<?> clazz = plugClass(name);
            if (clazz == null) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "plug not supported: " + name);
                return null;
            }
            try {
                // Needs an accessible no-arg constructor. On failure it returns null and caches
                // nothing, so the next call tries again.
                plug = (ToolPlug) clazz.newInstance();
            } catch (Exception e) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "cannot make plug " + name, e);
                return null;
            }
            // init gets the activity of the first request only; later requests with another
            // activity reuse this plug until reset.
            plug.init(activity);
            mPlugs.put(name, plug);
        }
        return plug;
    }

    /** Drops the plugs made for an earlier activity. */
    public synchronized void reset() {
        mPlugs.clear();
    }

    public void register(String json) {
        // Iterates over a copy, so a plug can call getToolPlug during forwarding without changing
        // the map while it is being iterated.
        for (ToolPlug plug : loaded()) {
            plug.register(json);
        }
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        for (ToolPlug plug : loaded()) {
            plug.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        }
    }

    private synchronized List<ToolPlug> loaded() {
        return new ArrayList<>(mPlugs.values());
    }

    private Class<?> plugClass(String name) {
        // Null or empty names are unsupported, with no lookup.
        if (name == null || name.isEmpty()) {
            return null;
        }
        try {
            // The name is a simple class name in this package, so Privacy resolves to
            // com.pritatix.sdk.plug.Privacy; a name with another package or different letter case
            // finds nothing.
            Class<?> clazz = Class.forName(PlugManager.class.getPackage().getName() + "." + name);
            // A class that exists but is not a ToolPlug, such as PlugManager itself, counts as
            // unsupported.
            return ToolPlug.class.isAssignableFrom(clazz) ? clazz : null;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
