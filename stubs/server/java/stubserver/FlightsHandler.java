package stubserver;

import com.evnevo.encrypt.Encrypt;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The flights part's endpoints (FlightSearch), with its data under data/flights/: the flight
 * server's lists by date and direction, flight detail (by record, by chatbot fields, by a scanned
 * boarding pass), the keyword search over the 16 dates the app offers, and the push server's flight
 * bookmarks and latest-flight notices, kept per installation and per member.
 * The flight server reads "params=" and the request's JSON encrypted by com.evnevo.encrypt.Encrypt.
 */
public class FlightsHandler {

    /** The airport's clock: the app shows dates and times in Hong Kong time whatever the device's zone. */
    static final ZoneId HKT = ZoneId.of("Asia/Hong_Kong");
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter DETAIL_DAY = DateTimeFormatter.ofPattern("dd-MMM-yyyy", Locale.ENGLISH);
    static final DateTimeFormatter RECORD_DAY = DateTimeFormatter.ofPattern("yyyyMMdd");

    /** Status words by code, in en, zh-HK and zh-CN: the words the app's resources match. */
    static final Map<String, String[]> STATUS = new HashMap<>();

    static {
        STATUS.put("BSN", new String[]{"Boarding Soon", "快將登機", "快将登机"});
        STATUS.put("BOR", new String[]{"Boarding", "登機", "登机"});
        STATUS.put("FNL", new String[]{"Final Call", "最後召集", "最后召集"});
        STATUS.put("GCL", new String[]{"Gate Closed", "閘口已關", "闸口已关"});
        STATUS.put("DEP", new String[]{"Dep %s", "已起飛 %s", "已起飞 %s"});
        STATUS.put("EST", new String[]{"Est at %s", "預計 %s", "预计 %s"});
        STATUS.put("LND", new String[]{"Landed %s", "已降落 %s", "已降落 %s"});
        STATUS.put("ATG", new String[]{"At gate %s", "到達閘口 %s", "到达闸口 %s"});
        STATUS.put("CNL", new String[]{"Cancelled", "取消", "取消"});
        STATUS.put("DLY", new String[]{"Delayed", "延誤", "延误"});
        STATUS.put("DLT", new String[]{"Dly to %s", "延至 %s", "延至 %s"});
    }

    /** Tracked flights (gIds), by "device:" or "member:" and the id. */
    static final Map<String, Set<String>> BOOKMARKS = new HashMap<>();
    /** The latest-flight notice setting ("1" on, "0" off), by "device:" or "member:" and the id. */
    static final Map<String, String> NOTICES = new HashMap<>();

    static void register(Router router) {
        router.post("flight/Hkia/api/searchFlightInfoSection", ex -> ex.json(flightList(request(ex), ex.base())));
        router.post("flight/Hkia/api/getFlightInfoDetail", ex -> {
            JsonObject req = request(ex);
            Flight f = find(str(req, "recordId"));
            if (f == null) {
                f = find(str(req, "flightNo"), str(req, "date"), null);
            }
            ex.json(detailReply(f, lang(req), ex.base()));
        });
        router.post("flight/Hkia/api/getFlightDetailByRobot", ex -> {
            JsonObject req = request(ex);
            Flight f = find(str(req, "goId").replaceFirst("^G", ""));
            if (f == null) {
                f = find(str(req, "flightNo"), str(req, "scheduledDate"), str(req, "table"));
            }
            ex.json(detailReply(f, lang(req), ex.base()));
        });
        router.post("flight/Hkia/api/getFlightInfoDetailScan", ex -> {
            JsonObject req = request(ex);
            ex.json(detailReply(find(str(req, "flightNo"), str(req, "scheduleDate"), null), lang(req), ex.base()));
        });
        router.post("flight/Hkia/api/searchFlightByCriteria", ex -> ex.json(search(str(request(ex), "search"))));
        router.post("flight/HkiaPush/api/subscriptFlight", ex -> {
            JsonObject req = request(ex);
            boolean known = find(str(req, "GOID").replaceFirst("^G", "")) != null;
            if (known) {
                for (String owner : owners(str(req, "deviceId"), str(req, "externalUserId"))) {
                    synchronized (BOOKMARKS) {
                        BOOKMARKS.computeIfAbsent(owner, k -> new LinkedHashSet<>()).add(str(req, "GOID"));
                    }
                }
            }
            ex.json(answer(known));
        });
        router.post("flight/HkiaPush/api/unsubscriptFlight", ex -> {
            JsonObject req = request(ex);
            for (String owner : owners(str(req, "deviceId"), str(req, "externalUserId"))) {
                synchronized (BOOKMARKS) {
                    Set<String> ids = BOOKMARKS.get(owner);
                    if (ids != null) {
                        ids.remove(str(req, "GOID"));
                    }
                }
            }
            ex.json(answer(true));
        });
        router.post("flight/HkiaPush/api/regFlightNotification", ex -> latestNotice(ex, "1"));
        router.post("flight/HkiaPush/api/deregFlightNotification", ex -> latestNotice(ex, "0"));
        router.prefix("flight/airline/", ex -> {
            String code = ex.path().substring("flight/airline/".length()).toUpperCase(Locale.ROOT);
            JsonObject airline = airlines().getAsJsonObject(code);
            if (airline == null) {
                ex.send(404, "text/plain", "no airline " + code);
            } else {
                ex.html("<html><body><h1>" + str(airline, "en") + "</h1><p>" + str(airline, "contact") + "</p></body></html>");
            }
        });
    }

