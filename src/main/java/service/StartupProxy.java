package service;

/**
 * Start-up work that a module hands to the launcher through registry.ServiceRegistry under
 * "startup"; the launcher runs start() once at the beginning of its onCreate.
 */
public interface StartupProxy {
    void start();
}
