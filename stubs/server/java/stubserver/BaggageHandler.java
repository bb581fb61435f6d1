/*
 * Serves the baggage arrival notice endpoints from an in-memory JSON store loaded from the data
 * file, with each route registered on the Router in register. Every state-changing endpoint goes
 * through handle, which locks on the class, records the device's push token, runs the action
 * against the store and writes its reply. Tags carry device, member_id, email, flight_id and lost
 * fields, and visible, mine and ofEmail select among them by owner.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The baggage part's endpoints (BaggageArrivalNotice, Scanner), with its data under data/baggage/:
 * the baggage arrival notice server. Tags are kept per installation ("new_device_id") and per
 * member; a guest registers tags with an e-mail address and the verification code the server
 * "mails" (kept here, read back with GET stub/baggage/code?email=...), a member with a confirmed
 * e-mail subscribes directly. Tags are bound to arriving flights of the flight table, reset, reported
 * lost, unregistered and moved to a new device. The service outage window is the server setting
 * "baggage_outage_start" / "baggage_outage_end" (POST stub/settings), else the data file's; binding a
 * flight scheduled inside it is refused. Replies are {"status": code, "result": {...}}.
 */
public class BaggageHandler {

    static final DateTimeFormatter OUTAGE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final String API = "cms/api/baggage/";
    static final SecureRandom RANDOM = new SecureRandom();

    /** The data file, copied at start: settings, colour rules, counters, devices and tags. */
    static JsonObject store;
    /** Verification codes mailed, by lower-case e-mail address. */
    static final Map<String, String> CODES = new HashMap<>();

    static void register(Router router) {
        // The deep copy keeps tag edits out of the JSON that Data returned, so calling register
        // again starts over from the file's state and, with CODES cleared, forgets every mailed
        // code.
        store = Data.json("baggage/baggage.json").getAsJsonObject().deepCopy();
        CODES.clear();
        router.get(API + "tagColorCodeMapping", ex -> ex.json(reply(0, result("mapping_rule", store.get("mapping_rule")))));
        router.post(API + "getCounterList", ex -> {
            JsonObject counters = byLang(store.getAsJsonObject("counters"), ex.param("lang")).getAsJsonObject().deepCopy();
            counters.addProperty("banner", ex.base() + "cms/baggage/images/" + str(counters, "banner"));
            ex.json(reply(0, counters));
        });
        router.prefix("cms/baggage/images/", ex -> ex.image("baggage/images"));
        router.prefix("flight/hkiasvr/tagtips/", ex -> ex.image("baggage/images"));
        router.post(API + "getMessage", ex -> {
            JsonObject outage = result("service_outage_start_time", outage("start"));
            outage.addProperty("service_outage_end_time", outage("end").getAsString());
            outage.add("message", byLang(store.getAsJsonObject("outage").getAsJsonObject("message"), ex.param("lang")));
            ex.json(reply(0, outage));
        });
        router.post(API + "rejectTermsAndConditions", ex -> handle(ex, BaggageHandler::terms));
        router.post(API + "getTagList", ex -> handle(ex, BaggageHandler::tagList));
        router.post(API + "valid", ex -> handle(ex, BaggageHandler::valid));
        router.post(API + "validName", ex -> handle(ex, BaggageHandler::validName));
        router.post(API + "sendVerificationCode", ex -> handle(ex, BaggageHandler::sendCode));
        router.post(API + "verificationAndSubscription", ex -> handle(ex, p -> subscribe(p, true)));
        router.post(API + "memberSubscriptionTag", ex -> handle(ex, p -> subscribe(p, false)));
        router.post(API + "tagToNewDevice", ex -> handle(ex, BaggageHandler::toNewDevice));
        router.post(API + "bindFlight", ex -> handle(ex, BaggageHandler::bindFlight));
        router.post(API + "unbind", ex -> handle(ex, BaggageHandler::unbind));
        router.post(API + "reset", ex -> handle(ex, BaggageHandler::reset));
        router.post(API + "resetAllTag", ex -> handle(ex, BaggageHandler::reset));
        router.post(API + "lost", ex -> handle(ex, BaggageHandler::lost));
        router.post(API + "unregister", ex -> handle(ex, BaggageHandler::unregister));
        router.post(API + "updateTag", ex -> handle(ex, BaggageHandler::updateTag));
        router.post(API + "SetTagLang", ex -> handle(ex, p -> {
            device(p).addProperty("lang", p.get("lang"));
            return reply(0, result("success", true));
        }));
        router.post(API + "ClearGuestBaggage", ex -> handle(ex, BaggageHandler::clearGuest));
        router.post(API + "TransferGuestBaggageToMember", ex -> handle(ex, BaggageHandler::guestToMember));
        router.post(API + "transferMemberToNewDevice", ex -> handle(ex, BaggageHandler::memberToDevice));
        router.get("stub/baggage/code", ex -> {
            JsonObject mail = new JsonObject();
            mail.addProperty("email", ex.param("email"));
            synchronized (BaggageHandler.class) {
                mail.addProperty("code", CODES.get(lower(ex.param("email"))));
            }
            ex.json(mail);
        });
    }