    /** The request object the app sent encrypted as "params=..."; an unreadable body gives {}. */
    static JsonObject request(Exchange ex) throws IOException {
        String body = ex.body().trim();
        if (body.startsWith("params=")) {
            body = body.substring("params=".length());
        }
        try {
            return new JsonParser().parse(new Encrypt().exeDecrypt(body)).getAsJsonObject();
        } catch (Exception e) {
            return new JsonObject();
        }
    }

    /** Stores the setting for the requesting installation and its member; answers ["0"] for a blank device. */
    static void latestNotice(Exchange ex, String setting) throws IOException {
        JsonObject req = request(ex);
        if (str(req, "deviceId").isEmpty()) {
            ex.json(answer(false));
            return;
        }
        synchronized (NOTICES) {
            for (String owner : owners(str(req, "deviceId"), str(req, "externalUserId"))) {
                NOTICES.put(owner, setting);
            }
        }
        ex.json(answer(true));
    }

    /** The push server's reply: a JSON array whose first element is "1" on success. */
    static JsonArray answer(boolean success) {
        JsonArray reply = new JsonArray();
        reply.add(success ? "1" : "0");
        return reply;
    }

    static List<String> owners(String deviceId, String memberId) {
        List<String> owners = new ArrayList<>();
        if (!deviceId.isEmpty()) {
            owners.add("device:" + deviceId);
        }
        if (!memberId.isEmpty()) {
            owners.add("member:" + memberId);
        }
        return owners;
    }

    /**
     * The flights an installation or a member tracks, as flight detail data (the fields of the home
     * cards' FlightCardEntity), for the card list of the home part's handler.
     */
    public static List<JsonObject> trackedFlights(String deviceId, String memberId, String lang, String base) {
        Set<String> ids = new LinkedHashSet<>();
        synchronized (BOOKMARKS) {
            for (String owner : owners(deviceId == null ? "" : deviceId, memberId == null ? "" : memberId)) {
                ids.addAll(BOOKMARKS.getOrDefault(owner, Collections.emptySet()));
            }
        }
        List<JsonObject> flights = new ArrayList<>();
        for (String gId : ids) {
            Flight f = find(gId.replaceFirst("^G", ""));
            if (f != null) {
                flights.add(detail(f, langIndex(lang), base));
            }
        }
        return flights;
    }

    // ---- the flight table ----

    /** One flight on one day. */
    static class Flight {
        final JsonObject row;
        final int day;
        final LocalDate date;

        Flight(JsonObject row, int day) {
            this.row = row;
            this.day = day;
            this.date = LocalDate.now(HKT).plusDays(day);
        }

