package com.e1c.chassis.app.runtime.internal;

import com.e1c.chassis.app.runtime.api.ShutdownRequest;
import com.e1c.chassis.app.runtime.api.service.IServiceRuntime;
import com.e1c.chassis.app.runtime.api.service.IServiceRuntimeAcceptor;
import com.e1c.chassis.app.service.shutdown.IShutdownService;

import java.util.ServiceLoader;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the chassis runtime: the one caller that the service's {@link IShutdownService} accepts.
 */
public final class Runtime implements IServiceRuntime {
    private static final Logger LOGGER = LoggerFactory.getLogger(Runtime.class);

    private final AtomicBoolean shutdownDeclared = new AtomicBoolean(false);

    /**
     * Creates the runtime and hands it to every {@link IServiceRuntimeAcceptor} service.
     */
    public Runtime() {
        ServiceLoader.load(IServiceRuntimeAcceptor.class).forEach(acceptor -> acceptor.accept(this));
    }

    @Override
    public boolean declareShutdownIntent(ShutdownRequest request) {
        LOGGER.info("Shutdown intent declared (fast: {}). Source: {}; Reason: {}",
            request.isFast(), request.getFullName(), request.getCause());
        return shutdownDeclared.compareAndSet(false, true);
    }

    /**
     * Requests a shutdown of unknown reason.
     */
    public void requestShutdown() {
        declareShutdownIntent(ShutdownRequest.ofUnknownReason());
        shutdownService().requestShutdown();
    }

    /**
     * @param request the shutdown request
     */
    public void requestShutdown(ShutdownRequest request) {
        declareShutdownIntent(request);
        shutdownService().requestShutdown(request);
    }

    private static IShutdownService shutdownService() {
        return ServiceLoader.load(IShutdownService.class).findFirst().orElseThrow();
    }
}
