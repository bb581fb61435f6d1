package stubserver;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Starts one stub server on a free port before the tests run (surefire's "listener" property), and
 * points the app at it through the "myflight.server" property, so that every test, in whatever
 * class loader it runs, reaches the same server.
 */
public class TestServerListener extends RunListener {

    private static StubServer server;

    @Override
    public void testRunStarted(Description description) throws Exception {
        if (server == null) {
            server = StubServer.start(0, StubServer.dataDir());
            System.setProperty("myflight.server", server.baseUrl());
        }
    }

    @Override
    public void testRunFinished(org.junit.runner.Result result) {
        if (server != null) {
            server.stop();
            server = null;
        }
    }
}
