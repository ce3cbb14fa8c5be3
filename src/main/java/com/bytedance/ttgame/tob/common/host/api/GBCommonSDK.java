/*
 * Wires the SDK into the host app in three stages. The static block registers every service pair
 * with ServiceManager when the class loads. onCreate sets up the application-wide managers and
 * starts plugin preparation. init runs the game-side initialization through SdkInitHelper. The
 * plugin initializer's completion marks the state PREPARED and dispatches the prepare lifecycle,
 * so services get application-create before prepare.
 */
package com.bytedance.ttgame.tob.common.host.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.bytedance.ttgame.tob.common.host.api.callback.InitCallback;
import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService;
import com.bytedance.ttgame.tob.common.host.base.api.service.AbsLifecycleService;
import com.bytedance.ttgame.tob.common.host.base.api.service.OptionalServiceManager;
import com.bytedance.ttgame.tob.common.host.base.impl.core.CommonCoreData;
import com.bytedance.ttgame.tob.common.host.framework.lifecycle.AppLifecycleManager;
import com.bytedance.ttgame.tob.common.host.framework.util.AppContextHolder;
import com.bytedance.ttgame.tob.common.host.main.HostChannel;
import com.bytedance.ttgame.tob.common.host.main.SdkInitHelper;
import com.bytedance.ttgame.tob.common.host.main.StateManager;
import com.bytedance.ttgame.tob.common.host.main.debug.DebugModeManager;
import com.bytedance.ttgame.tob.common.host.main.plugin.ZeusInitializer;
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager;

import jaldalix.common.host.SdkLogHandler;
import kotlin.Unit;

/**
 * The game SDK's entry: the host calls attachBaseContext and onCreate from its Application, then
 * init from its game activity; services are asked for through getService.
 */
public class GBCommonSDK {

    /** Interface and implementation class names of the SDK's services. */
    private static final String[][] SERVICES = {
            {"com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService",
                    "com.bytedance.ttgame.tob.common.host.base.impl.core.CoreDataService"},
            {"com.bytedance.ttgame.tob.common.host.base.api.applog.IAppLogService",
                    "com.bytedance.ttgame.tob.common.host.base.impl.applog.AppLogService"},
            {"com.bytedance.ttgame.tob.common.host.base.api.core.IPluginService",
                    "com.bytedance.ttgame.tob.common.host.main.plugin.PluginService"},
            {"com.bytedance.ttgame.tob.common.host.base.api.core.IPluginContext",
                    "com.bytedance.ttgame.tob.common.host.base.impl.core.PluginContext"},
            {"com.bytedance.ttgame.tob.common.host.base.api.monitor.IMonitorService",
                    "com.bytedance.ttgame.tob.common.host.base.impl.monitor.MonitorService"},
            {"com.bytedance.ttgame.tob.common.host.framework.network.IRetrofitService",
                    "com.bytedance.ttgame.tob.common.host.framework.network.RetrofitService"},
            // Optional modules: a module that is not packaged is simply absent.
            {"com.bytedance.ttgame.tob.optional.applog.api.IAppLogInitService",
                    "com.bytedance.ttgame.tob.optional.applog.impl.AppLogInitService"},
            {"com.bytedance.ttgame.tob.optional.screenrecord.api.IScreenRecordService",
                    "com.bytedance.ttgame.tob.optional.screenrecord.impl.ScreenRecordService"},
            {"com.bytedance.ttgame.tob.optional.player.api.IPlayerService",
                    "com.bytedance.ttgame.tob.optional.player.impl.adapter.PlayerService"},
            {"com.bytedance.ttgame.tob.optional.share.api.IShareService", "com.bytedance.ttgame.tob.optional.share.impl.ShareService"},
            {"com.bytedance.ttgame.tob.optional.aweme.api.IAwemeService",
                    "com.bytedance.ttgame.tob.optional.aweme.impl.AwemeService"},
    };

    static {
        // Registration runs once, when the class is initialized, so it is finished before any of
        // the static methods below runs.
        for (String[] service : SERVICES) {
            ServiceManager.registerService(service[0], service[1]);
        }
    }

    public static void attachBaseContext(Context base) {
        // Only the base context is stored here; onCreate later replaces it with the Application.
        AppContextHolder.set(base);
    }

    /**
     * Reads config.json, sets up the logs by its debug mode, dispatches "application_create", then
     * prepares the plugins; in the non-plugin host that finishes at once and the SDK is PREPARED.
     */
    public static void onCreate(final Application application) {
        AppContextHolder.set(application);
        AppLifecycleManager.getInstance().init(application);
        CommonCoreData.getInstance().init(application);
        SdkLogHandler.init(application);
        // The channel getter ignores its argument and always returns HostChannel.
        SdkInitHelper.INSTANCE.setChannelGetter(method -> HostChannel.INSTANCE);
        // Optional services get the application-create event here, before plugin preparation
        // begins.
        OptionalServiceManager.dispatchLifecycle(application, AbsLifecycleService.LIFECYCLE_APPLICATION_CREATE);
        // The first lambda always answers true. The second runs when preparation ends and must
        // return Unit.INSTANCE because it is a Kotlin function type called from Java.
        ZeusInitializer.INSTANCE.initialize(application, () -> true, () -> {
            // The state becomes PREPARED before the prepare lifecycle is dispatched, so services
            // reacting to that event already find it set.
            StateManager.INSTANCE.setState(StateManager.InitState.PREPARED);
            OptionalServiceManager.dispatchLifecycle(application, AbsLifecycleService.LIFECYCLE_PREPARE);
            return Unit.INSTANCE;
        });
    }

    /**
     * In debug mode the first init shows the debug-mode reminder and logs the SDK's requests.
     */
    public static void init(Activity activity, InitCallback callback) {
        // isDialogShown is checked first, so getService is not called once the reminder has been
        // shown.
        if (!DebugModeManager.Companion.isDialogShown() && getService(ICoreDataService.class).isDebugMode()) {
            DebugModeManager.Companion.getInstance().prepare(activity);
            DebugModeManager.Companion.getInstance().registerInterceptor();
        }
        // SdkInitHelper.init runs on every call, whether or not debug mode is on, and receives the
        // callback unchanged.
        SdkInitHelper.INSTANCE.init(activity, callback);
    }

    /**
     * @return the service bound to the interface, null when there is none
     */
    public static <T> T getService(Class<T> clazz) {
        // The lookup is left entirely to ServiceManager and keyed by the requested class.
        return ServiceManager.getService(clazz);
    }
}
