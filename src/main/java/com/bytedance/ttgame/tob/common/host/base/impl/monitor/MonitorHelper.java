package com.bytedance.ttgame.tob.common.host.base.impl.monitor;

import android.app.Application;

/**
 * Monitoring needs no setup when init starts: GBCommonSDK binds MonitorService with the other
 * services, since monitor events are sent before init.
 */
public class MonitorHelper {
    public static void init(Application application) {
    }
}
