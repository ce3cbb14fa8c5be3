/*
 * Base of the plugs that PlugManager builds through a public no-arg constructor; init runs once
 * per instance and start runs on every use. Every hook defaults to a log line or to nothing, so a
 * plug overrides only what it needs and calls super.start to keep the log.
 */
package com.pritatix.sdk.plug.base;

import android.app.Activity;
import android.content.Context;

import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;

/**
 * A plug-in tool: PlugManager makes it once by name, calls init, then start for each use.
 */
public abstract class ToolPlug {
    public void init(Context ctx) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "init plug " + getClass().getSimpleName());
    }

    public void start(Context ctx, Callable<Object> callback, String param) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "start plug " + getClass().getSimpleName() + ": " + param);
    }

    /** A new account was registered (the register page's JSON). */
    public void register(String json) {
    }

    /**
     * Forwarded to every plug made so far, so an override must check requestCode itself.
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }
}
