package registry;

import android.util.Log;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide table of optional services by name (for example "startup" or
 * "gesture_password_service"). A module registers its implementation; callers look it up and must
 * handle null, which means no module provides that service.
 */
public class ServiceRegistry {
    private static final String TAG = "ServiceRegistry";
    private static final ServiceRegistry INSTANCE = new ServiceRegistry();

    private final ConcurrentHashMap<String, Object> services = new ConcurrentHashMap<>();

    private ServiceRegistry() {
    }

    public static ServiceRegistry getInstance() {
        return INSTANCE;
    }

    /** Registers (or replaces) the service under name; a null service removes the entry. */
    public void register(String name, Object service) {
        if (service == null) {
            services.remove(name);
        } else {
            services.put(name, service);
        }
    }

    public void unregister(String name) {
        services.remove(name);
    }

    /** The service registered under name, or null when none is or it is not of the given type. */
    public <T> T getService(String name, Class<T> type) {
        Object service = name == null ? null : services.get(name);
        if (service == null) {
            return null;
        }
        if (!type.isInstance(service)) {
            Log.e(TAG, "getService: " + name + " is " + service.getClass().getName() + ", not " + type.getName());
            return null;
        }
        return type.cast(service);
    }
}
