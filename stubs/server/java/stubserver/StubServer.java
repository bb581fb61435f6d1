package stubserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * The stub server: the JDK's HTTP server on this machine's loopback address. Each part of the app
 * registers its endpoints in its own handler file; data files under stubs/server/data/PART/ are
 * loaded at start. scripts/start.sh runs it on a port; the tests get one started on a free port by
 * TestServerListener, which also sets the app's "myflight.server" property.
 */
public class StubServer {

    private final HttpServer server;

    private StubServer(HttpServer server) {
        this.server = server;
    }

    /** Starts on the given port (0 picks a free one), with the data files of the given folder. */
    public static StubServer start(int port, Path dataDir) throws IOException {
        Data.load(dataDir);
        Router router = new Router();
        FoundationHandler.register(router);
        StartHandler.register(router);
        HomeHandler.register(router);
        FlightsHandler.register(router);
        BaggageHandler.register(router);
        MemberHandler.register(router);
        ParkingHandler.register(router);
        ShopDineHandler.register(router);
        TransportHandler.register(router);
        MapHandler.register(router);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", router);
        server.start();
        return new StubServer(server);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The address the app's "myflight.server" setting takes, e.g. http://localhost:8089/. */
    public String baseUrl() {
        return "http://localhost:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Data folder: the "stubserver.data" property, else stubs/server/data under the working folder. */
    static Path dataDir() {
        return Paths.get(System.getProperty("stubserver.data", "stubs/server/data"));
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        StubServer stub = start(port, dataDir());
        System.out.println("stub server listening on " + stub.baseUrl());
    }
}
