package com.e1c.chassis.app.layers.internal;

import com.e1c.annotations.Nonnull;
import com.e1c.annotations.Nullable;
import com.e1c.chassis.app.application.internal.ChassisSpringApplication;
import com.e1c.chassis.app.layers.api.IApplicationLayer;
import com.e1c.chassis.app.layers.api.IApplicationLayerFactory;

import org.slf4j.LoggerFactory;

/**
 * Stand-in for the chassis layer factory: no base layer, and a chassis layer that is the loader of this module.
 */
public final class ApplicationLayerFactory implements IApplicationLayerFactory {

    @Nullable
    @Override
    public IApplicationLayer baseLayer() {
        return null;
    }

    @Nonnull
    @Override
    public IApplicationLayer chassisLayer() {
        return new IApplicationLayer() {
            @Override
            public ClassLoader classLoader() {
                return ChassisSpringApplication.class.getClassLoader();
            }

            @Override
            public void close() {
                LoggerFactory.getLogger(ApplicationLayerFactory.class).info("Chassis layer closed.");
            }
        };
    }
}
