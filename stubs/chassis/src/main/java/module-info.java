/**
 * Stand-in for the chassis, plain Java with no Spring: the layer factory, the chassis application and its runtime.
 */
module com.e1c.chassis.app.stub {
    requires com.e1c.chassis.app.layers.api;
    requires com.e1c.chassis.app.service;
    requires org.slf4j;

    exports com.e1c.chassis.app.application.internal to com.e1c.chassis.app.service;

    uses com.e1c.chassis.app.runtime.api.service.IServiceRuntimeAcceptor;
    uses com.e1c.chassis.app.service.shutdown.IShutdownService;
    uses com.e1c.chassis.app.service.shutdown.notification.IShutdownNotificationService;

    provides com.e1c.chassis.app.layers.api.IApplicationLayerFactory
        with com.e1c.chassis.app.layers.internal.ApplicationLayerFactory;
}
