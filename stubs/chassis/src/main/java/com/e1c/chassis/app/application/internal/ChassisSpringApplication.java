package com.e1c.chassis.app.application.internal;

import com.e1c.chassis.app.runtime.internal.Runtime;
import com.e1c.chassis.app.service.shutdown.notification.IShutdownNotificationService;

import java.util.Arrays;
import java.util.Map;
import java.util.ServiceLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the chassis application that the service loads from the chassis layer, plain Java with no Spring.
 */
public final class ChassisSpringApplication {
    private static final Logger LOGGER = LoggerFactory.getLogger(ChassisSpringApplication.class);

    /**
     * Starts the chassis: registers its shutdown listener and creates its runtime.
     *
     * @param launcherProperties properties passed by the launcher
     * @param args the program's arguments
     */
    public void start(Map<String, Object> launcherProperties, String[] args) {
        ServiceLoader.load(IShutdownNotificationService.class).findFirst().orElseThrow()
            .registerShutdownListener(() -> LOGGER.info("Chassis shutdown listener ran."));
        new Runtime();
        LOGGER.info("Chassis started with arguments {}", Arrays.toString(args));
    }

    /**
     * @param args the program's arguments
     */
    public void stop(String[] args) {
        LOGGER.info("Chassis stopped.");
    }
}
