/*
 * Drives the process lifecycle from outside calls: start runs the launcher on the calling thread
 * and then parks that thread on SHUTDOWN_LATCH. Each accepted stop request ends in
 * doStopPrivileged, which runs the registered shutdown listeners, stops the launcher, releases the
 * latch and waits for the start thread to finish. Stop requests come either from the static stop
 * and stopFast entry points, gated by the service runtime's declareShutdownIntent, or from
 * requestShutdown, which is accepted only when the direct caller is the chassis Runtime class and
 * which then stops on a daemon thread. The lifecycle state lives in static fields, so every
 * instance acts on the same lifecycle. A failed start ends the process with exit code 8 and a
 * failed stop with 9.
 */
package com.e1c.chassis.app.service.internal;

import com.e1c.annotations.Nullable;
import com.e1c.chassis.app.runtime.api.ShutdownRequest;
import com.e1c.chassis.app.runtime.api.service.IServiceRuntime;
import com.e1c.chassis.app.service.shutdown.IShutdownService;
import com.e1c.chassis.app.service.shutdown.notification.IShutdownNotificationService;

import java.lang.reflect.InvocationTargetException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The platform service class.
 * Stores the application lifecycle management logic.
 */
public final class Service implements IShutdownService, IShutdownNotificationService {

    /**
     * Exit codes passed to System.exit: 8 when start fails, 9 when any shutdown listener or the
     * launcher's stop fails.
     */
    private static final int REASON_JAVA_SERVICE_START_CALL_ERROR = 8;
    private static final int REASON_JAVA_SERVICE_STOP_CALL_ERROR = 9;

    private static final String CHASSIS_RUNTIME_SHUTDOWN_THREAD_NAME = "Chassis-runtime-shutdown-thread";

    /**
     * Counted down by doStopPrivileged; the start thread waits on it, so start does not return
     * until a stop has run its listener and launcher steps.
     */
    private static final CountDownLatch SHUTDOWN_LATCH = new CountDownLatch(1);
    /**
     * Copy-on-write, so listeners can register while doStopPrivileged is copying the list.
     */
    private static final List<Runnable> SHUTDOWN_LISTENERS = new CopyOnWriteArrayList<>();
    /**
     * Set only by an accepted requestShutdown from the chassis runtime; it blocks new listeners
     * and turns repeat requests into no-ops, while the static stop entry points leave it
     * untouched.
     */
    private static final AtomicBoolean SHUTDOWN_REQUESTED = new AtomicBoolean(false);

    /**
     * Static starter in startup class name's style {class}#{method}.
     *
     * It is the entry point from the operating system level that launches the application workflow.
     *
     * @param launcherProperties properties passed by the launcher.
     * @param args need to run Java unit
     */
    public static void start(Map<String, Object> launcherProperties, String[] args) {
        getLifecycleLogger().debug("The application is starting.");
        // The call blocks for the whole life of the application, because doStartPrivileged waits
        // on the latch.
        AccessController.doPrivileged((PrivilegedAction<Void>) () -> {
            doStartPrivileged(launcherProperties, args);
            return null;
        });
    }

    /**
     * Starter in Java service classes style. This method is called when application shutting down.
     *
     * <p>
     * In fact, this is the entry point from the OS level, in the analog of the start () method.
     * There is another entry point for requesting the logic of shutting down the chassis, this is the class context.
     * The stop methods performs the shutdown workflow unlike request shutdown methods.
     *
     * @param args need to launch the application
     */
    public static void stop(final String[] args) {
        getLifecycleLogger().debug("The application shutdown is in progress (Service#stop was called).");
        AccessController.doPrivileged((PrivilegedAction<Void>) () -> {
            @Nullable
            final IServiceRuntime runtime = ServiceRuntimeAcceptor.getNowAndAlways();
            // A null runtime, meaning none was accepted before the first lookup, lets the stop go
            // ahead; otherwise the runtime decides, and false means another shutdown already
            // claimed the process.
            if (runtime != null && !runtime.declareShutdownIntent(ShutdownRequest.ofUnknownReason())) {
                getLifecycleLogger().debug("The application is already shutting down.");
                return null;
            }
            getLifecycleLogger().debug("The application will be shut down.");
            doStopPrivileged(args);
            return null;
        });
    }

