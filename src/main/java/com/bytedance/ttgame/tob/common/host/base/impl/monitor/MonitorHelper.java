/*
 * Single entry point for crash monitoring: init passes the Application to the CrashMonitor
 * singleton, which does the rest.
 */
package com.bytedance.ttgame.tob.common.host.base.impl.monitor;

import android.app.Application;

import jaldalix.common.host.CrashMonitor;

/**
 * Starts crash monitoring once init knows the device id. Monitor events need no setup:
 * GBCommonSDK binds MonitorService with the other services, since they are sent before init.
 */
public class MonitorHelper {
    public static void init(Application application) {
        CrashMonitor.INSTANCE.init(application);
    }
}
