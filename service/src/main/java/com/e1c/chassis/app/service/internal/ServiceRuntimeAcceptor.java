/*
 * Holds the service runtime handed over through accept and gives it to Service through
 * getNowAndAlways. INITIAL_VALUE is a sentinel marking that the runtime has not yet been read. The
 * first read swaps the sentinel for whatever accept stored, so a read made before any accept fixes
 * the result as null for good, and a runtime accepted after that is ignored.
 */
package com.e1c.chassis.app.service.internal;

import com.e1c.annotations.Nullable;
import com.e1c.chassis.app.runtime.api.ShutdownRequest;
import com.e1c.chassis.app.runtime.api.service.IServiceRuntime;
import com.e1c.chassis.app.runtime.api.service.IServiceRuntimeAcceptor;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Implementation of {@link IServiceRuntimeAcceptor} which contains a {@link IServiceRuntime} instance.
 */
@SuppressWarnings("unused")
public class ServiceRuntimeAcceptor implements IServiceRuntimeAcceptor {
    private static final IServiceRuntime INITIAL_VALUE = new InitialServiceRuntime();

    private static final AtomicReference<IServiceRuntime> USED_SERVICE_RUNTIME_REF =
        new AtomicReference<>(INITIAL_VALUE);

    /**
     * Should be set from {@link ServiceRuntimeAcceptor#accept(IServiceRuntime)}.
     */
    private static IServiceRuntime acceptedServiceRuntime;

    /**
     * @return the service runtime accepted before the first call; later calls return the same value
     */
    @Nullable
    static IServiceRuntime getNowAndAlways() {
        // compareAndSet succeeds only on the first call; for example, accept(r1), read,
        // accept(r2), read returns r1 both times.
        USED_SERVICE_RUNTIME_REF.compareAndSet(INITIAL_VALUE, acceptedServiceRuntime);
        return USED_SERVICE_RUNTIME_REF.get();
    }

    /**
     * Accept service runtime
     *
     * @param serviceRuntime service runtime
     */
    @Override
    public void accept(IServiceRuntime serviceRuntime) {
        if (serviceRuntime == null) {
            throw new IllegalArgumentException("serviceRuntime can not be null.");
        }
        acceptedServiceRuntime = serviceRuntime;
    }

    /**
     * A sentinel whose methods all throw; it is only compared by identity and is never returned by
     * getNowAndAlways.
     */
    private static class InitialServiceRuntime implements IServiceRuntime {

        @Override
        public boolean declareShutdownIntent(ShutdownRequest reason) {
            throw new UnsupportedOperationException("This instance of IServiceRuntime can't be used.");
        }

        public void requestShutdown() {
            throw new UnsupportedOperationException("This instance of IServiceRuntime can't be used.");
        }

        public void requestShutdown(ShutdownRequest request) {
            throw new UnsupportedOperationException("This instance of IServiceRuntime can't be used.");
        }
    }
}
