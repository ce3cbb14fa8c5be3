package com.bytedance.ttgame.tob.common.host.base.impl.monitor;

import android.app.Application;

import com.bytedance.ttgame.tob.common.host.base.api.monitor.IMonitorService;
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager;

/**
 * Binds the monitor service when init starts, unless one is bound already.
 */
public class MonitorHelper {
    public static void init(Application application) {
        if (ServiceManager.getService(IMonitorService.class) == null) {
            ServiceManager.registerService(IMonitorService.class.getName(), MonitorService.class.getName());
        }
    }
}
