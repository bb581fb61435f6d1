package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The shopdine part's endpoints (ShopDine, ArtCulture, Facilities, DepArrProcedure, UsefulInfo), with its data under data/shopdine/:
 * the CMS's local promotions (promotions.json, each with a page), its information lists by type
 * (information.json: passenger_guide, mainland_transport, facilities_and_services), the cancelling
 * of a member's or guest's favourite (kept in its record, as subscribeFavorite keeps it), and the
 * search and access records the app posts for each installation.
 */
public class ShopDineHandler {

    static final Map<String, List<Map<String, String>>> HISTORY = new LinkedHashMap<>();

    static void register(Router router) {
        router.get("cms/api/getLocalPromos", ex -> {
            String lang = HomeHandler.lang(ex.param("lang"));
            JsonArray list = new JsonArray();
            for (JsonElement e : Data.json("shopdine/promotions.json").getAsJsonObject().getAsJsonArray("promotions")) {
                JsonObject p = e.getAsJsonObject();
                JsonObject out = new JsonObject();
                out.addProperty("title", HomeHandler.text(p.getAsJsonObject("title"), lang));
                out.addProperty("text", "<a href=\"" + page(ex.base(), p, lang) + "\">" + HomeHandler.text(p.getAsJsonObject("text"), lang) + "</a>");
                out.addProperty("image", p.get("image").getAsString());
                out.addProperty("icon", "");
                out.addProperty("url", page(ex.base(), p, lang));
                list.add(out);
            }
            ex.json(list);
        });
        router.prefix("cms/shopdine/promotion/", ex -> {
            String lang = HomeHandler.lang(ex.param("lang"));
            String id = ex.path().substring(ex.path().lastIndexOf('/') + 1);
            for (JsonElement e : Data.json("shopdine/promotions.json").getAsJsonObject().getAsJsonArray("promotions")) {
                JsonObject p = e.getAsJsonObject();
                if (p.get("id").getAsString().equals(id)) {
                    ex.html("<html><body><h2>" + HomeHandler.text(p.getAsJsonObject("title"), lang) + "</h2><p>"
                            + HomeHandler.text(p.getAsJsonObject("text"), lang) + "</p></body></html>");
                    return;
                }
            }
            ex.send(404, "text/plain", "no promotion");
        });
        router.get("cms/api/getInformation", ex -> {
            JsonObject types = Data.json("shopdine/information.json").getAsJsonObject();
            String type = ex.param("type");
            if (type == null || !types.has(type)) {
                ex.send(404, "text/plain", "no information of type " + type);
                return;
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("status", 0);
            reply.add("result", types.getAsJsonObject(type).get(HomeHandler.lang(ex.param("lang"))));
            ex.json(reply);
        });
        router.post("member/HkiaScheduled/myFavorite/cancelSubscribeFavorite", ex -> {
            JsonObject m = MemberHandler.favoritesOwner(ex);
            if (m != null) {
                String subscribeId = ex.param("subscribeId");
                boolean removed = false;
                for (Map.Entry<String, JsonElement> type : m.getAsJsonObject("favorites").entrySet()) {
                    JsonArray ids = type.getValue().getAsJsonArray();
                    for (int i = 0; i < ids.size() && !removed; i++) {
                        // the subscription id subscribeFavorite gives: type and favourite id, the same for a guest
                        // and for the member who uploads the guest's favourites after login
                        if ((type.getKey() + "-" + ids.get(i).getAsString()).equals(subscribeId)) {
                            ids.remove(i);
                            removed = true;
                        }
                    }
                }
                if (removed) {
                    ex.ok(null);
                } else {
                    ex.fail(1, "No such favourite.");
                }
            }
        });
        router.post("cms/api/baggage/SaveSearchHistory", ex -> record(ex, "search_category", "search_keyword"));
        router.post("cms/api/baggage/saveAccessHistory", ex -> record(ex, "access_category", "access_detail"));
        router.post("cms/api/baggage/saveFlightAccessHistory", ex -> record(ex, "access_category", "access_detail"));
        router.get("stub/shopdine/history", ex -> {
            synchronized (HISTORY) {
                ex.json(HISTORY.getOrDefault(ex.param("device_id"), new ArrayList<>()));
            }
        });
    }

    static String page(String base, JsonObject promotion, String lang) {
        return base + "cms/shopdine/promotion/" + promotion.get("id").getAsString() + "?lang=" + lang;
    }

    /** Keeps the record under the installation that sent it, in the order received. */
    static void record(Exchange ex, String categoryField, String valueField) throws java.io.IOException {
        Map<String, String> entry = new LinkedHashMap<>();
        entry.put("category", ex.param(categoryField));
        entry.put("value", ex.param(valueField));
        synchronized (HISTORY) {
            HISTORY.computeIfAbsent(String.valueOf(ex.param("new_device_id")), k -> new ArrayList<>()).add(entry);
        }
        ex.ok(null);
    }
}