    interface Action {
        JsonObject run(Map<String, String> params);
    }

    /** Runs one call on the store, one at a time, and remembers the push token of the device. */
    static void handle(Exchange ex, Action action) throws Exception {
        Map<String, String> p = ex.params();
        JsonObject answer;
        // One class-wide lock serialises every action, so reads and writes of the tags never
        // interleave. The token is saved before the action runs, so deviceId can later find this
        // installation by its token alone when new_device_id is absent.
        synchronized (BaggageHandler.class) {
            if (!blank(p.get("new_device_id")) && !blank(p.get("token"))) {
                device(p).addProperty("token", p.get("token"));
            }
            answer = action.run(p);
        }
        ex.json(answer);
    }

    // ---- terms, list and codes ----

    /** reject "false" accepts the terms; "true" rejects them and takes this device's tags off it. */
    static JsonObject terms(Map<String, String> p) {
        boolean reject = "true".equals(p.get("reject"));
        device(p).addProperty("accepted", !reject);
        if (reject) {
            for (JsonObject tag : tags()) {
                if (str(tag, "device").equals(deviceId(p))) {
                    tag.addProperty("device", "");
                }
            }
        }
        return reply(0, message("ok"));
    }

    /** The tags this device or member sees: bound ones grouped by flight ("airline"), the rest "other". */
    static JsonObject tagList(Map<String, String> p) {
        Map<String, JsonObject> flights = new LinkedHashMap<>();
        JsonArray other = new JsonArray();
        String lang = p.get("lang");
        List<JsonObject> mine = visible(p);
        for (JsonObject tag : mine) {
            FlightsHandler.Flight f = blank(str(tag, "flight_id")) ? null : FlightsHandler.find(str(tag, "flight_id"));
            JsonObject entity = new JsonObject();
            for (String key : new String[]{"tag_code", "tag_name", "id"}) {
                entity.addProperty(key, str(tag, key));
            }
            entity.addProperty("tag_id", str(tag, "id"));
            // && binds tighter than ||, so a past day (f.day -1) is delivered whatever the baggage
            // field says. Today (f.day 0) is delivered only when the row's baggage is "completed".
            boolean delivered = f != null && (f.day < 0 || "completed".equals(FlightsHandler.str(f.row, "baggage")) && f.day == 0);
            entity.addProperty("status_code", delivered ? 0 : 1);
            entity.addProperty("status", word(lang, delivered ? "delivered" : "waiting"));
            entity.addProperty("bind_flight", f != null);
            if (f == null) {
                other.add(entity);
                continue;
            }
            JsonObject group = flights.get(f.recordId());
            if (group == null) {
                group = new JsonObject();
                group.addProperty("flight_no", str(tag, "flight_no"));
                group.addProperty("flight_id", f.recordId());
                group.addProperty("scheduled_date", f.date.format(FlightsHandler.DAY));
                group.addProperty("scheduled_date_format", f.date.format(FlightsHandler.DETAIL_DAY));
                group.addProperty("flight_isAfterLanded", f.day < 0 || f.statusCode().matches("(LND|ATG).*"));
                group.add("list", new JsonArray());
                flights.put(f.recordId(), group);
            }
            for (String key : new String[]{"flight_no", "flight_id", "scheduled_date"}) {
                entity.add(key, group.get(key));
            }
            group.getAsJsonArray("list").add(entity);
        }
        JsonArray airline = new JsonArray();
        flights.values().forEach(airline::add);
        JsonObject info = new JsonObject();
        info.add("airline", airline);
        info.add("other", other);
        JsonObject result = result("tag_info", info);
        result.addProperty("email", !blank(str(device(p), "email")) ? str(device(p), "email")
                : mine.isEmpty() ? "" : str(mine.get(0), "email"));
        result.addProperty("new_device", !device(p).get("accepted").getAsBoolean() && mine.isEmpty());
        return reply(0, result);
    }