        boolean arrival() {
            return "A".equals(str(row, "dir"));
        }

        String time() {
            return str(row, "time");
        }

        List<String> numbers() {
            List<String> numbers = new ArrayList<>();
            for (JsonElement n : row.getAsJsonArray("flights")) {
                numbers.add(n.getAsString());
            }
            return numbers;
        }

        String recordId() {
            return date.format(RECORD_DAY) + str(row, "dir") + numbers().get(0).replace(" ", "");
        }

        /** Today's status code as the table gives it; yesterday's flights have left or arrived. */
        String statusCode() {
            if (day < 0) {
                return (arrival() ? "ATG " : "DEP ") + time();
            }
            return day == 0 ? str(row, "status") : "";
        }

        boolean cancelled() {
            return statusCode().startsWith("CNL");
        }
    }

    static JsonObject table() {
        return Data.json("flights/flights.json").getAsJsonObject();
    }

    static JsonObject airlines() {
        return table().getAsJsonObject("airlines");
    }

    static JsonObject ports() {
        return table().getAsJsonObject("ports");
    }

    /** Every flight on the given day (relative to today), in time order. */
    static List<Flight> flightsOn(int day) {
        List<Flight> flights = new ArrayList<>();
        for (JsonElement e : table().getAsJsonArray("flights")) {
            JsonObject row = e.getAsJsonObject();
            for (JsonElement d : row.getAsJsonArray("days")) {
                if (d.getAsInt() == day) {
                    flights.add(new Flight(row, day));
                }
            }
        }
        flights.sort((a, b) -> a.time().compareTo(b.time()));
        return flights;
    }

    /** The day (relative to today) of a yyyy-MM-dd date, or null when it cannot be read. */
    static Integer dayOf(String date) {
        try {
            return (int) (LocalDate.parse(date.trim(), DAY).toEpochDay() - LocalDate.now(HKT).toEpochDay());
        } catch (Exception e) {
            return null;
        }
    }

    static Flight find(String recordId) {
        if (recordId.length() < 8) {
            return null;
        }
        Integer day = dayOf(recordId.substring(0, 4) + "-" + recordId.substring(4, 6) + "-" + recordId.substring(6, 8));
        if (day != null) {
            for (Flight f : flightsOn(day)) {
                if (f.recordId().equals(recordId)) {
                    return f;
                }
            }
        }
        return null;
    }

    /**
     * The flight with this number (any of its codeshares; "CX0251", "CX 251" and "cx251" are the
     * same) on the given date, in the given direction ("arr", "dep" or any).
     */
    static Flight find(String flightNo, String date, String table) {
        Integer day = dayOf(date);
        String wanted = normalizeNumber(flightNo);
        if (day == null || wanted.isEmpty()) {
            return null;
        }
        for (Flight f : flightsOn(day)) {
            if (table != null && !table.isEmpty() && f.arrival() != table.startsWith("arr")) {
                continue;
            }
            for (String n : f.numbers()) {
                if (normalizeNumber(n).equals(wanted)) {
                    return f;
                }
            }
        }
        return null;
    }

    /** Airline code and number without spaces and leading zeros: "CX 0251" gives "CX251". */
    static String normalizeNumber(String number) {
        String n = number.replace(" ", "").toUpperCase(Locale.ROOT);
        return n.length() < 2 ? n : n.substring(0, 2) + n.substring(2).replaceFirst("^0+(?=\\d)", "");
    }

    // ---- replies ----

    /** 0 English, 1 traditional Chinese, 2 simplified Chinese, from the app's language setting. */
    static int langIndex(String lang) {
        if (lang == null) {
            return 0;
        }
        String l = lang.toUpperCase(Locale.ROOT);
        return l.contains("TW") || l.contains("HK") || l.equals("TC") ? 1 : l.contains("CN") || l.equals("SC") ? 2 : 0;
    }

    static int lang(JsonObject req) {
        return langIndex(str(req, "lang"));
    }

    static String name(JsonObject names, int lang) {
        return str(names, lang == 1 ? "tc" : lang == 2 ? "sc" : "en");
    }

