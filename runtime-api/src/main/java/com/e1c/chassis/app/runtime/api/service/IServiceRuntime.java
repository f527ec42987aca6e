package com.e1c.chassis.app.runtime.api.service;

import com.e1c.chassis.app.runtime.api.ShutdownRequest;

/**
 * The chassis runtime as the service sees it.
 */
public interface IServiceRuntime {

    /**
     * Declares that the application is going to shut down.
     *
     * @param request the shutdown request
     * @return {@code true} when this is the first declaration, {@code false} when a shutdown is already in progress
     */
    boolean declareShutdownIntent(ShutdownRequest request);
}