    /**
     * It is a fast variant of "stop" method.
     *
     * @param args need to launch the application
     */
    public static void stopFast(final String[] args) {
        getLifecycleLogger().debug("The application fast shutdown requested.");
        AccessController.doPrivileged((PrivilegedAction<Void>) () -> {
            @Nullable
            final IServiceRuntime runtime = ServiceRuntimeAcceptor.getNowAndAlways();
            // Same flow as stop; only the request handed to the runtime differs, marking the
            // shutdown as fast, while the stop work itself is identical.
            if (runtime != null && !runtime.declareShutdownIntent(ShutdownRequest.fastOfUnknownReason())) {
                getLifecycleLogger().debug("The application is already shutting down.");
                return null;
            }
            getLifecycleLogger().debug("The application will be shut down.");
            doStopPrivileged(args);
            return null;
        });
    }

    @Override
    public void requestShutdown() {
        // getCallerClass yields the class whose method called requestShutdown directly, so only
        // that one frame is compared by name with the chassis Runtime class.
        final StackWalker walker = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE);
        final boolean fromChassis = walker.getCallerClass().getName().equals("com.e1c.chassis.app.runtime.internal.Runtime");
        startShutdownProcess(fromChassis, ShutdownRequest.ofUnknownReason());
    }

    @Override
    public void requestShutdown(ShutdownRequest request) {
        final StackWalker walker = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE);
        final boolean fromChassis = walker.getCallerClass().getName().equals("com.e1c.chassis.app.runtime.internal.Runtime");
        startShutdownProcess(fromChassis, request);
    }

    @Override
    public boolean registerShutdownListener(Runnable callback) {
        if (callback == null) {
            throw new IllegalArgumentException("callback must not be null");
        }
        // A listener added after a chassis shutdown request would never run, so the caller gets
        // false instead.
        if (SHUTDOWN_REQUESTED.get()) {
            return false;
        }
        SHUTDOWN_LISTENERS.add(callback);

        return true;
    }

    private void startShutdownProcess(boolean fromChassis, ShutdownRequest request) {
        if (fromChassis) {
            // compareAndSet lets exactly one chassis request start the stop; the others only log
            // at debug level.
            if (SHUTDOWN_REQUESTED.compareAndSet(false, true)) {
                logShutdownRequested(shutdownRequestedMessage(request), request.isCausedByError());
                // Stopping runs on its own daemon thread, so the runtime's call returns at once
                // instead of waiting for the listeners, the launcher and the join on the start
                // thread.
                var shutdownThread = new Thread(() -> doStopPrivileged(new String[0]));
                shutdownThread.setDaemon(true);
                shutdownThread.setName(CHASSIS_RUNTIME_SHUTDOWN_THREAD_NAME);
                shutdownThread.start();
            } else {
                getLogger().debug(
                    "Shutdown already in process, ignoring request." +
                        " Time: {}, Source: {}, Reason: {}",
                    request.getMomentAsLocaleAwareFormattedString(),
                    request.getFullName(),
                    request.getCause()
                );
            }
        } else {
            // A call from anything other than the chassis Runtime prints a warning and the request
            // to standard error, then throws IllegalCallerException without stopping anything.
            System.err.println(IMessagesList.Messages.shutdownWasCalledFromNonChassis());
            System.err.println(shutdownRequestedMessage(request));

            throw new IllegalCallerException();
        }
    }

    private String shutdownRequestedMessage(ShutdownRequest shutdownRequest) {
        return IMessagesList.Messages.shutdownRequested(
            shutdownRequest.getMomentAsLocaleAwareFormattedString(),
            shutdownRequest.getFullName(),
            shutdownRequest.getCause()
        );
    }

    private void logShutdownRequested(String message, boolean error) {
        if (error) {
            getLogger().error(message);
        } else {
            getLogger().info(message);
        }
    }

    private static volatile Thread startThread;

    private static volatile MultilayerChassisLauncher multilayerChassisLauncher;

    private static void doStartPrivileged(Map<String, Object> launcherProperties, String[] args) {
        // For example, a thread named main becomes "main (start)".
        Thread.currentThread().setName(Thread.currentThread().getName() + " (start)");
        // Stored so that doStopPrivileged can join this thread after releasing the latch.
        startThread = Thread.currentThread();
        multilayerChassisLauncher = new MultilayerChassisLauncher();

        try {
            multilayerChassisLauncher.start(launcherProperties, args);

            getLifecycleLogger().debug("Chassis launcher start method was invoked.");
            // Blocks here for the application's lifetime, until doStopPrivileged counts the latch
            // down.
            SHUTDOWN_LATCH.await();
            getLifecycleLogger().debug("No threads prevent the process shutdown.");
        } catch (InterruptedException interruptedException) {
            getLifecycleLogger().debug("The application startup was interrupted.");
            Thread.currentThread().interrupt();
        } catch (Exception ex) {
            getLifecycleLogger().debug("The application startup failed.", ex);

            Throwable toLog = ex;
            // Reflective and executor wrappers are unwrapped one level so the application's own
            // error is reported; for example, an InvocationTargetException from the start method
            // reports its cause.
            if (ex instanceof InvocationTargetException || ex instanceof ExecutionException) {
                toLog = ex.getCause() != null ? ex.getCause() : ex;
            }

            // That exception type is matched by simple class name and printed as its message only,
            // without a stack trace.
            if (toLog.getClass().getSimpleName().equals("ChassisSpringStartupException")) {
                System.err.println(toLog.getMessage());
            } else {
                toLog.printStackTrace();
            }

            // the exit code reports a java service start call error
            System.exit(REASON_JAVA_SERVICE_START_CALL_ERROR);
        }
    }

    private static void doStopPrivileged(final String[] args) {
        // Listeners run first, from a snapshot, so registrations made during the loop do not
        // affect this pass; a failing listener sets fail but does not halt the shutdown.
        boolean fail = callShutdownListeners(new ArrayList<>(SHUTDOWN_LISTENERS));
        // Null if start was never called; then only the listeners, the latch and the exit code are
        // handled.
        MultilayerChassisLauncher launcher = multilayerChassisLauncher;

        if (launcher != null) {
            try {
                launcher.stop(args);
            } catch (InvocationTargetException | ExecutionException ex) {
                Throwable toLog = ex.getCause() != null ? ex.getCause() : ex;
                toLog.printStackTrace();

                fail = true;
            } catch (Exception ex) {
                ex.printStackTrace();

                fail = true;
            }
        }

        // Released even when stopping failed, so the start thread always leaves its wait.
        SHUTDOWN_LATCH.countDown();

        final Thread mainThread = startThread;
        if (mainThread != null) {
            try {
                // Waits until the start thread has logged and returned from start before this path
                // goes on to the exit check.
                mainThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }

            startThread = null;
        }

        if (fail) {
            // the exit code reports a java service stop call error
            System.exit(REASON_JAVA_SERVICE_STOP_CALL_ERROR);
        }
    }

    /**
     * Runs each listener in list order on the stopping thread; a throwing listener is printed and
     * the rest still run, and the result is true if any of them failed.
     */
    private static boolean callShutdownListeners(List<Runnable> listeners) {
        boolean fail = false;
        for (Runnable listener : listeners) {
            try {
                listener.run();
            } catch (final Throwable th) {
                th.printStackTrace();
                // keep informing other listeners and close the application
                fail = true;
            }
        }
        return fail;
    }

    /**
     * A named lifecycle logger used by the static entry points, separate from the class logger
     * that records shutdown requests.
     */
    private static Logger getLifecycleLogger() {
        return LoggerFactory.getLogger("app.lifecycle");
    }

    private Logger getLogger() {
        return LoggerFactory.getLogger(Service.class);
    }
}
