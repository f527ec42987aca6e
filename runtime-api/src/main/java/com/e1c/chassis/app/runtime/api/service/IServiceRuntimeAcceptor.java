package com.e1c.chassis.app.runtime.api.service;

/**
 * Accepts the chassis runtime, found as a service.
 */
public interface IServiceRuntimeAcceptor {

    /**
     * @param serviceRuntime the chassis runtime
     */
    void accept(IServiceRuntime serviceRuntime);
}
