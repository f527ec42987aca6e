package com.e1c.chassis.app.layers.api;

/**
 * An application layer: a set of modules with its own class loader.
 */
public interface IApplicationLayer {

    /**
     * @return the class loader of the layer's classes
     */
    ClassLoader classLoader();

    /**
     * Closes the layer.
     */
    void close();
}
