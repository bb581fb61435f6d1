package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * The server settings (data/foundation/settings.json) and the version check SplashActivity makes
 * on every launch: the kill switch "turn_on_app", the Android hard and soft update versions with
 * the store links ("aosv"), and for each app version in "link_versions" the service addresses the
 * app then uses ("aos_api_link"), all on this server. POST stub/settings with a JSON object
 * changes settings while the server runs, e.g. {"turn_on_app": "false"}. The CMS's static images
 * (cms/static/NAME.png, placeholders in data/foundation/static) are the ads' banners, the shop
 * promotions' pictures, the car park's photo and charges, the airlines' logo, the brands' icons (brand_EXTERNALID.png)
 * and the chat bot's shop cards.
 */
public class FoundationHandler {

    private static JsonObject settings;

    static synchronized JsonObject settings() {
        if (settings == null) {
            settings = Data.json("foundation/settings.json").getAsJsonObject().deepCopy();
        }
        return settings;
    }

    static void register(Router router) {
        settings = null;
        router.get("flight/app/version", ex -> {
            JsonObject s = settings();
            JsonObject reply = new JsonObject();
            reply.addProperty("turn_on_app", s.get("turn_on_app").getAsString());
            JsonObject aosv = new JsonObject();
            for (String key : new String[]{"hard_version", "soft_version", "playstore_link", "apk_link"}) {
                aosv.add(key, s.get(key));
            }
            reply.add("aosv", aosv);
            JsonObject links = new JsonObject();
            for (JsonElement version : s.getAsJsonArray("link_versions")) {
                JsonObject link = new JsonObject();
                link.addProperty("flightApi", ex.base() + "flight/");
                link.addProperty("sparking", ex.base() + "sparking/");
                link.addProperty("cmsApi", ex.base() + "cms/");
                link.addProperty("push", ex.base() + "push/");
                link.addProperty("chatbot", ex.base() + "chatbot/");
                link.addProperty("member", ex.base() + "member/");
                links.add(version.getAsString(), link);
            }
            reply.add("aos_api_link", links);
            ex.json(reply);
        });
        router.prefix("cms/static/", ex -> ex.image("foundation/static"));
        router.post("stub/settings", ex -> {
            synchronized (FoundationHandler.class) {
                for (Map.Entry<String, JsonElement> entry : ex.json().getAsJsonObject().entrySet()) {
                    settings().add(entry.getKey(), entry.getValue());
                }
                ex.json(settings());
            }
        });
    }
}
