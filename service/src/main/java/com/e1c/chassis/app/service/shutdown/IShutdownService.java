/*
 * Declares requesting shutdown either without arguments or with a ShutdownRequest.
 */
package com.e1c.chassis.app.service.shutdown;

import com.e1c.chassis.app.runtime.api.ShutdownRequest;

public interface IShutdownService {

  void requestShutdown();

  void requestShutdown(ShutdownRequest shutdownRequest);
}
