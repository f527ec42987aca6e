package com.e1c.chassis.app.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/**
 * Runs the service in a JVM of its own, started the way the README starts it.
 */
class ServiceProcessTest {
    private static final String MODULE_PATH = "target/lib";

    /**
     * @param stopLine the line typed once the chassis has started, or {@code null}
     * @return what the program printed
     */
    private static String run(int exitCode, String stopLine, String... arguments) throws Exception {
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
            "-Dorg.slf4j.simpleLogger.defaultLogLevel=debug", "--add-modules", "com.e1c.chassis.app.service",
            "--add-exports", "com.e1c.chassis.app.service/com.e1c.chassis.app.service.internal=ALL-UNNAMED"));
        command.addAll(List.of(arguments));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        StringBuilder output = new StringBuilder();
        try (BufferedReader reader = process.inputReader(); Writer input = process.outputWriter()) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                output.append(line).append('\n');
                if (stopLine != null && line.contains("Chassis started")) {
                    input.write(stopLine + "\n");
                    input.flush();
                }
            }
        }
        assertEquals(exitCode, process.waitFor(), output::toString);
        return output.toString();
    }

    /**
     * @param mode what {@link RuntimeProbe} does once the chassis has started
     * @return what the probe printed
     */
    private static String runProbe(int exitCode, String mode) throws Exception {
        return run(exitCode, null, "-p", MODULE_PATH, "-cp", "target/test-classes",
            "--add-exports", "com.e1c.chassis.app.stub/com.e1c.chassis.app.runtime.internal=ALL-UNNAMED",
            RuntimeProbe.class.getName(), mode);
    }

    private static void assertPrinted(String output, String... texts) {
        for (String text : texts) {
            assertTrue(output.contains(text), () -> "No \"" + text + "\" in:\n" + output);
        }
    }

    @Test
    void startsWithArgumentsAndStops() throws Exception {
        assertPrinted(run(0, "stop", "-p", MODULE_PATH, "Launcher.java", "first", "second"),
            "Chassis started with arguments [first, second]", "Shutdown intent declared (fast: false)",
            "Chassis shutdown listener ran.", "Chassis stopped.", "Chassis layer closed.");
    }

    @Test
    void stopFastReachesRuntimeAsFast() throws Exception {
        assertPrinted(run(0, "stopFast", "-p", MODULE_PATH, "Launcher.java"),
            "Shutdown intent declared (fast: true)", "Chassis stopped.", "Chassis layer closed.");
    }

    @Test
    void runtimeRequestsShutdownOnce() throws Exception {
        assertPrinted(runProbe(0, "request"),
            "ERROR com.e1c.chassis.app.service.internal.Service - Shutdown requested. Time: ",
            "; Source: probe source; Reason: probe cause",
            "[Chassis-runtime-shutdown-thread] INFO com.e1c.chassis.app.application.internal.ChassisSpringApplication"
                + " - Chassis shutdown listener ran.",
            "Chassis stopped.", "Chassis layer closed.", "Listener registered after the request: false",
            "Shutdown already in process, ignoring request.", "The application is already shutting down.");
    }

    @Test
    void failuresEndWithTheirExitCodes() throws Exception {
        String withoutChassis;
        try (Stream<Path> jars = Files.list(Path.of(MODULE_PATH))) {
            withoutChassis = jars.map(Path::toString).filter(jar -> !jar.contains("chassis"))
                .collect(Collectors.joining(File.pathSeparator));
        }
        assertPrinted(run(8, null, "-p", withoutChassis, "Launcher.java"), "IApplicationLayerFactory service not found.");
        assertPrinted(runProbe(9, "failingListener"), "Probe listener failed.", "Chassis stopped.");
    }
}
