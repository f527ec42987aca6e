/*
 * Checks that Service refuses both forms of requestShutdown with IllegalCallerException when the
 * caller is not the chassis runtime, yet still prints a warning and the request's time, source and
 * reason to standard error. It also checks that a null shutdown listener and a null runtime each
 * give IllegalArgumentException.
 */
package com.e1c.chassis.app.service.internal;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.e1c.chassis.app.runtime.api.ShutdownRequest;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class ServiceTest {

    @Test
    void shutdownRequestFromOtherThanRuntimeIsRefused() {
        // Kept so that the finally block can restore the real stream; without it, later tests
        // would print into this buffer.
        PrintStream standardError = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush sends each println straight to the buffer, so everything printed is there when
        // it is read below.
        System.setErr(new PrintStream(printed, true));
        try {
            Service service = new Service();
            assertThrows(IllegalCallerException.class,
                () -> service.requestShutdown(new ShutdownRequest("test source", "test cause", true)));
            assertThrows(IllegalCallerException.class, service::requestShutdown);
        } finally {
            System.setErr(standardError);
        }
        String text = printed.toString();
        assertTrue(text.contains("Warning! Shutdown was requested by using internal interface IShutdownService"), text);
        assertTrue(text.contains("Shutdown requested. Time: "), text);
        assertTrue(text.contains("; Source: test source; Reason: test cause"), text);
        // The call without a request is expected to print "unknown" as source and reason, the
        // values that ShutdownRequest.ofUnknownReason sets.
        assertTrue(text.contains("; Source: unknown; Reason: unknown"), text);
    }

    @Test
    void nullIsRefused() {
        assertThrows(IllegalArgumentException.class, () -> new Service().registerShutdownListener(null));
        assertThrows(IllegalArgumentException.class, () -> new ServiceRuntimeAcceptor().accept(null));
    }
}
