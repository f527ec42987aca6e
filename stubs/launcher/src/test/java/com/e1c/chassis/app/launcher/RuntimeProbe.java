package com.e1c.chassis.app.launcher;

import com.e1c.chassis.app.runtime.api.ShutdownRequest;
import com.e1c.chassis.app.runtime.api.service.IServiceRuntime;
import com.e1c.chassis.app.runtime.api.service.IServiceRuntimeAcceptor;
import com.e1c.chassis.app.runtime.internal.Runtime;
import com.e1c.chassis.app.service.internal.Service;
import com.e1c.chassis.app.service.shutdown.notification.IShutdownNotificationService;

import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.CompletableFuture;

/**
 * Starts the service as the launcher does, takes the chassis runtime as an acceptor and, by its first argument,
 * has the runtime request a shutdown ({@code request}) or stops with a failing listener ({@code failingListener}).
 */
public final class RuntimeProbe implements IServiceRuntimeAcceptor {
    private static final CompletableFuture<Runtime> RUNTIME = new CompletableFuture<>();

    @Override
    public void accept(IServiceRuntime serviceRuntime) {
        RUNTIME.complete((Runtime) serviceRuntime);
    }

    public static void main(String[] args) throws Exception {
        Thread start = new Thread(() -> Service.start(Map.of(), args));
        start.start();
        Runtime runtime = RUNTIME.get();
        IShutdownNotificationService notifications =
            ServiceLoader.load(IShutdownNotificationService.class).findFirst().orElseThrow();
        if (args[0].equals("failingListener")) {
            notifications.registerShutdownListener(() -> {
                throw new IllegalStateException("Probe listener failed.");
            });
            Service.stop(args);
            return;
        }
        runtime.requestShutdown(new ShutdownRequest("probe source", "probe cause", true));
        start.join();
        System.out.println("Listener registered after the request: " + notifications.registerShutdownListener(() -> { }));
        runtime.requestShutdown();
        Service.stop(args);
    }
}