    /** The status text in the language asked, from the status code and its time or day count. */
    static String statusText(Flight f, int lang) {
        String code = f.statusCode();
        if (code.isEmpty()) {
            return "";
        }
        String[] words = STATUS.get(code.substring(0, 3));
        if (words == null) {
            return code;
        }
        String arg = code.length() > 4 ? code.substring(4) : "";
        if (code.startsWith("DLT")) {
            arg = f.date.plusDays(Integer.parseInt(arg)).format(DateTimeFormatter.ofPattern("dd/MM"));
        }
        return String.format(words[lang], arg);
    }

    /** The flight list of searchFlightInfoSection: one section of the date's flights. */
    static JsonObject flightList(JsonObject req, String base) {
        int lang = lang(req);
        boolean arrival = str(req, "table").startsWith("arr");
        String airline = str(req, "airline");
        String airport = str(req, "airport");
        JsonObject reply = new JsonObject();
        reply.addProperty("lastUpdated", LocalDateTime.now(HKT).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
        JsonArray records = new JsonArray();
        String near = "";
        Integer day = dayOf(str(req, "date"));
        String now = LocalTime.now(HKT).format(DateTimeFormatter.ofPattern("HH:mm"));
        for (Flight f : day == null ? Collections.<Flight>emptyList() : flightsOn(day)) {
            if (f.arrival() != arrival || !airline.isEmpty() && !f.numbers().get(0).startsWith(airline)
                    || !airport.isEmpty() && !f.row.getAsJsonArray("route").toString().contains("\"" + airport + "\"")) {
                continue;
            }
            if (near.isEmpty() && (day > 0 || day == 0 && f.time().compareTo(now) >= 0)) {
                near = f.recordId();
            }
            records.add(listRecord(f, lang, base));
        }
        reply.addProperty("nearindex", near);
        JsonArray sections = new JsonArray();
        if (records.size() > 0) {
            JsonObject section = new JsonObject();
            // Japanese and Korean take English names, but the app reads their dates in their own form.
            String asked = str(req, "lang").toUpperCase(Locale.ROOT);
            String form = asked.contains("KR") ? "yyyy년MM월dd일" : lang == 0 && !asked.contains("JP") ? "dd-MMM-yyyy" : "yyyy年MM月dd日";
            section.addProperty("scheduledDate", LocalDate.now(HKT).plusDays(day).format(DateTimeFormatter.ofPattern(form, Locale.ENGLISH)));
            section.add("recordList", records);
            sections.add(section);
        }
        reply.add("sectionList", sections);
        return reply;
    }

    /** The airlines' logo: one placeholder image on the CMS's static image route. */
    static final String LOGO = "cms/static/airline.png";

    static JsonObject listRecord(Flight f, int lang, String base) {
        JsonObject r = new JsonObject();
        r.addProperty("recordId", f.recordId());
        r.addProperty("date", f.date.format(DAY));
        r.addProperty("time", f.time());
        r.addProperty("flight", f.numbers().get(0));
        r.addProperty("largeLogoUrl", base + LOGO);
        JsonArray route = f.row.getAsJsonArray("route");
        String main = (f.arrival() ? route.get(0) : route.get(route.size() - 1)).getAsString();
        JsonObject port = ports().getAsJsonObject(main);
        r.addProperty("citycode", str(port, "city"));
        r.addProperty("status", statusText(f, lang));
        String code = f.statusCode();
        if (code.startsWith("BSN") || code.startsWith("BOR") || code.startsWith("FNL")) {
            r.addProperty("bestDatetime", f.date.format(DAY) + " " + f.time());
        }
        r.add("portcalls", portCalls(f, lang));
        r.add("flightParts", flightParts(f, lang, base));
        r.addProperty("gate", f.arrival() ? "" : str(f.row, "gate"));
        r.addProperty("reclaimBelt", f.arrival() ? str(f.row, "belt") : "");
        String prefix = f.arrival() ? "ori" : "dest";
        r.addProperty(prefix, name(port, lang));
        r.addProperty(prefix + "En", str(port, "en"));
        r.addProperty(prefix + "Tc", str(port, "tc"));
        r.addProperty(prefix + "Sc", str(port, "sc"));
        r.addProperty(prefix + "Jp", str(port, "en"));
        r.addProperty(prefix + "Kr", str(port, "en"));
        r.addProperty("airline", name(airlines().getAsJsonObject(f.numbers().get(0).substring(0, 2)), lang));
        r.addProperty("cancel", f.cancelled());
        return r;
    }

    static JsonArray portCalls(Flight f, int lang) {
        JsonArray calls = new JsonArray();
        JsonArray route = f.row.getAsJsonArray("route");
        for (int i = 0; i < route.size(); i++) {
            JsonObject port = ports().getAsJsonObject(route.get(i).getAsString());
            JsonObject call = new JsonObject();
            call.addProperty("portname", name(port, lang));
            call.addProperty("sequence", String.valueOf(i));
            call.addProperty("citycode", str(port, "city"));
            call.addProperty("portnameEn", str(port, "en"));
            call.addProperty("portnameTc", str(port, "tc"));
            call.addProperty("portnameSc", str(port, "sc"));
            call.addProperty("portnameJp", str(port, "en"));
            call.addProperty("portnameKr", str(port, "en"));
            calls.add(call);
        }
        return calls;
    }

    static JsonArray flightParts(Flight f, int lang, String base) {
        JsonArray parts = new JsonArray();
        for (String number : f.numbers()) {
            JsonObject airline = airlines().getAsJsonObject(number.substring(0, 2));
            JsonObject part = new JsonObject();
            part.addProperty("airline", name(airline, lang));
            part.addProperty("airlineEn", str(airline, "en"));
            part.addProperty("airlineTc", str(airline, "tc"));
            part.addProperty("airlineSc", str(airline, "sc"));
            part.addProperty("airlineJp", str(airline, "en"));
            part.addProperty("airlineKr", str(airline, "en"));
            part.addProperty("flightNum", number);
            part.addProperty("flightNumShort", number.replace(" ", ""));
            part.addProperty("smallLogoUrl", base + LOGO);
            part.addProperty("website", base + str(airline, "website"));
            part.addProperty("contactNumber", str(airline, "contact"));
            part.addProperty("typhoonContactNumber", str(airline, "typhoonContact"));
            part.add("loungeList", airline.getAsJsonArray("lounges"));
            parts.add(part);
        }
        return parts;
    }

    /** getFlightInfoDetail's reply: result code 100 with the flight, or 101 when none matches. */
    static JsonObject detailReply(Flight f, int lang, String base) {
        JsonObject reply = new JsonObject();
        JsonObject result = new JsonObject();
        result.addProperty("resultCode", f == null ? "101" : "100");
        result.addProperty("message", f == null ? "Flight not found" : "success");
        reply.add("result", result);
        if (f == null) {
            JsonObject data = new JsonObject();
            data.addProperty("serverMsg", lang == 0 ? "Flight not found" : lang == 1 ? "找不到航班" : "找不到航班");
            reply.add("data", data);
        } else {
            reply.add("data", detail(f, lang, base));
        }
        return reply;
    }

    static JsonObject detail(Flight f, int lang, String base) {
        JsonObject record = listRecord(f, lang, base);
        JsonObject d = new JsonObject();
        d.addProperty("cancel", String.valueOf(f.cancelled()));
        d.addProperty("gId", "G" + f.recordId());
        d.addProperty("localId", f.recordId());
        d.addProperty("largeLogoUrl", base + LOGO);
        d.addProperty("agent", "");
        d.add("portCalls", record.get("portcalls"));
        JsonObject scheduled = new JsonObject();
        scheduled.add("flightParts", record.get("flightParts"));
        scheduled.addProperty("recordId", f.recordId());
        scheduled.addProperty("time", f.time());
        d.add("scheduledInfo", scheduled);
        d.addProperty("arrival", String.valueOf(f.arrival()));
        d.addProperty("flightStatus", f.statusCode());
        JsonObject status = new JsonObject();
        status.addProperty("status", str(record, "status"));
        status.addProperty("statusCode", f.statusCode());
        status.addProperty("lastStatusCode", "");
        String aisle = f.arrival() ? "" : str(f.row, "aisle");
        status.addProperty("checkIn", aisle);
        status.addProperty("reclaimBelt", str(record, "reclaimBelt"));
        status.addProperty("gate", str(record, "gate"));
        status.addProperty("lastGate", f.arrival() || f.day != 0 ? "" : str(f.row, "lastGate"));
        status.addProperty("firstGate", f.arrival() || f.day != 0 || str(f.row, "lastGate").isEmpty() ? str(record, "gate") : str(f.row, "lastGate"));
        status.addProperty("transferArea", f.arrival() ? "" : str(f.row, "transfer"));
        status.addProperty("landSideInfoDisplayCode", "");
        // Arrivals carry a baggage status ("" while none), which the baggage screens read; departures
        // carry none, so the app's departed check applies to them.
        if (f.arrival()) {
            status.addProperty("baggageStatusCode", f.day == 0 ? str(f.row, "baggage") : "");
        }
        status.addProperty("lastEstDate", "");
        status.addProperty("terminal", aisle.matches("[NPQ].*") ? "T2" : "T1");
        status.addProperty("hall", f.arrival() ? str(f.row, "hall") : "");
        d.add("statusAndLocation", status);
        d.addProperty("date", f.date.format(DETAIL_DAY));
        d.addProperty("stand", str(f.row, "stand"));
        d.addProperty("mainFlightNum", f.numbers().get(0));
        d.addProperty("mainAirport", str(record, f.arrival() ? "ori" : "dest"));
        d.addProperty("citycode", str(record, "citycode"));
        d.addProperty("serverMsg", "");
        JsonArray contacts = new JsonArray();
        for (JsonElement p : record.getAsJsonArray("flightParts")) {
            JsonObject contact = new JsonObject();
            contact.addProperty("contact", str(p.getAsJsonObject(), "airline"));
            contact.addProperty("contactNum", str(p.getAsJsonObject(), "contactNumber"));
            contacts.add(contact);
        }
        d.add("contactNo", contacts);
        d.addProperty("lastUpdated", LocalDateTime.now(HKT).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
        return d;
    }

    /**
     * searchFlightByCriteria: the dates from yesterday to 14 days ahead (the app's 16-date picker)
     * with a flight matching the keyword, each saying whether arrivals, departures or both match.
     */
    static JsonObject search(String keyword) {
        String wanted = keyword.toLowerCase(Locale.ROOT).replace(" ", "");
        JsonArray result = new JsonArray();
        for (int day = -1; day <= 14 && !wanted.isEmpty(); day++) {
            boolean arr = false;
            boolean dep = false;
            for (Flight f : flightsOn(day)) {
                if (matches(f, wanted)) {
                    arr |= f.arrival();
                    dep |= !f.arrival();
                }
            }
            if (arr || dep) {
                JsonObject date = new JsonObject();
                date.addProperty("date", LocalDate.now(HKT).plusDays(day).format(DAY));
                date.addProperty("arr", arr);
                date.addProperty("dep", dep);
                result.add(date);
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("result", result);
        return reply;
    }

    /** A flight matches by any flight number, airline (code or name) or airport (code, city or name). */
    static boolean matches(Flight f, String wanted) {
        List<String> words = new ArrayList<>();
        for (String number : f.numbers()) {
            words.add(number);
            JsonObject airline = airlines().getAsJsonObject(number.substring(0, 2));
            words.add(str(airline, "en"));
            words.add(str(airline, "tc"));
            words.add(str(airline, "sc"));
        }
        for (JsonElement code : f.row.getAsJsonArray("route")) {
            JsonObject port = ports().getAsJsonObject(code.getAsString());
            words.add(code.getAsString());
            words.add(str(port, "city"));
            words.add(str(port, "en"));
            words.add(str(port, "tc"));
            words.add(str(port, "sc"));
        }
        for (String word : words) {
            if (word.toLowerCase(Locale.ROOT).replace(" ", "").contains(wanted)) {
                return true;
            }
        }
        return false;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
