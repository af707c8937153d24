package server;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.rules.ExternalResource;

/**
 * Runs the replacement server (stubs/server) on a free port of 127.0.0.1 over stubs/data for one
 * test, and waits for results that the app's code delivers on the main looper.
 */
public class LocalServerRule extends ExternalResource {
    private ReplacementServer server;

    @Override
    protected void before() throws Throwable {
        server = ReplacementServer.start(0, new File("stubs/data"),
                Files.createTempDirectory("replacement-server").toFile());
    }

    @Override
    protected void after() {
        server.stop();
    }

    public ReplacementServer server() {
        return server;
    }

    /** host:port of the running server. */
    public String host() {
        return "127.0.0.1:" + server.getPort();
    }

    public static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1000 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
