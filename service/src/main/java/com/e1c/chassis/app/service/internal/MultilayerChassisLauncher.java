/*
 * Starts and stops an application built from two layers, both taken from the first
 * IApplicationLayerFactory that ServiceLoader finds: an optional base layer and a chassis layer.
 * The chassis layer's class loader supplies an application class that is created and driven by
 * reflection through its start(Map, String[]) and stop(String[]) methods. start runs at most once
 * and does all of its setup under startStopLock, publishing the State only after the application
 * object exists. stop raises stopRequested, then takes and clears the State under the same lock,
 * so a stop that arrives during start waits until start leaves the lock. On failure the layers are
 * closed, and any close errors are added to the original exception as suppressed exceptions.
 */
package com.e1c.chassis.app.service.internal;

import com.e1c.annotations.Nonnull;
import com.e1c.annotations.Nullable;
import com.e1c.chassis.app.layers.api.IApplicationLayer;
import com.e1c.chassis.app.layers.api.IApplicationLayerFactory;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.atomic.AtomicBoolean;

import net.jcip.annotations.GuardedBy;

/**
 * Multilayer launcher.
 * The launcher can only be started once.
 * The launcher is thread-safe.
 */
final class MultilayerChassisLauncher {
    private final Object startStopLock = new Object();
    /**
     * Set by the first start call, so any later call throws IllegalStateException, even when the
     * first start failed.
     */
    private final AtomicBoolean started = new AtomicBoolean(false);
    /**
     * Once set it stays set; start checks it before creating each layer and again after building
     * the application object.
     */
    private final AtomicBoolean stopRequested = new AtomicBoolean(false);
    @GuardedBy("startStopLock")
    private State state;

    void start(Map<String, Object> launcherProperties, String[] args) throws Exception {
        if (!started.compareAndSet(false, true)) {
            throw new IllegalStateException("Already started.");
        }
        // Declared outside the try so the catch can close the layers of a State that was already
        // built; it stays null when the failure comes earlier.
        State local = null;
        try {
            synchronized (startStopLock) {
                IApplicationLayerFactory layerFactory = loadApplicationLayerFactoryService();

                IApplicationLayer baseLayer = createBaseLayer(layerFactory);
                IApplicationLayer chassisLayer = createChassisLayer(layerFactory);

                local = new State(baseLayer, chassisLayer);

                local.instantiateSpringApplication();
                // If stop already ran, it found state null and returned, so startup is abandoned
                // here rather than starting an application that nothing would later stop.
                if (stopRequested.get()) {
                    throw new InterruptedException("Stop Requested");
                }
                // Published before the application's start call so that a later stop can reach the
                // application; stop cannot read it until this synchronized block ends.
                state = local;
                local.invokeApplicationStart(launcherProperties, args);
            }
        } catch (final Throwable throwable) {
            if (local != null) {
                // Now startStopLock can be not owned
                local.closeLayersOnException(throwable);
            }
            throw throwable;
        }
    }

    void stop(String[] args) throws Exception {
        // Set before taking the lock so that a start still inside its critical section sees the
        // request at its next check.
        stopRequested.set(true);

        State local;

        // Taking and clearing state under the lock means only one stop call gets a non-null State;
        // every later call returns at once.
        synchronized (startStopLock) {
            local = state;
            state = null;
        }
        if (local == null) {
            return;
        }
        try {
            local.invokeApplicationStop(args);
        } catch (final Throwable throwable) {
            local.closeLayersOnException(throwable);
            throw throwable;
        }
        // Layers are closed normally only after a successful stop; on failure they were already
        // closed, with close errors suppressed onto the thrown exception.
        local.closeLayers();
    }

    @Nonnull
    private IApplicationLayerFactory loadApplicationLayerFactoryService() {
        return ServiceLoader
            .load(IApplicationLayerFactory.class)
            .findFirst()
            .orElseThrow(() -> new IllegalStateException("IApplicationLayerFactory service not found."));
    }

    /**
     * The factory may return null here; State and its close methods accept a missing base layer.
     */
    @Nullable
    private IApplicationLayer createBaseLayer(IApplicationLayerFactory layerFactory) throws InterruptedException {
        if (stopRequested.get()) {
            throw new InterruptedException("Stop Requested");
        }
        return layerFactory.baseLayer();
    }

    @Nonnull
    private IApplicationLayer createChassisLayer(IApplicationLayerFactory layerFactory) throws InterruptedException {
        if (stopRequested.get()) {
            throw new InterruptedException("Stop Requested");
        }
        return layerFactory.chassisLayer();
    }

    private static class State {
        private final IApplicationLayer baseLayer;
        private final IApplicationLayer chassisLayer;

        private Class<?> chassisSpringApplicationClass;
        private Object chassisSpringApplication;

        State(@Nullable IApplicationLayer baseLayer, @Nonnull IApplicationLayer chassisLayer) {
            this.baseLayer = baseLayer;
            this.chassisLayer = chassisLayer;
        }

        void instantiateSpringApplication() throws
            ClassNotFoundException,
            InstantiationException,
            IllegalAccessException,
            InvocationTargetException,
            NoSuchMethodException {
            // The application class is reached only by name through the chassis layer's class
            // loader and must have a public no-argument constructor.
            chassisSpringApplicationClass = chassisLayer
                .classLoader()
                .loadClass("com.e1c.chassis.app.application.internal.ChassisSpringApplication");
            chassisSpringApplication = chassisSpringApplicationClass.getConstructor().newInstance();
        }

        void invokeApplicationStop(String[] args) throws
            NoSuchMethodException,
            InvocationTargetException,
            IllegalAccessException {
            // An exception thrown inside the application's stop arrives wrapped in
            // InvocationTargetException, which Service unwraps before printing.
            var method = chassisSpringApplicationClass.getMethod("stop", String[].class);
            method.invoke(chassisSpringApplication, (Object) args);
        }

        void invokeApplicationStart(Map<String, Object> launcherProperties, String[] args) throws
            NoSuchMethodException,
            InvocationTargetException,
            IllegalAccessException {
            var method = chassisSpringApplicationClass.getMethod("start", Map.class, String[].class);
            method.invoke(chassisSpringApplication, launcherProperties, args);
        }

        void closeLayers() {
            chassisLayer.close();

            //base layer can be skipped
            if (baseLayer != null) {
                baseLayer.close();
            }
        }

        /**
         * Closes the chassis layer before the base layer, the same order as closeLayers, but a
         * close error never replaces rootCause.
         */
        void closeLayersOnException(@Nonnull Throwable rootCause) {
            closeLayer(chassisLayer, rootCause);
            closeLayer(baseLayer, rootCause);
        }

        private void closeLayer(@Nullable IApplicationLayer layer, @Nonnull Throwable rootCause) {
            if (layer != null) {
                try {
                    layer.close();
                } catch (final Throwable exception) {
                    rootCause.addSuppressed(exception);
                }
            }
        }
    }
}
