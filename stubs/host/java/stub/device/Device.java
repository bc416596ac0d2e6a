// Stand-in for the device: starts the stand-in backend (stub.server.StubServer) on a free local
// port and runs the app under Robolectric (DeviceSession) from its launcher activity, driven by
// commands read from standard input. Answers go to standard output; everything else (Robolectric,
// the app's own printing, stack traces) goes to standard error.
// Usage: java -cp ... stub.device.Device [server-data-dir]
package stub.device;

import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import stub.server.StubServer;

public final class Device {
    /** System properties read by DeviceSession inside the Robolectric sandbox. */
    static final String SERVER_URL = "stub.device.serverUrl";
    static final String ANSWERS = "stub.device.answers";

    private Device() {}

    public static void main(String[] args) throws Exception {
        PrintStream answers = new PrintStream(new java.io.FileOutputStream(java.io.FileDescriptor.out), true, "UTF-8");
        System.setOut(System.err);                       // noise goes to stderr, answers to stdout
        System.getProperties().put(ANSWERS, answers);    // shared with the sandbox (a java.* object)
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        File data = args.length > 0 ? new File(args[0])
                : Files.createTempDirectory("selvirex-server").toFile();
        data.mkdirs();
        StubServer server = StubServer.start(0, data);
        System.setProperty(SERVER_URL, server.url());
        System.err.println("stand-in server at " + server.url() + " (files in " + data + ")");
        int code = 0;
        try {
            Result result = JUnitCore.runClasses(DeviceSession.class);
            for (Failure f : result.getFailures()) {
                System.err.println(f.getTrace());
                answers.println("error: the session failed: " + f.getMessage());
                code = 1;
            }
        } finally {
            server.stop();
            answers.flush();
            if (args.length == 0) {                      // a temporary folder: removed again
                try (java.util.stream.Stream<java.nio.file.Path> files = Files.walk(data.toPath())) {
                    files.sorted(java.util.Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
                }
            }
        }
        System.exit(code);                               // Robolectric leaves threads behind
    }
}
