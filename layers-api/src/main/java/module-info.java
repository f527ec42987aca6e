/**
 * The application layers API: the layers that the service loads the chassis application through.
 */
module com.e1c.chassis.app.layers.api {
    // Transitive, because the exported interfaces carry its nullness annotations.
    requires transitive com.e1c.annotations;

    exports com.e1c.chassis.app.layers.api;
}
