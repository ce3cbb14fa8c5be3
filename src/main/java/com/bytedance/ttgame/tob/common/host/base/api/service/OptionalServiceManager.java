/*
 * Static front over ServiceManager for services that an optional module may or may not provide. A
 * caller passes a ServiceTarget naming the class and is told through a callback or runnable.
 * Absence and lookup failures are turned into callback calls rather than returned nulls.
 * dispatchLifecycle fans one lifecycle name out to the registered optional services.
 */
package com.bytedance.ttgame.tob.common.host.base.api.service;

import android.content.Context;

import com.bytedance.ttgame.tob.framework.service.annotation.ILifecycleService;
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager;

import java.util.List;

/**
 * Hands out the optional modules' services, which may be absent: a caller names the service by a
 * target and gets it through a callback, or learns that it is missing.
 */
public class OptionalServiceManager {

    /**
     * Supplies the class to look up. get is called again to build the failure message.
     */
    public interface ServiceTarget<T> {
        Class<T> get();
    }

    public interface ServiceCallback {
        void onSuccess(Object service);

        void onFailed(Throwable t);
    }

    public interface ServiceRunnable<T> {
        void run(T service);
    }

    public static <T> boolean hasService(ServiceTarget<T> target) {
        // Unlike the callback form of getService, an exception from the lookup propagates here.
        return ServiceManager.getService(target.get()) != null;
    }

    /**
     * The callback gets exactly one call: onFailed with the thrown error, onFailed with a
     * ClassNotFoundException when the lookup returns null, or otherwise onSuccess.
     */
    public static <T> void getService(ServiceTarget<T> target, ServiceCallback callback) {
        T service;
        try {
            service = ServiceManager.getService(target.get());
        } catch (Throwable t) {
            callback.onFailed(t);
            return;
        }
        if (service == null) {
            callback.onFailed(new ClassNotFoundException("No service for " + target.get().getName()));
        } else {
            callback.onSuccess(service);
        }
    }

    /**
     * Runs the runnable only when the service is present.
     */
    public static <T> void getService(ServiceTarget<T> target, ServiceRunnable<T> runnable) {
        // A null service does nothing at all, while an exception from the lookup propagates to the
        // caller.
        T service = ServiceManager.getService(target.get());
        if (service != null) {
            runnable.run(service);
        }
    }

    public static List<IOptionalService> getOptionalServices() {
        return ServiceManager.getServices(IOptionalService.class);
    }

    /**
     * Hands a lifecycle event ("application_create", "prepare", "init") to every optional service.
     */
    public static void dispatchLifecycle(Context context, String lifecycle) {
        // Only services that also implement ILifecycleService receive the event. Others are passed
        // over without notice.
        for (IOptionalService service : getOptionalServices()) {
            if (service instanceof ILifecycleService) {
                ((ILifecycleService) service).onLifecycle(context, lifecycle);
            }
        }
    }
}
