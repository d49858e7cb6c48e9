package com.android.router.service;

import android.app.Application;

/**
 * A module that sets itself up when the main process starts. Implementations are found with
 * java.util.ServiceLoader (META-INF/services) and get the Application.
 */
public interface IServiceLoader {
    void init(Application application);
}
