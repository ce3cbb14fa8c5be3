/*
 * Two maps drive lookups. sImplNames maps an interface name to an implementation name and is
 * filled by registerService. sInstances maps an interface name to the created object and is filled
 * lazily by getService through the implementation's no-argument constructor. All three methods
 * lock on the class, so each interface gets at most one instance even across threads. A failed
 * creation is not cached, so it is tried again on every request.
 */
package com.bytedance.ttgame.tob.framework.service.common;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Registry of the SDK's services: an interface is bound to the class name of its implementation,
 * which is created on first request and kept. Binding by name lets an optional module that is not
 * packaged simply be absent.
 */
public class ServiceManager {
    /**
     * LinkedHashMap keeps the order of first registration, which getServices follows. Putting an
     * existing key again replaces the name but keeps its place.
     */
    private static final Map<String, String> sImplNames = new LinkedHashMap<>();
    private static final Map<String, Object> sInstances = new LinkedHashMap<>();

    /**
     * Binds by names, so neither the interface nor the implementation has to be packaged.
     */
    public static synchronized void registerService(String apiClassName, String implClassName) {
        sImplNames.put(apiClassName, implClassName);
    }

    /**
     * @return the implementation, or null when none is registered or it cannot be created
     */
    @SuppressWarnings("unchecked")
    public static synchronized <T> T getService(Class<T> api) {
        // A cached instance wins over the registry, so registering another implementation after
        // the first successful get does not change what this interface returns.
        Object instance = sInstances.get(api.getName());
        if (instance != null) {
            return (T) instance;
        }
        String implName = sImplNames.get(api.getName());
        if (implName == null) {
            return null;
        }
        try {
            // Catching Throwable also covers a class that is not packaged, a missing no-argument
            // constructor and a failing static initializer; each of these gives null.
            instance = Class.forName(implName).getDeclaredConstructor().newInstance();
        } catch (Throwable t) {
            return null;
        }
        sInstances.put(api.getName(), instance);
        return (T) instance;
    }

    /**
     * Every registered implementation that loads and is of the given type.
     */
    public static synchronized <T> List<T> getServices(Class<T> type) {
        List<T> result = new ArrayList<>();
        // The loop runs over a copy of the keys. A constructor run by getService may register
        // services on this same thread, since the lock is reentrant, and that must not disturb the
        // loop. Names added that way are not visited in this pass.
        for (String apiName : new ArrayList<>(sImplNames.keySet())) {
            Object service;
            try {
                // ClassNotFoundException here means the interface class itself is absent, and the
                // entry is skipped. A null from getService fails isInstance, so it is skipped too.
                service = getService(Class.forName(apiName));
            } catch (ClassNotFoundException e) {
                continue;
            }
            if (type.isInstance(service) && !result.contains(service)) {
                result.add(type.cast(service));
            }
        }
        return result;
    }
}
