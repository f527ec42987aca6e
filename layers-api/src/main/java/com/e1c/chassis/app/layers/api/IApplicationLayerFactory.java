package com.e1c.chassis.app.layers.api;

import com.e1c.annotations.Nonnull;
import com.e1c.annotations.Nullable;

/**
 * The factory of the application layers, found as a service.
 */
public interface IApplicationLayerFactory {

    /**
     * @return the base layer, or {@code null} when there is none
     */
    @Nullable
    IApplicationLayer baseLayer();

    /**
     * @return the layer that holds the chassis application
     */
    @Nonnull
    IApplicationLayer chassisLayer();
}
