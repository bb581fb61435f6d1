package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

/**
 * The home part's endpoints (Home, Bookmark, widget, Push, Fcm, Wear), with its data under data/home/:
 * the CMS home info (news, promotions, feature switches) with a page for each item, each
 * installation's inbox (made from inbox.json's templates when the installation first asks, then
 * read, deleted and added to as the app posts), the home menu (menu.json's default, then what each
 * member or installation posts), the home card list built from these and the flights the
 * installation or member bookmarked and the car park bookings it follows, and the baggage push
 * receipts.
 */
public class HomeHandler {

    static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    static int nextItemId = 1000;
    static final Map<Long, String> PUSH_RECEIPTS = new HashMap<>();

    static void register(Router router) {
        router.get("cms/api/getHomeInfo", ex -> ex.json(homeInfo(lang(ex.param("lang")), ex.base())));
        router.prefix("cms/news/", ex -> ex.html(page(item("news", ex.path()), lang(ex.param("lang")))));
        router.prefix("cms/promotion/", ex -> ex.html(page(item("promotions", ex.path()), lang(ex.param("lang")))));

        router.post("member/HkiaScheduled/homePage/homePageInfo", ex -> ex.ok(cardList(ex)));
        router.post("member/HkiaScheduled/homePage/updateUserBubbles", ex -> {
            JsonArray bubbles = new JsonParser().parse(str(ex.param("bubblesInfo"), "[]")).getAsJsonArray();
            synchronized (HomeHandler.class) {
                menu().getAsJsonObject("owners").add(owner(ex), bubbles);
            }
            ex.ok(true);
        });

        router.post("member/HkiaScheduled/userInbox/getMessages", ex -> {
            String type = str(ex.param("messageType"), "");
            String lang = lang(ex.param("lang"));
            JsonArray messages = new JsonArray();
            int unread = 0;
            synchronized (HomeHandler.class) {
                for (JsonElement e : inbox(ex.param("device_id"))) {
                    JsonObject m = e.getAsJsonObject();
                    unread += m.get("hasRead").getAsInt() == 0 ? 1 : 0;
                    if (type.isEmpty() || type.equals(m.get("messageType").getAsString())) {
                        messages.add(shown(m, lang));
                    }
                }
            }
            JsonObject data = new JsonObject();
            data.add("messages", messages);
            data.addProperty("unreadCount", unread);
            ex.ok(data);
        });
        router.post("member/HkiaScheduled/userInbox/readMessage", ex -> {
            synchronized (HomeHandler.class) {
                JsonObject m = message(ex.param("itemId"));
                if (m != null) {
                    m.addProperty("hasRead", 1);
                }
                ex.ok(m != null);
            }
        });
        router.post("member/HkiaScheduled/userInbox/deleteMessage", ex -> {
            boolean found = false;
            synchronized (HomeHandler.class) {
                for (Map.Entry<String, JsonElement> device : devices().entrySet()) {
                    JsonArray list = device.getValue().getAsJsonArray();
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getAsJsonObject().get("itemId").getAsString().equals(ex.param("itemId"))) {
                            list.remove(i);
                            found = true;
                            break;
                        }
                    }
                }
            }
            ex.ok(found);
        });
        router.post("member/HkiaScheduled/userInbox/readAllMessage", ex -> {
            synchronized (HomeHandler.class) {
                for (JsonElement e : inbox(ex.param("device_id"))) {
                    e.getAsJsonObject().addProperty("hasRead", 1);
                }
            }
            ex.ok(true);
        });
        router.post("member/HkiaScheduled/userInbox/deleteAllMessage", ex -> {
            synchronized (HomeHandler.class) {
                JsonArray list = inbox(ex.param("device_id"));
                while (list.size() > 0) {
                    list.remove(0);
                }
            }
            ex.ok(true);
        });
        router.post("member/HkiaScheduled/userInbox/saveCpMessage", ex -> {
            String title = str(ex.param("title"), "");
            String content = str(ex.param("content"), "");
            if (title.isEmpty() && content.isEmpty()) {
                ex.fail(1, "Empty message");
                return;
            }
            String time = str(ex.param("updateTime"), "");
            JsonObject m = new JsonObject();
            m.addProperty("messageType", "Personal_Message");
            m.addProperty("title", title);
            m.addProperty("content", content);
            m.addProperty("lastUpdated", time.length() >= 16 ? time.substring(0, 16) : LocalDateTime.now().format(MINUTE));
            synchronized (HomeHandler.class) {
                m.addProperty("itemId", nextItemId++);
                m.addProperty("hasRead", 0);
                inbox(ex.param("deviceId")).add(m);
            }
            ex.ok(true);
        });

        router.post("push/HkiaScheduled/baggage/updatePushHistory", ex -> ex.ok(receipt(ex, "baggage")));
        router.post("push/HkiaScheduled/baggage/updateMaintenancePushHistory", ex -> ex.ok(receipt(ex, "maintenance")));
    }

    /** The app's language codes ("tc", "zh_tw", "sc", "zh_cn", ...) as the data's "en", "tc" or "sc". */
    static String lang(String code) {
        String c = code == null ? "" : code.toLowerCase();
        return c.equals("tc") || c.contains("tw") || c.contains("hk") ? "tc" : c.equals("sc") || c.contains("cn") ? "sc" : "en";
    }

    static String str(String value, String otherwise) {
        return value == null ? otherwise : value;
    }

    static String text(JsonObject names, String lang) {
        return names.get(lang).getAsString();
    }

    // ---- the CMS home info ----

    static JsonObject homeInfo(String lang, String base) {
        JsonObject info = Data.json("home/home_info.json").getAsJsonObject();
        JsonObject result = new JsonObject();
        for (String flag : new String[]{"show_suggested_app", "enable_transport", "enable_baggage", "enable_weather"}) {
            result.add(flag, info.get(flag));
        }
        JsonArray promotions = new JsonArray();
        for (JsonElement e : info.getAsJsonArray("promotions")) {
            JsonObject p = e.getAsJsonObject();
            JsonObject out = new JsonObject();
            out.add("id", p.get("id"));
            out.addProperty("title", text(p.getAsJsonObject("title"), lang));
            out.addProperty("banner", "");
            out.addProperty("url", base + "cms/promotion/" + p.get("id").getAsString() + "?lang=" + lang);
            promotions.add(out);
        }
        result.add("shopping_and_dining_promotion", promotions);
        JsonArray contents = new JsonArray();
        for (JsonElement e : info.getAsJsonArray("news")) {
            JsonObject n = e.getAsJsonObject();
            JsonObject out = new JsonObject();
            out.addProperty("id", n.get("id").getAsString());
            out.addProperty("title", text(n.getAsJsonObject("title"), lang));
            out.addProperty("description", text(n.getAsJsonObject("description"), lang));
            out.addProperty("image", "");
            out.addProperty("thumbnail", "");
            out.addProperty("detail", base + "cms/news/" + n.get("id").getAsString() + "?lang=" + lang);
            out.addProperty("hide_image", "0");
            out.addProperty("hide_title", "0");
            contents.add(out);
        }
        JsonObject news = new JsonObject();
        news.addProperty("id", 1);
        news.add("contents", contents);
        result.add("latest_news", news);
        JsonObject reply = new JsonObject();
        reply.addProperty("status", 0);
        reply.add("result", result);
        return reply;
    }

    /** The news or promotion whose id ends the path, or null. */
    static JsonObject item(String list, String path) {
        String id = path.substring(path.lastIndexOf('/') + 1);
        for (JsonElement e : Data.json("home/home_info.json").getAsJsonObject().getAsJsonArray(list)) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static String page(JsonObject item, String lang) {
        if (item == null) {
            return "<html><body><p>Not found</p></body></html>";
        }
        String body = item.has("description") ? "<p>" + text(item.getAsJsonObject("description"), lang) + "</p>" : "";
        return "<html><body><h2>" + text(item.getAsJsonObject("title"), lang) + "</h2>" + body + "</body></html>";
    }

    // ---- the card list and the menu ----

    /** The menu and the card list belong to the member when the token is known, else to the installation. */
    static String owner(Exchange ex) throws IOException {
        String member = Tokens.check(ex.token());
        return member != null ? "member:" + member : "device:" + str(ex.param("device_id"), "");
    }

    static JsonObject menu() {
        return Data.json("home/menu.json").getAsJsonObject();
    }

    static JsonObject cardList(Exchange ex) throws IOException {
        String lang = lang(ex.param("lang"));
        JsonObject data = new JsonObject();
        JsonArray remind = new JsonArray();
        synchronized (HomeHandler.class) {
            for (JsonElement e : inbox(ex.param("device_id"))) {
                JsonObject m = e.getAsJsonObject();
                if (m.get("hasRead").getAsInt() == 0 && m.get("messageType").getAsString().equals("Special_Announcement")) {
                    remind.add(shown(m, lang));
                }
            }
            JsonElement bubbles = menu().getAsJsonObject("owners").get(owner(ex));
            data.add("BUBBLES", (bubbles != null ? bubbles : menu().get("bubbles")).deepCopy());
        }
        JsonArray flights = new JsonArray();
        for (JsonObject f : FlightsHandler.trackedFlights(ex.param("device_id"), Tokens.check(ex.token()), ex.param("lang"), ex.base())) {
            flights.add(f);
        }
        data.add("FLIGHTS", flights);
        data.add("REMIND", remind);
        JsonArray parking = ParkingHandler.bookingsOf("device:" + str(ex.param("device_id"), ""));
        String member = Tokens.check(ex.token());
        if (member != null) {
            for (JsonElement booking : ParkingHandler.bookingsOf("member:" + member)) {
                if (!parking.contains(booking)) {
                    parking.add(booking);
                }
            }
        }
        data.add("PARKING", parking);
        return data;
    }

    // ---- the inbox ----

    static JsonObject devices() {
        return Data.json("home/inbox.json").getAsJsonObject().getAsJsonObject("devices");
    }

    /** The installation's messages, made from the templates on its first request. */
    static JsonArray inbox(String deviceId) {
        String id = str(deviceId, "");
        JsonArray list = (JsonArray) devices().get(id);
        if (list == null) {
            list = new JsonArray();
            for (JsonElement e : Data.json("home/inbox.json").getAsJsonObject().getAsJsonArray("templates")) {
                JsonObject m = e.getAsJsonObject().deepCopy();
                m.addProperty("itemId", nextItemId++);
                m.addProperty("hasRead", 0);
                m.addProperty("lastUpdated", LocalDateTime.now().minusHours(m.remove("hoursAgo").getAsLong()).format(MINUTE));
                list.add(m);
            }
            devices().add(id, list);
        }
        return list;
    }

    static JsonObject message(String itemId) {
        for (Map.Entry<String, JsonElement> device : devices().entrySet()) {
            for (JsonElement e : device.getValue().getAsJsonArray()) {
                if (e.getAsJsonObject().get("itemId").getAsString().equals(itemId)) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** A message as the app reads it (InboxMessageEntity), its texts in the language asked. */
    static JsonObject shown(JsonObject m, String lang) {
        JsonObject out = m.deepCopy();
        for (String field : new String[]{"title", "content"}) {
            if (out.get(field).isJsonObject()) {
                out.addProperty(field, text(out.getAsJsonObject(field), lang));
            }
        }
        return out;
    }

    // ---- push receipts ----

    static boolean receipt(Exchange ex, String kind) throws IOException {
        long id = Long.parseLong(str(ex.param("historyId"), "0"));
        synchronized (PUSH_RECEIPTS) {
            PUSH_RECEIPTS.put(id, kind);
        }
        return id > 0;
    }

    /** The kind of push ("baggage" or "maintenance") the app reported receiving under this history id, or null. */
    public static String pushReceipt(long historyId) {
        synchronized (PUSH_RECEIPTS) {
            return PUSH_RECEIPTS.get(historyId);
        }
    }
}
