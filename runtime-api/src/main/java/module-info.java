/**
 * The chassis runtime API: shutdown requests and the runtime that the service uses.
 */
module com.e1c.chassis.app.runtime.api {
    // The service module requires this module transitively, so its readers see both packages.
    exports com.e1c.chassis.app.runtime.api;
    exports com.e1c.chassis.app.runtime.api.service;
}
