package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The start part's endpoints (Base (splash, main screen), Setting, More, Testing), with its data
 * under data/start/: the full-screen ads MainActivity loads (their news pages are the home part's),
 * the ads the user closes or asks not to see again, the airport notice and road condition push
 * settings SettingFragment and SplashActivity save and read per device (the latest-flight notice is
 * the flights part's), a member's language, the POI mapping, and the privacy page the settings
 * open.
 */
public class StartHandler {

    /** Ads each device asked not to see again, by device id. */
    private static final Map<String, Set<String>> ignoredAds = new HashMap<>();
    /** Push notice settings by device id: "airport" ("1" or "0"), "road" ("0" or "1"). */
    private static final Map<String, Map<String, String>> notices = new HashMap<>();

    static void register(Router router) {
        ignoredAds.clear();
        notices.clear();

        router.get("cms/api/content/getCrazyAds", ex -> {
            String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            Set<String> ignored = ignoredAds.getOrDefault(ex.param("duuid"), new HashSet<>());
            JsonArray ads = new JsonArray();
            for (JsonElement e : localize(Data.json("start/ads.json"), lang(ex)).getAsJsonArray()) {
                JsonObject ad = e.getAsJsonObject();
                String id = ad.get("id").getAsString();
                if (ignored.contains(id) || now.compareTo(ad.get("start_time").getAsString()) < 0
                        || now.compareTo(ad.get("end_time").getAsString()) >= 0) {
                    continue;
                }
                ad.addProperty("banner", ex.base() + ad.get("banner").getAsString());
                JsonObject entry = new JsonObject();
                entry.add("popup", ad.remove("popup"));
                entry.add("advertisement", ad);
                ads.add(entry);
            }
            JsonObject result = new JsonObject();
            result.add("crazy_ad_new", ads);
            ex.json(reply(result));
        });

        router.post("cms/api/content/advertisementIgnore", ex -> {
            String device = ex.param("device_id");
            String ad = ex.param("advertisement_id");
            if (device == null || ad == null || ad.isEmpty()) {
                ex.fail(1, "advertisement_id and device_id are required");
                return;
            }
            synchronized (ignoredAds) {
                ignoredAds.computeIfAbsent(device, d -> new HashSet<>()).add(ad);
            }
            ex.ok(ad);
        });

        router.post("cms/api/content/advertisementClose", ex -> {
            String ad = ex.param("advertisement_id");
            if (ad == null || ad.isEmpty()) {
                ex.fail(1, "advertisement_id is required");
            } else {
                ex.ok(ad);
            }
        });

        router.get("cms/api/content/getPoiMapping", ex -> {
            JsonObject reply = new JsonObject();
            reply.addProperty("status", "0");
            reply.add("result", Data.json("start/poi_mapping.json"));
            ex.json(reply);
        });

        router.get("flight/content/privacy", ex ->
                ex.html(localize(Data.json("start/pages.json").getAsJsonObject().get("privacy"), lang(ex)).getAsString()));

        // A member's language, which MainActivity sends after the language changes.
        router.post("member/HkiaScheduled/syncUserLanguage", ex -> {
            String member = Tokens.check(ex.token());
            if (member == null) {
                ex.fail(100001, "Login expired");
            } else {
                ex.ok(lang(ex));
            }
        });

        // Push notice settings: the body is "params=" and the encrypted request object.
        router.post("flight/HkiaPush/api/regnotification", ex -> notice(ex, "airport", "1"));
        router.post("flight/HkiaPush/api/deregnotification", ex -> notice(ex, "airport", "0"));
        router.post("flight/HkiaPush/api/setNotificationSetting", ex -> notice(ex, "road", null));
        router.post("flight/HkiaPush/api/getNotificationSetting", ex -> {
            JsonObject request = decrypt(ex);
            JsonArray reply = new JsonArray();
            if (request == null) {
                reply.add("0");
            } else {
                synchronized (notices) {
                    reply.add(notices.getOrDefault(device(request), new HashMap<>()).getOrDefault("road", "0"));
                }
            }
            ex.json(reply);
        });
    }

    /** Stores one setting of the requesting device; answers ["1"] when stored, ["0"] when not. */
    private static void notice(Exchange ex, String key, String value) throws Exception {
        JsonObject request = decrypt(ex);
        String setting = value != null ? value
                : request != null && request.has("setting") ? request.get("setting").getAsString() : null;
        JsonArray reply = new JsonArray();
        if (request == null || device(request).isEmpty() || !("0".equals(setting) || "1".equals(setting))) {
            reply.add("0");
        } else {
            synchronized (notices) {
                notices.computeIfAbsent(device(request), d -> new HashMap<>()).put(key, setting);
            }
            reply.add("1");
        }
        ex.json(reply);
    }

    /** The request object the app encrypted with com.evnevo.encrypt.Encrypt, or null. */
    private static JsonObject decrypt(Exchange ex) throws java.io.IOException {
        JsonObject request = FlightsHandler.request(ex);
        return request.size() == 0 ? null : request;
    }

    /** A device is its installation id, else its push token. */
    private static String device(JsonObject request) {
        for (String key : new String[]{"deviceId", "token"}) {
            if (request.has(key) && !request.get(key).isJsonNull() && !request.get(key).getAsString().isEmpty()) {
                return request.get(key).getAsString();
            }
        }
        return "";
    }

    private static String lang(Exchange ex) throws Exception {
        String lang = ex.param("lang");
        return lang == null ? "en" : lang;
    }

    /** A copy of data with every {"en", "tc", "sc"} object replaced by its text in lang (else en). */
    static JsonElement localize(JsonElement data, String lang) {
        if (data.isJsonObject()) {
            JsonObject object = data.getAsJsonObject();
            if (object.has("en") && object.get("en").isJsonPrimitive()) {
                return object.has(lang) ? object.get(lang) : object.get("en");
            }
            JsonObject copy = new JsonObject();
            for (Map.Entry<String, JsonElement> e : object.entrySet()) {
                copy.add(e.getKey(), localize(e.getValue(), lang));
            }
            return copy;
        }
        if (data.isJsonArray()) {
            JsonArray copy = new JsonArray();
            for (JsonElement e : data.getAsJsonArray()) {
                copy.add(localize(e, lang));
            }
            return copy;
        }
        return data;
    }

    private static JsonObject reply(JsonObject result) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", 0);
        reply.add("result", result);
        return reply;
    }
}
