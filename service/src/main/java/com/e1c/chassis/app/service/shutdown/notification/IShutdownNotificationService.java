/*
 * Declares registering a Runnable as a shutdown listener, answering with a boolean.
 */
package com.e1c.chassis.app.service.shutdown.notification;

public interface IShutdownNotificationService {

  boolean registerShutdownListener(Runnable listener);
}