    /** A scanned code: 600 not a tag (outside every colour rule), 601 registered, 604 reported lost. */
    static JsonObject valid(Map<String, String> p) {
        String code = p.get("code");
        JsonObject tag = tag(code);
        // A code outside every colour rule gives 600 even if it is stored. An unknown code, or one
        // with neither device nor member, is free (0). A lost tag gives 604 before ownership is
        // checked, and any other tag gives 601.
        int error = !isTagCode(code) ? 600 : tag == null ? 0 : tag.get("lost").getAsBoolean() ? 604
                : blank(str(tag, "device")) && blank(str(tag, "member_id")) ? 0 : 601;
        return reply(error == 0 ? 0 : 1, result("error_code", error));
    }

    /** tag_names, a JSON array with the new name first: each must be given, and none taken. */
    static JsonObject validName(Map<String, String> p) {
        List<String> names = new ArrayList<>();
        for (JsonElement name : array(p.get("tag_names"))) {
            names.add(name.isJsonNull() ? "" : name.getAsString().trim());
        }
        if (names.isEmpty() || names.contains("")) {
            return reply(602, message("Please give the tag a name."));
        }
        for (int i = 0; i < names.size(); i++) {
            // indexOf differs from i when the same name appears earlier in the list, so
            // ["Red","Red"] fails at index 1 with 603. Within the list the comparison is
            // case-sensitive, but nameTaken ignores case.
            if (names.indexOf(names.get(i)) != i || nameTaken(p, names.get(i), null)) {
                return reply(603, message("The name " + names.get(i) + " is used by another tag."));
            }
        }
        return reply(0, message("ok"));
    }

