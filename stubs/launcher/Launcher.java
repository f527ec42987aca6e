import com.e1c.chassis.app.service.internal.Service;

import java.util.Map;
import java.util.Scanner;

/**
 * Stand-in for the OS launcher: starts the service with the program's arguments and, on a line
 * {@code stop} or {@code stopFast} on standard input, stops it with the same arguments.
 */
public final class Launcher {

    public static void main(String[] args) {
        new Thread(() -> {
            Scanner input = new Scanner(System.in);
            while (input.hasNextLine()) {
                String line = input.nextLine().trim();
                if (line.equals("stop")) {
                    Service.stop(args);
                    return;
                }
                if (line.equals("stopFast")) {
                    Service.stopFast(args);
                    return;
                }
            }
        }, "Launcher-stdin").start();
        Service.start(Map.of(), args);
    }
}
