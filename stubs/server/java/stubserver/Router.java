package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Dispatches a request by its path, written without the leading "/" and starting with the service
 * prefix the app's Environment uses ("flight/", "cms/", "member/", "sparking/", "push/", "chatbot/").
 * Repeated slashes count as one, as some app URLs join a domain ending in "/" with a path starting
 * with "/". A path registered with prefix() answers every path below it. Unknown paths get 404.
 */
public class Router implements HttpHandler {

    private final Map<String, Handler> exact = new LinkedHashMap<>();
    private final Map<String, Handler> prefixes = new LinkedHashMap<>();

    /** Any method. */
    public void on(String path, Handler handler) {
        exact.put(normalize(path), handler);
    }

    public void get(String path, Handler handler) {
        exact.put("GET " + normalize(path), handler);
    }

    public void post(String path, Handler handler) {
        exact.put("POST " + normalize(path), handler);
    }

    public void prefix(String path, Handler handler) {
        prefixes.put(normalize(path), handler);
    }

    static String normalize(String path) {
        return path.replaceAll("/{2,}", "/").replaceAll("^/", "");
    }

    @Override
    public void handle(HttpExchange http) throws IOException {
        Exchange ex = new Exchange(http);
        String path = normalize(http.getRequestURI().getPath());
        Handler handler = exact.get(http.getRequestMethod() + " " + path);
        if (handler == null) {
            handler = exact.get(path);
        }
        if (handler == null) {
            String longest = null;
            for (String p : prefixes.keySet()) {
                if (path.startsWith(p) && (longest == null || p.length() > longest.length())) {
                    longest = p;
                }
            }
            handler = longest == null ? null : prefixes.get(longest);
        }
        try {
            if (handler == null) {
                System.err.println("stub server: no handler for " + http.getRequestMethod() + " /" + path);
                ex.send(404, "text/plain", "no handler for /" + path);
            } else {
                handler.handle(ex);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ex.send(500, "text/plain", String.valueOf(e));
        } finally {
            http.close();
        }
    }
}
