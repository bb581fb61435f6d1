package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.imageio.ImageIO;

/**
 * The map part's endpoints (the map and AR SDK: map CMS, location cloud, AR signage), with its data
 * under data/map/.
 *
 * mapcms/: the CMS files, answered with Last-Modified and 304 Not Modified for an
 * If-Modified-Since at or after it; brands and art and culture per language; the queue times.
 * location/: push tokens, saved flights and user locations, all posted in the query string.
 * signage/arconversion.do: the posted photo is matched against the known signs by its 8x8 average
 * hash, and the sign's translation is drawn onto the photo.
 */
public class MapHandler {

    /** When the CMS files were last changed: they are read once, when the server starts. */
    static final long CMS_MODIFIED = System.currentTimeMillis() / 1000 * 1000;
    static final String SIGNAGE_SALT = "pmp-signage";
    /** The faces the signage translation is drawn with, loaded at its first use. */
    static List<Font> faces;

    static void register(Router router) {
        for (String name : new String[]{"list_maps", "tags", "list_maps_addon", "aa_zone_data"}) {
            router.get("mapcms/" + name, ex -> cms(ex, Data.json("map/" + name + ".json")));
        }
        router.get("mapcms/queueTime", MapHandler::queueTime);
        router.prefix("mapcms/ciq/", MapHandler::ciq);
        router.prefix("mapcms/", MapHandler::perLanguage);

        router.post("location/saveUserToken", MapHandler::saveUserToken);
        router.post("location/getUserSavedFlight", MapHandler::savedFlight);
        router.post("location/saveUserCurrentLocation", MapHandler::saveLocation);
        router.post("location/saveUserFlight", MapHandler::saveFlight);
        router.post("location/deleteUserFlight", ex -> changeFlights(ex, "delete"));
        router.post("location/migrateUserFlight", ex -> changeFlights(ex, "migrate"));
        router.post("location/updateUserFlight", ex -> changeFlights(ex, "update"));

        router.post("signage/arconversion.do", MapHandler::translateSignage);
    }

    // ---------------- map CMS ----------------

    private static SimpleDateFormat httpDate() {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format;
    }

    /** Whether the client's copy (If-Modified-Since) is as new as the file. */
    static boolean notModified(String ifModifiedSince, long modified) {
        if (ifModifiedSince == null) {
            return false;
        }
        try {
            return httpDate().parse(ifModifiedSince).getTime() >= modified;
        } catch (java.text.ParseException e) {
            return false;
        }
    }

    /** A CMS file; its images named "cms/static/NAME.png" (the brands' icons) are sent as their address on this server. */
    static void cms(Exchange ex, JsonElement body) throws IOException {
        ex.responseHeader("Last-Modified", httpDate().format(new Date(CMS_MODIFIED)));
        if (notModified(ex.header("If-Modified-Since"), CMS_MODIFIED)) {
            ex.send(304, "application/json", "");
        } else {
            ex.send(200, "application/json; charset=utf-8", body.toString().replace("\"cms/static/", "\"" + ex.base() + "cms/static/"));
        }
    }

    /** Each queue's URL is this server's address followed by the queue's path. */
    static void queueTime(Exchange ex) throws IOException {
        JsonObject queueTime = Data.json("map/queueTime.json").getAsJsonObject().deepCopy();
        for (JsonElement queue : queueTime.getAsJsonArray("aa_queue_time")) {
            JsonObject q = queue.getAsJsonObject();
            q.addProperty("url", ex.base() + q.get("url").getAsString());
        }
        cms(ex, queueTime);
    }

    static void ciq(Exchange ex) throws IOException {
        String key = ex.path().substring("mapcms/ciq/".length());
        JsonElement queue = Data.json("map/ciq.json").getAsJsonObject().get(key);
        if (queue == null) {
            ex.send(404, "text/plain", "no queue " + key);
            return;
        }
        JsonObject reply = queue.getAsJsonObject().deepCopy();
        reply.addProperty("url", ex.base() + ex.path());
        ex.json(reply);
    }

