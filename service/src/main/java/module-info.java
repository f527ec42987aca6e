/**
 * The service module is used to start the infrastructure for communicating with the OS.
 *
 * This includes:
 * * Waiting for the OS to terminate the process;
 * * Capturing the needs of the application process to terminate.
 */
module com.e1c.chassis.app.service {
    requires com.e1c.chassis.app.layers.api;
    // Transitive, because the exported shutdown interface takes ShutdownRequest from the runtime
    // API.
    requires transitive com.e1c.chassis.app.runtime.api;
    requires com.e1c.chassis.app.logging.extension.api;
    requires com.e1c.g5i18n;
    requires org.slf4j;
    // Static, because the GuardedBy annotation is needed only at compile time.
    requires static jcip.annotations;

    exports com.e1c.chassis.app.service.shutdown;
    exports com.e1c.chassis.app.service.shutdown.notification;

    // Lets ServiceLoader in this module find the layer factory that the launcher loads.
    uses com.e1c.chassis.app.layers.api.IApplicationLayerFactory;

    // ServiceLoader creates a new Service for each lookup; the shutdown state is static, so all
    // instances share it.
    provides com.e1c.chassis.app.service.shutdown.IShutdownService with com.e1c.chassis.app.service.internal.Service;
    provides com.e1c.chassis.app.service.shutdown.notification.IShutdownNotificationService with com.e1c.chassis.app.service.internal.Service;
    provides com.e1c.chassis.app.runtime.api.service.IServiceRuntimeAcceptor with com.e1c.chassis.app.service.internal.ServiceRuntimeAcceptor;
}
