/**
 * The logging extension API of the chassis; the service requires it and uses none of it yet.
 */
module com.e1c.chassis.app.logging.extension.api {
}