    /** mapcms/{language}/brands and mapcms/{language}/art_and_culture; unknown languages get English. */
    static void perLanguage(Exchange ex) throws IOException {
        String[] parts = ex.path().split("/");
        String file = parts.length == 3 ? parts[2] : "";
        if (!file.equals("brands") && !file.equals("art_and_culture")) {
            ex.send(404, "text/plain", "no handler for /" + ex.path());
            return;
        }
        JsonObject byLanguage = Data.json("map/" + file + ".json").getAsJsonObject();
        cms(ex, byLanguage.has(parts[1]) ? byLanguage.get(parts[1]) : byLanguage.get("en"));
    }

    // ---------------- location cloud ----------------

    static JsonObject store() {
        return Data.json("map/location.json").getAsJsonObject();
    }

    static JsonObject reply(int code, JsonElement result) {
        JsonObject reply = new JsonObject();
        reply.addProperty("errorCode", code);
        if (result != null) {
            reply.add("result", result);
        }
        return reply;
    }

    static boolean blank(String value) {
        return value == null || value.isEmpty() || value.equals("null");
    }

    static void saveUserToken(Exchange ex) throws IOException {
        String token = ex.param("pushToken");
        if (blank(token) || blank(ex.param("mtelUserId"))) {
            ex.json(reply(1, null));
            return;
        }
        JsonObject user = new JsonObject();
        for (String key : new String[]{"mtelUserId", "language", "deviceId", "externalUserId", "platform"}) {
            user.addProperty(key, ex.param(key));
        }
        synchronized (MapHandler.class) {
            store().getAsJsonObject("users").add(token, user);
        }
        ex.json(reply(0, user));
    }

    static JsonObject user(Exchange ex) throws IOException {
        String token = ex.param("pushToken");
        JsonElement user = blank(token) ? null : store().getAsJsonObject("users").get(token);
        return user == null ? null : user.getAsJsonObject();
    }

    /** The user's flight saved last is the one the map shows. */
    static void savedFlight(Exchange ex) throws IOException {
        synchronized (MapHandler.class) {
            if (user(ex) == null) {
                ex.json(reply(401, null));
                return;
            }
            JsonObject last = null;
            for (JsonElement flight : store().getAsJsonArray("flights")) {
                if (flight.getAsJsonObject().get("pushToken").getAsString().equals(ex.param("pushToken"))) {
                    last = flight.getAsJsonObject();
                }
            }
            if (last == null) {
                ex.json(reply(404, null));
                return;
            }
            JsonObject result = new JsonObject();
            result.addProperty("mtelRecordId", last.get("mtelRecordId").getAsString());
            result.addProperty("preferredIdentifier", last.get("flightNo").getAsString());
            result.addProperty("flightNo", last.get("flightNo").getAsString());
            result.addProperty("travelTime", last.get("flightDate").getAsLong());
            result.addProperty("flightStatus", last.get("isArrival").getAsString().equals("1") ? "Arrival" : "Departure");
            ex.json(reply(0, result));
        }
    }

    static void saveLocation(Exchange ex) throws IOException {
        JsonObject user = user(ex);
        if (user == null) {
            ex.json(reply(401, null));
            return;
        }
        synchronized (MapHandler.class) {
            JsonObject location = new JsonObject();
            for (String key : new String[]{"AAZoneId", "x", "y", "floor"}) {
                location.addProperty(key, ex.param(key));
            }
            user.add("location", location);
        }
        JsonObject result = new JsonObject();
        result.addProperty("promotionDisplayUntilTimestamp", System.currentTimeMillis() + 10 * 60 * 1000);
        ex.json(reply(0, result));
    }

    /** enable=1 saves the flight for the user's device, enable=0 removes it. */
    static void saveFlight(Exchange ex) throws IOException {
        Map<String, String> p = ex.params();
        if (user(ex) == null || blank(p.get("mtelRecordId")) || blank(p.get("flightNo"))) {
            ex.json(reply(user(ex) == null ? 401 : 1, null));
            return;
        }
        synchronized (MapHandler.class) {
            JsonArray flights = store().getAsJsonArray("flights");
            for (int i = flights.size() - 1; i >= 0; i--) {
                JsonObject f = flights.get(i).getAsJsonObject();
                if (f.get("pushToken").getAsString().equals(p.get("pushToken")) && f.get("mtelRecordId").getAsString().equals(p.get("mtelRecordId"))) {
                    flights.remove(i);
                }
            }
            if ("1".equals(p.get("enable"))) {
                JsonObject flight = new JsonObject();
                for (String key : new String[]{"pushToken", "deviceId", "externalUserId", "mtelRecordId", "flightNo", "isArrival"}) {
                    flight.addProperty(key, blank(p.get(key)) ? "" : p.get(key));
                }
                flight.addProperty("flightDate", Long.parseLong(p.get("flightDate")));
                flight.add("extra", Exchange.GSON.fromJson(p.get("extra"), JsonObject.class));
                flights.add(flight);
            }
        }
        ex.json(reply(0, null));
    }

