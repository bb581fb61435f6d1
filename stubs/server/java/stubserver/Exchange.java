package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One request and its reply. params() holds the query string and, for a form post, the form
 * fields; body() is the raw body and json() the body parsed as JSON. ok() and fail() write the
 * app's reply envelope (Utils.object.HttpResult): {"status": {"code", "message"}, "data"}.
 */
public class Exchange {

    public static final Gson GSON = new Gson();

    private final HttpExchange http;
    private String body;
    private byte[] bodyBytes;
    private Map<String, String> params;

    Exchange(HttpExchange http) {
        this.http = http;
    }

    public String method() {
        return http.getRequestMethod();
    }

    /** The request path without the leading "/". */
    public String path() {
        return Router.normalize(http.getRequestURI().getPath());
    }

    public String header(String name) {
        return http.getRequestHeaders().getFirst(name);
    }

    /** The member's access token the app sends in the "token" header, or null. */
    public String token() {
        return header("token");
    }

    /** The server's own address as the client reached it, e.g. http://localhost:8089/. */
    public String base() {
        String host = header("Host");
        return "http://" + (host != null ? host : "localhost:" + http.getLocalAddress().getPort()) + "/";
    }

    public String body() throws IOException {
        if (body == null) {
            body = new String(bodyBytes(), StandardCharsets.UTF_8);
        }
        return body;
    }

    /** The raw body, as a multipart upload needs it. */
    public byte[] bodyBytes() throws IOException {
        if (bodyBytes == null) {
            try (InputStream in = http.getRequestBody()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                bodyBytes = out.toByteArray();
            }
        }
        return bodyBytes;
    }

    /** The body as JSON; an empty body gives an empty object. */
    public JsonElement json() throws IOException {
        String text = body();
        return text.trim().isEmpty() ? new JsonObject() : new JsonParser().parse(text);
    }

    public Map<String, String> params() throws IOException {
        if (params == null) {
            params = new LinkedHashMap<>();
            decode(http.getRequestURI().getRawQuery(), params);
            String type = header("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                decode(body(), params);
            }
        }
        return params;
    }

    /** A query or form parameter, or null. */
    public String param(String name) throws IOException {
        return params().get(name);
    }

    static void decode(String encoded, Map<String, String> into) {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (IllegalArgumentException | IOException e) {
                into.put(key, value);
            }
        }
    }

    /** Success envelope around data (any object gson can write, or a JsonElement). */
    public void ok(Object data) throws IOException {
        json(envelope(0, "success", data));
    }

    /** Failure envelope: a non-zero code and the message the app shows. */
    public void fail(int code, String message) throws IOException {
        json(envelope(code, message, null));
    }

    public static JsonObject envelope(int code, String message, Object data) {
        JsonObject status = new JsonObject();
        status.addProperty("code", code);
        status.addProperty("message", message);
        JsonObject result = new JsonObject();
        result.add("status", status);
        if (data != null) {
            result.add("data", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
        }
        return result;
    }

    /** Any JSON reply, as the endpoints without the envelope answer. */
    public void json(Object value) throws IOException {
        send(200, "application/json; charset=utf-8", value instanceof JsonElement ? value.toString() : GSON.toJson(value));
    }

    /** A PNG of the data folder, by the last part of the path; 404 for any other name. */
    public void image(String folder) throws IOException {
        String name = path().substring(path().lastIndexOf('/') + 1);
        java.nio.file.Path file = StubServer.dataDir().resolve(folder).resolve(name);
        if (name.matches("[\\w.-]+\\.png") && java.nio.file.Files.isRegularFile(file)) {
            send(200, "image/png", java.nio.file.Files.readAllBytes(file));
        } else {
            send(404, "text/plain", "no image " + name);
        }
    }

    public void html(String page) throws IOException {
        send(200, "text/html; charset=utf-8", page);
    }

    /** Sets a header of the reply; call before the reply is written. */
    public void responseHeader(String name, String value) {
        http.getResponseHeaders().set(name, value);
    }

    public void send(int code, String contentType, String text) throws IOException {
        send(code, contentType, text.getBytes(StandardCharsets.UTF_8));
    }

    /** A reply of bytes, such as an image file. */
    public void send(int code, String contentType, byte[] bytes) throws IOException {
        http.getResponseHeaders().set("Content-Type", contentType);
        http.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = http.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
}
