/*
 * Stand-in for the analytic engine's API, written from its callers in the geospatial module.
 */
package com.qualara.utilities.services;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The engine's registry of services, one instance for each service class.
 */
public class ServiceRegistrar {
    private static final ServiceRegistrar INSTANCE = new ServiceRegistrar();

    private final Map<Class<?>, Object> services = new HashMap<>();
    private final Map<Class<?>, List<ServiceListener>> waiting = new HashMap<>();

    public static ServiceRegistrar get() {
        return INSTANCE;
    }

    /**
     * Registers a service and tells the listeners that wait for it.
     */
    public void registerService(Class<?> serviceClass, Object service) {
        services.put(serviceClass, service);
        List<ServiceListener> listeners = waiting.remove(serviceClass);
        if (listeners != null) {
            listeners.forEach(ServiceListener::available);
        }
    }

    public <T> T getService(Class<T> serviceClass) {
        T service = getServiceOrNull(serviceClass);
        if (service == null) {
            throw new IllegalStateException("No service registered for " + serviceClass.getName());
        }
        return service;
    }

    public <T> T getServiceOrNull(Class<T> serviceClass) {
        return serviceClass.cast(services.get(serviceClass));
    }

    public void removeService(Class<?> serviceClass) {
        services.remove(serviceClass);
    }

    /**
     * Calls the listener at once when the service is there, else once it is registered.
     */
    public void onService(Class<?> serviceClass, ServiceListener listener) {
        if (services.containsKey(serviceClass)) {
            listener.available();
        } else {
            waiting.computeIfAbsent(serviceClass, key -> new ArrayList<>()).add(listener);
        }
    }

    public interface ServiceListener {

        void available();
    }
}