    /**
     * delete: the device's flights are removed (sign-out). migrate: the device's flights now belong
     * to the member externalUserId (sign-in). update: the member's flights from other devices are
     * copied to this device.
     */
    static void changeFlights(Exchange ex, String action) throws IOException {
        String token = ex.param("pushToken"), device = ex.param("deviceId"), member = ex.param("externalUserId");
        if (blank(token) || blank(device)) {
            ex.json(reply(1, null));
            return;
        }
        int changed = 0;
        synchronized (MapHandler.class) {
            JsonArray flights = store().getAsJsonArray("flights");
            JsonArray copies = new JsonArray();
            for (int i = flights.size() - 1; i >= 0; i--) {
                JsonObject f = flights.get(i).getAsJsonObject();
                boolean mine = f.get("pushToken").getAsString().equals(token) && f.get("deviceId").getAsString().equals(device);
                if (action.equals("delete") && mine) {
                    flights.remove(i);
                    changed++;
                } else if (action.equals("migrate") && mine && !blank(member)) {
                    f.addProperty("externalUserId", member);
                    changed++;
                } else if (action.equals("update") && !mine && !blank(member) && f.get("externalUserId").getAsString().equals(member)) {
                    JsonObject copy = f.deepCopy();
                    copy.addProperty("pushToken", token);
                    copy.addProperty("deviceId", device);
                    copies.add(copy);
                    changed++;
                }
            }
            flights.addAll(copies);
        }
        JsonObject result = new JsonObject();
        result.addProperty("count", changed);
        ex.json(reply(0, result));
    }

    // ---------------- AR signage ----------------

    /** The token the camera's native helper signs a request key with. */
    static String signageToken(String key) {
        long h = 0xcbf29ce484222325L;
        for (byte b : (SIGNAGE_SALT + key).getBytes(StandardCharsets.UTF_8)) {
            h ^= b & 0xff;
            h *= 0x100000001b3L;
        }
        return String.format("%016x", h);
    }