    /**
     * Mails a 4-digit code to the address. With tags (tag_info) none may be registered to someone
     * else or lost (628); without, the address must have tags to move to this device (701).
     */
    static JsonObject sendCode(Map<String, String> p) {
        String email = lower(p.get("email"));
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return reply(702, message("Please enter a valid e-mail address."));
        }
        JsonArray tags = array(p.get("tag_info"));
        if (tags.size() > 0) {
            JsonObject conflicts = conflicts(tags, email, p.get("member_id"));
            if (conflicts != null) {
                return conflicts;
            }
        } else if (ofEmail(email).isEmpty()) {
            return reply(701, message("No tags are registered with " + email + "."));
        }
        CODES.put(email, String.format(Locale.ROOT, "%04d", RANDOM.nextInt(10000)));
        return reply(0, message("A verification code has been sent to " + email + "."));
    }

    /** Registers tag_info to this device: after the mailed code (guest), or directly for a member. */
    static JsonObject subscribe(Map<String, String> p, boolean withCode) {
        String email = lower(withCode ? p.get("email") : p.get("member_email"));
        if (withCode && !codeMatches(email, p.get("verification_code"))) {
            return reply(301, message("Invalid verification code."));
        }
        if (!withCode && blank(p.get("member_id"))) {
            return reply(704, message("Please log in as a member."));
        }
        JsonArray tags = array(p.get("tag_info"));
        JsonObject conflicts = conflicts(tags, email, p.get("member_id"));
        if (conflicts != null) {
            return conflicts;
        }
        for (JsonElement e : tags) {
            String code = str(e.getAsJsonObject(), "tag_code");
            JsonObject tag = tag(code);
            if (tag == null) {
                tag = new JsonObject();
                tag.addProperty("id", String.valueOf(store.get("next_id").getAsInt()));
                store.addProperty("next_id", store.get("next_id").getAsInt() + 1);
                tag.addProperty("tag_code", code);
                tag.addProperty("lost", false);
                store.getAsJsonArray("tags").add(tag);
            }
            tag.addProperty("tag_name", str(e.getAsJsonObject(), "tag_name"));
            tag.addProperty("email", email);
            tag.addProperty("member_id", p.getOrDefault("member_id", ""));
            tag.addProperty("device", deviceId(p));
        }
        CODES.remove(email);
        device(p).addProperty("accepted", true);
        device(p).addProperty("email", email);
        return reply(0, message("ok"));
    }

    /** Moves the tags of the e-mail address to this device once its mailed code is given. */
    static JsonObject toNewDevice(Map<String, String> p) {
        String email = lower(p.get("email"));
        if (!codeMatches(email, p.get("verification_code"))) {
            return reply(301, message("Invalid verification code."));
        }
        List<JsonObject> tags = ofEmail(email);
        if (tags.isEmpty()) {
            return reply(701, message("No tags are registered with " + email + "."));
        }
        for (JsonObject tag : tags) {
            if (!blank(str(tag, "member_id")) && !str(tag, "member_id").equals(p.get("member_id"))) {
                return reply(704, message("This e-mail address belongs to a member: please log in."));
            }
        }
        for (JsonObject tag : tags) {
            tag.addProperty("device", deviceId(p));
        }
        CODES.remove(email);
        device(p).addProperty("accepted", true);
        device(p).addProperty("email", email);
        return reply(0, message("ok"));
    }

    // ---- flights ----

    /**
     * Binds tags_code (a JSON array) to the arriving flight flight_id of the flight table. Refused:
     * an unknown, departing or cancelled flight (800), a flight scheduled in the outage window (606),
     * a tag this device or member does not hold (803).
     */
    static JsonObject bindFlight(Map<String, String> p) {
        FlightsHandler.Flight f = FlightsHandler.find(p.getOrDefault("flight_id", ""));
        if (f == null || !f.arrival() || f.cancelled()) {
            return reply(800, message("This flight cannot take a baggage arrival notice."));
        }
        LocalDateTime scheduled = LocalDateTime.of(f.date, java.time.LocalTime.parse(f.time()));
        // Both bounds are inclusive: a flight scheduled exactly at the window's start or end is
        // refused with 606.
        if (!scheduled.isBefore(LocalDateTime.parse(outage("start").getAsString(), OUTAGE))
                && !scheduled.isAfter(LocalDateTime.parse(outage("end").getAsString(), OUTAGE))) {
            return reply(606, message(byLang(store.getAsJsonObject("outage").getAsJsonObject("message"), p.get("lang")).getAsString()));
        }
        List<JsonObject> bound = new ArrayList<>();
        for (JsonElement code : array(p.get("tags_code"))) {
            JsonObject tag = mine(p, code.getAsString());
            if (tag == null) {
                return reply(803, message("Tag " + code.getAsString() + " is not registered on this device."));
            }
            bound.add(tag);
        }
        for (JsonObject tag : bound) {
            tag.addProperty("flight_id", f.recordId());
            tag.addProperty("flight_no", f.numbers().get(0));
        }
        return reply(0, message("ok"));
    }

    /** Takes one tag (tag_code) off its flight; the device is found by its push token. */
    static JsonObject unbind(Map<String, String> p) {
        JsonObject tag = mine(p, p.get("tag_code"));
        if (tag == null) {
            return reply(803, message("Tag " + p.get("tag_code") + " is not registered on this device."));
        }
        tag.addProperty("flight_id", "");
        return reply(0, message("ok"));
    }

    /** reset: the tags of tag_lines (JSON objects with tag_code); resetAllTag: every tag. 405: none. */
    static JsonObject reset(Map<String, String> p) {
        List<JsonObject> mine = visible(p);
        if (mine.isEmpty()) {
            return reply(405, message("No tags are registered on this device."));
        }
        List<String> codes = new ArrayList<>();
        for (JsonElement line : array(p.get("tag_lines"))) {
            codes.add(str(line.getAsJsonObject(), "tag_code"));
        }
        for (JsonObject tag : mine) {
            // resetAllTag sends no tag_lines, so every visible tag is unbound. A tag_lines that is
            // present but unreadable yields no codes and unbinds nothing.
            if (!p.containsKey("tag_lines") || codes.contains(str(tag, "tag_code"))) {
                tag.addProperty("flight_id", "");
            }
        }
        return reply(0, message("ok"));
    }

    // ---- one tag ----

    static JsonObject lost(Map<String, String> p) {
        JsonObject tag = mine(p, p.get("tag_code"));
        if (tag == null) {
            return reply(803, message("Tag " + p.get("tag_code") + " is not registered on this device."));
        }
        tag.addProperty("lost", true);
        tag.addProperty("flight_id", "");
        return reply(0, result("tag_list_count", visible(p).size()));
    }

    static JsonObject unregister(Map<String, String> p) {
        JsonObject tag = mine(p, p.get("tag_code"));
        if (tag == null) {
            return reply(803, message("Tag " + p.get("tag_code") + " is not registered on this device."));
        }
        store.getAsJsonArray("tags").remove(tag);
        return reply(0, result("tag_list_count", visible(p).size()));
    }

    /** Renames tag "id" to "name": 602 no name, 603 the name of another of this device's tags. */
    static JsonObject updateTag(Map<String, String> p) {
        String name = p.getOrDefault("name", "").trim();
        JsonObject tag = null;
        for (JsonObject t : visible(p)) {
            if (str(t, "id").equals(p.get("id"))) {
                tag = t;
            }
        }
        if (tag == null) {
            return reply(803, message("No such tag on this device."));
        }
        if (name.isEmpty()) {
            return reply(602, message("Please give the tag a name."));
        }
        if (nameTaken(p, name, tag)) {
            return reply(603, message("The name " + name + " is used by another tag."));
        }
        tag.addProperty("tag_name", name);
        return reply(0, message("ok"));
    }

    // ---- member sign-in and sign-out ----

    /** Takes this device's tags off it, but for the signed-in member's (member_email). */
    static JsonObject clearGuest(Map<String, String> p) {
        for (JsonObject tag : tags()) {
            if (str(tag, "device").equals(deviceId(p)) && !str(tag, "email").equals(lower(p.get("member_email")))) {
                tag.addProperty("device", "");
            }
        }
        return status(0);
    }

    /** The guest tags of this device become the member's. */
    static JsonObject guestToMember(Map<String, String> p) {
        if (blank(p.get("member_id"))) {
            return status(704);
        }
        for (JsonObject tag : tags()) {
            if (str(tag, "device").equals(deviceId(p)) && blank(str(tag, "member_id"))) {
                tag.addProperty("member_id", p.get("member_id"));
                if (!blank(p.get("member_email"))) {
                    tag.addProperty("email", lower(p.get("member_email")));
                }
            }
        }
        return status(0);
    }

    /** The member's tags move to this device. */
    static JsonObject memberToDevice(Map<String, String> p) {
        if (blank(p.get("member_id"))) {
            return status(704);
        }
        for (JsonObject tag : tags()) {
            if (p.get("member_id").equals(str(tag, "member_id"))) {
                tag.addProperty("device", deviceId(p));
            }
        }
        device(p).addProperty("accepted", true);
        return status(0);
    }

    // ---- the store ----

    static List<JsonObject> tags() {
        List<JsonObject> tags = new ArrayList<>();
        store.getAsJsonArray("tags").forEach(e -> tags.add(e.getAsJsonObject()));
        return tags;
    }

    static JsonObject tag(String code) {
        for (JsonObject tag : tags()) {
            if (str(tag, "tag_code").equals(code)) {
                return tag;
            }
        }
        return null;
    }

    /** The installation: new_device_id, else the one whose push token the request carries. */
    static String deviceId(Map<String, String> p) {
        if (!blank(p.get("new_device_id"))) {
            return p.get("new_device_id");
        }
        for (Map.Entry<String, JsonElement> d : store.getAsJsonObject("devices").entrySet()) {
            if (!blank(p.get("token")) && p.get("token").equals(str(d.getValue().getAsJsonObject(), "token"))) {
                return d.getKey();
            }
        }
        return "";
    }

    static JsonObject device(Map<String, String> p) {
        JsonObject devices = store.getAsJsonObject("devices");
        String id = deviceId(p);
        // An unknown id gets a new entry that is not yet accepted. This includes "", which
        // deviceId returns when neither new_device_id nor a known token is given, so all such
        // calls share one device.
        if (!devices.has(id)) {
            JsonObject device = new JsonObject();
            device.addProperty("accepted", false);
            devices.add(id, device);
        }
        return devices.getAsJsonObject(id);
    }

    /** The tags, not lost, on this device or of this member. */
    static List<JsonObject> visible(Map<String, String> p) {
        List<JsonObject> mine = new ArrayList<>();
        String device = deviceId(p);
        String member = p.get("member_id");
        for (JsonObject tag : tags()) {
            boolean own = !device.isEmpty() && device.equals(str(tag, "device"))
                    || !blank(member) && member.equals(str(tag, "member_id"));
            if (own && !tag.get("lost").getAsBoolean()) {
                mine.add(tag);
            }
        }
        return mine;
    }

    static JsonObject mine(Map<String, String> p, String code) {
        for (JsonObject tag : visible(p)) {
            if (str(tag, "tag_code").equals(code)) {
                return tag;
            }
        }
        return null;
    }

    static List<JsonObject> ofEmail(String email) {
        List<JsonObject> tags = new ArrayList<>();
        for (JsonObject tag : tags()) {
            if (email.equals(str(tag, "email")) && !tag.get("lost").getAsBoolean()) {
                tags.add(tag);
            }
        }
        return tags;
    }

    static boolean nameTaken(Map<String, String> p, String name, JsonObject except) {
        for (JsonObject tag : visible(p)) {
            if (tag != except && str(tag, "tag_name").equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    /** 628 with the tags registered to another owner (is_used) and the lost ones (is_lost), or null. */
    static JsonObject conflicts(JsonArray wanted, String email, String member) {
        JsonArray used = new JsonArray();
        JsonArray lost = new JsonArray();
        for (JsonElement e : wanted) {
            JsonObject tag = tag(str(e.getAsJsonObject(), "tag_code"));
            if (tag == null) {
                continue;
            }
            JsonObject code = new JsonObject();
            code.addProperty("tag_code", str(tag, "tag_code"));
            // A lost tag is reported as lost even to its own owner. A tag with neither device nor
            // member is free and never conflicts.
            boolean own = email.equals(str(tag, "email")) || !blank(member) && member.equals(str(tag, "member_id"));
            if (tag.get("lost").getAsBoolean()) {
                lost.add(code);
            } else if (!own && !(blank(str(tag, "device")) && blank(str(tag, "member_id")))) {
                used.add(code);
            }
        }
        if (used.size() == 0 && lost.size() == 0) {
            return null;
        }
        JsonObject tags = new JsonObject();
        tags.add("is_used", used);
        tags.add("is_lost", lost);
        JsonObject result = message("Some tags cannot be registered.");
        result.add("tags", tags);
        return reply(628, result);
    }

    static boolean codeMatches(String email, String code) {
        return CODES.containsKey(email) && CODES.get(email).equals(code == null ? null : code.trim());
    }

    /** A tag code is a number inside one of the colour rules' ranges. */
    static boolean isTagCode(String code) {
        if (code == null || !code.matches("\\d{1,9}")) {
            return false;
        }
        long n = Long.parseLong(code);
        for (JsonElement e : store.getAsJsonArray("mapping_rule")) {
            JsonObject rule = e.getAsJsonObject();
            if (n >= Long.parseLong(str(rule, "start")) && n <= Long.parseLong(str(rule, "end"))) {
                return true;
            }
        }
        return false;
    }

    /** The outage window's "start" or "end": the server setting, else the data file's. */
    static JsonElement outage(String end) {
        JsonElement setting = FoundationHandler.settings().get("baggage_outage_" + end);
        return setting != null ? setting : store.getAsJsonObject("outage").get(end);
    }

    static String word(String lang, String key) {
        return byLang(store.getAsJsonObject("words").getAsJsonObject(key), lang).getAsString();
    }

    static JsonElement byLang(JsonObject texts, String lang) {
        return texts.has(lang) ? texts.get(lang) : texts.get("en");
    }

    // ---- replies and small helpers ----

    static JsonObject reply(int status, JsonObject result) {
        JsonObject reply = status(status);
        reply.add("result", result);
        return reply;
    }

    static JsonObject status(int status) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        return reply;
    }

    static JsonObject message(String msg) {
        return result("msg", msg);
    }

    static JsonObject result(String key, Object value) {
        JsonObject result = new JsonObject();
        result.add(key, value instanceof JsonElement ? (JsonElement) value : Exchange.GSON.toJsonTree(value));
        return result;
    }

    /** A JSON array parameter; missing, "null" or unreadable gives an empty array. */
    static JsonArray array(String json) {
        try {
            JsonElement e = new JsonParser().parse(json == null ? "" : json);
            return e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
        } catch (RuntimeException e) {
            return new JsonArray();
        }
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static String lower(String s) {
        return s == null ? "" : s.trim().toLowerCase(Locale.ROOT);
    }

    static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