    /** 64 bits: each cell of an 8x8 grey thumbnail brighter than the thumbnail's mean. */
    static long averageHash(BufferedImage image) {
        BufferedImage small = new BufferedImage(8, 8, BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D g = small.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(image.getScaledInstance(8, 8, java.awt.Image.SCALE_AREA_AVERAGING), 0, 0, null);
        g.dispose();
        int[] grey = small.getRaster().getPixels(0, 0, 8, 8, new int[64]);
        double mean = 0;
        for (int v : grey) {
            mean += v / 64.0;
        }
        long hash = 0;
        for (int i = 0; i < 64; i++) {
            if (grey[i] > mean) {
                hash |= 1L << i;
            }
        }
        return hash;
    }

    /** The sign whose hash is within 10 bits of the photo's, or null. */
    static JsonObject matchSign(BufferedImage photo) {
        long hash = averageHash(photo);
        JsonObject best = null;
        int bestDistance = 11;
        for (JsonElement sign : Data.json("map/signage.json").getAsJsonArray()) {
            int distance = Long.bitCount(hash ^ Long.parseUnsignedLong(sign.getAsJsonObject().get("hash").getAsString(), 16));
            if (distance < bestDistance) {
                bestDistance = distance;
                best = sign.getAsJsonObject();
            }
        }
        if (best != null) {
            best = best.deepCopy();
            best.addProperty("score", 1 - bestDistance / 64f);
        }
        return best;
    }

    static void translateSignage(Exchange ex) throws IOException {
        long start = System.currentTimeMillis();
        Multipart form = Multipart.parse(ex);
        JsonObject reply = new JsonObject();
        String key = form.fields.get("key"), token = form.fields.get("token"), language = form.fields.get("language");
        BufferedImage photo = form.file == null ? null : ImageIO.read(new ByteArrayInputStream(form.file));
        JsonObject sign = photo == null ? null : matchSign(photo);
        if (key == null || !signageToken(key).equals(token)) {
            reply.addProperty("errorCode", 401);
            reply.addProperty("errorMessage", "Invalid token");
        } else if (photo == null) {
            reply.addProperty("errorCode", 2);
            reply.addProperty("errorMessage", "No image");
        } else if (sign == null || !sign.getAsJsonObject("text").has(language)) {
            reply.addProperty("errorCode", 3);
            reply.addProperty("errorMessage", sign == null ? "No signage found" : "Language not supported");
        } else {
            reply.addProperty("errorCode", 0);
            reply.addProperty("errorMessage", "");
            reply.addProperty("result", Base64.getEncoder().encodeToString(drawTranslation(photo, sign.getAsJsonObject("text").get(language).getAsString())));
            reply.addProperty("score", sign.get("score").getAsFloat());
            reply.addProperty("signageId", sign.get("id").getAsInt());
        }
        reply.addProperty("time", System.currentTimeMillis() - start);
        ex.json(reply);
    }

    /** The photo with the translation written over its middle band, as a JPEG. */
    static byte[] drawTranslation(BufferedImage photo, String text) throws IOException {
        BufferedImage out = new BufferedImage(photo.getWidth(), photo.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.drawImage(photo, 0, 0, null);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        int band = photo.getHeight() / 3;
        g.setColor(new Color(0x1a, 0x1a, 0x1a));
        g.fillRect(0, band, photo.getWidth(), band);
        int size = band / 2;
        Font face = face(text);
        Font font = face.deriveFont((float) size);
        while (size > 8 && g.getFontMetrics(font).stringWidth(text) > photo.getWidth() * 9 / 10) {
            font = face.deriveFont((float) --size);
        }
        g.setFont(font);
        g.setColor(new Color(0xff, 0xd5, 0x00));
        FontMetrics m = g.getFontMetrics();
        g.drawString(text, (photo.getWidth() - m.stringWidth(text)) / 2, band + (band - m.getHeight()) / 2 + m.getAscent());
        g.dispose();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(out, "jpg", jpeg);
        return jpeg.toByteArray();
    }

    /**
     * The first bold face that has every glyph of the text: the JDK's sans serif, then Android's Noto faces
     * (traditional Chinese, which also holds kana and hangul; Devanagari; Thai) from Robolectric's native
     * runtime, which the build already holds.
     */
    static synchronized Font face(String text) throws IOException {
        if (faces == null) {
            faces = new ArrayList<>();
            faces.add(new Font(Font.SANS_SERIF, Font.BOLD, 1));
            for (String name : new String[]{"NotoSansCJK-Bold.ttc", "NotoSansDevanagari-Bold.ttf", "NotoSansThai-Bold.ttf"}) {
                try (InputStream in = new BufferedInputStream(MapHandler.class.getResourceAsStream("/fonts/" + name))) {
                    for (Font f : Font.createFonts(in)) {
                        if (!f.getFontName().contains("CJK") || f.getFontName().equals("Noto Sans CJK TC Bold")) {
                            faces.add(f);
                        }
                    }
                } catch (FontFormatException e) {
                    throw new IOException(e);
                }
            }
        }
        for (Font f : faces) {
            if (f.canDisplayUpTo(text) < 0) {
                return f;
            }
        }
        return faces.get(0);
    }

    /** A multipart/form-data body: its text fields and its one file. */
    static class Multipart {
        final Map<String, String> fields = new java.util.HashMap<>();
        byte[] file;

        static Multipart parse(Exchange ex) throws IOException {
            Multipart form = new Multipart();
            String type = ex.header("Content-Type");
            int b = type == null ? -1 : type.indexOf("boundary=");
            if (b < 0) {
                return form;
            }
            byte[] body = ex.bodyBytes();
            byte[] boundary = ("--" + type.substring(b + 9)).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, boundary, 0);
            while (pos >= 0) {
                int headerStart = pos + boundary.length + 2;
                int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
                int next = indexOf(body, boundary, headerStart);
                if (headerEnd < 0 || next < 0) {
                    break;
                }
                String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
                byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, next - 2);
                java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
                if (headers.contains("filename=")) {
                    form.file = content;
                } else if (name.find()) {
                    form.fields.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                }
                pos = next;
            }
            return form;
        }

        static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = from; i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }
    }
}
