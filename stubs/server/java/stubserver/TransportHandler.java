/*
 * Maps each request path to a static builder that reads this part's JSON through Data.json on each
 * call and wraps the result with reply(), whose flag key is "success" for the place and route
 * answers and "status" for most others. Route search turns every route into two runs, one in data
 * order and one reversed, and recursively chains up to three legs from stops near the origin to
 * stops near the destination. It then sorts the trips by minutes and then fare, and keeps at most
 * twelve distinct leg chains. Weather is computed rather than stored: Day picks a city's low,
 * high, humidity and code by the date's epoch day modulo the pattern length, and derives hourly
 * values from them.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The transport part's endpoints (Transport, TransportSearch, Weather, Wifi), with its data under data/transport/:
 * route search from the airport over the route network of routes.json, the place search, the ferry and coach
 * timetables, the transport information pages, and the weather forecasts, all in Hong Kong time.
 */
public class TransportHandler {

    static final String API = "cms/api/";
    static final ZoneId HONG_KONG = ZoneId.of("Asia/Hong_Kong");
    /** A transfer between two stops further apart than this is no transfer. */
    static final double TRANSFER_METRES = 150;
    static final double WALK_METRES_PER_MINUTE = 80;

    static void register(Router router) {
        router.get(API + "default/GetTypingKeywordSearch", ex -> ex.json(places(ex.param("querykey"), lang(ex.param("lang")))));
        router.get(API + "default/GetRouteSearchList", ex -> ex.json(routeSearch(ex)));
        router.get(API + "default/GetRouteDetail", ex -> ex.json(routeDetail(ex)));
        router.get(API + "default/getDisclaimer", ex -> {
            JsonObject reply = new JsonObject();
            JsonObject pages = pages().getAsJsonObject("disclaimer");
            String lang = ex.param("lang") == null ? "EN" : ex.param("lang").toUpperCase(Locale.ROOT);
            reply.add("result", pages.has(lang) ? pages.get(lang) : pages.get("EN"));
            reply.addProperty("succcess", "true");
            ex.json(reply);
        });
        router.get(API + "getInformationByGroup", ex -> ex.json(localTransport(lang(ex.param("lang")), ex.base())));
        router.get(API + "getLocalTransport", ex -> ex.json(localTransportPage(ex.param("key"), lang(ex.param("lang")))));
        router.get(API + "content/getHKtoSZIALink", ex -> ex.json(hkszLink()));
        router.prefix("cms/transport/", ex -> ex.html(infoPage(ex.path(), lang(ex.param("lang")))));
        router.prefix("cms/transport/images/", ex -> ex.image("transport/images"));

        router.get(API + "getFerrySearch", ex -> ex.json(ferrySearch(ex.param("type"), ex.base())));
        router.get(API + "getFerryDetail", ex -> ex.json(ferryDetail(ex.param("id"), lang(ex.param("lang")), ex.base())));
        router.get(API + "getCoachSearch", ex -> ex.json(coachSearch(ex.param("type"), date(ex.param("date")), ex.base())));
        router.get(API + "getCoachDetail", ex -> ex.json(coachDetail(ex.param("id"), lang(ex.param("lang")), date(ex.param("date")), ex.base())));

        router.get(API + "content/WeatherInfo", ex -> ex.json(hongKongWeather(lang(ex.param("lang")))));
        router.get(API + "getWeatherApi", ex -> ex.json(weatherCities()));
        router.get(API + "weather/GetLocationByCity", ex -> ex.json(cityLocation(ex.param("city"))));
        router.get(API + "weather/GetDataByLocation", ex -> ex.json(forecast(
                nearestCity(number(ex.param("latitude")), number(ex.param("longitude"))),
                lang(ex.param("lang")), "true".equals(ex.param("isShowDaypart")))));
        router.get(API + "getWeatherInfo", ex -> ex.json(olderForecast(ex.param("weather_url"))));
    }

    // ---- common ----

    /** The data's language for the app's code: tc, sc, or en for any other (kr and jp read English). */
    static String lang(String code) {
        String c = code == null ? "" : code.toLowerCase(Locale.ROOT);
        return c.equals("tc") ? "tc" : c.equals("sc") ? "sc" : "en";
    }

    static String text(JsonObject names, String lang) {
        return (names.has(lang) ? names.get(lang) : names.get("en")).getAsString();
    }

    /** The five language fields prefix_en .. prefix_jp, Korean and Japanese in English. */
    static void names(JsonObject into, String prefix, JsonObject names) {
        for (String l : new String[]{"en", "tc", "sc", "kr", "jp"}) {
            into.addProperty(prefix + l, text(names, l));
        }
    }

    static JsonObject reply(String key, JsonElement result) {
        JsonObject reply = new JsonObject();
        reply.addProperty(key, key.equals("success") ? "true" : "0");
        reply.add("result", result);
        return reply;
    }

    static double number(String value) {
        try {
            return Double.parseDouble(value);
        } catch (RuntimeException e) {
            return Double.NaN;
        }
    }

    static ZonedDateTime now() {
        return ZonedDateTime.now(HONG_KONG);
    }

    /** yyyy-MM-dd (as the app sends it) or yyyyMMdd, or today in Hong Kong. */
    static LocalDate date(String yyyymmdd) {
        try {
            return LocalDate.parse(yyyymmdd.replace("-", ""), DateTimeFormatter.BASIC_ISO_DATE);
        } catch (RuntimeException e) {
            return now().toLocalDate();
        }
    }

    static double metres(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static String imageUrl(String base, String name) {
        return base + "cms/transport/images/" + name + ".png";
    }

    static JsonObject routesData() {
        return Data.json("transport/routes.json").getAsJsonObject();
    }

    static JsonObject pages() {
        return Data.json("transport/pages.json").getAsJsonObject();
    }

    // ---- places and routes ----

    /** The places whose name in any language holds the typed text, ignoring case; Place_name in the asked language. */
    static JsonObject places(String query, String lang) {
        String q = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        JsonArray found = new JsonArray();
        for (JsonElement e : routesData().getAsJsonArray("places")) {
            JsonObject place = e.getAsJsonObject();
            boolean match = false;
            for (String l : new String[]{"en", "tc", "sc"}) {
                match |= !q.isEmpty() && text(place, l).toLowerCase(Locale.ROOT).contains(q);
            }
            if (match) {
                JsonObject p = new JsonObject();
                p.addProperty("Place_name", text(place, lang));
                for (String l : new String[]{"en", "tc", "sc", "kr", "jp"}) {
                    p.addProperty("place_name_(" + l + ")", text(place, l));
                }
                p.addProperty("latitude", String.valueOf(place.get("lat").getAsDouble()));
                p.addProperty("longitude", String.valueOf(place.get("lon").getAsDouble()));
                found.add(p);
            }
        }
        return reply("success", found);
    }

    /** One route run one way: the data's order is sequence 1, the reverse sequence 2. */
    static class Run {
        JsonObject route;
        String sequence;
        List<JsonObject> stops = new ArrayList<>();

        String id() {
            return route.get("id").getAsString() + "-" + sequence;
        }
    }

    static List<Run> runs() {
        List<Run> runs = new ArrayList<>();
        for (JsonElement e : routesData().getAsJsonArray("routes")) {
            for (String sequence : new String[]{"1", "2"}) {
                Run run = new Run();
                run.route = e.getAsJsonObject();
                run.sequence = sequence;
                for (JsonElement s : run.route.getAsJsonArray("stops")) {
                    run.stops.add(s.getAsJsonObject());
                }
                if (sequence.equals("2")) {
                    java.util.Collections.reverse(run.stops);
                }
                runs.add(run);
            }
        }
        return runs;
    }

    static Run run(String id) {
        for (Run run : runs()) {
            if (run.id().equals(id)) {
                return run;
            }
        }
        return null;
    }

    static double distance(JsonObject stop, double lat, double lon) {
        return metres(stop.get("lat").getAsDouble(), stop.get("lon").getAsDouble(), lat, lon);
    }

    /** A ride on one run from stop index on to stop index off. */
    static class Leg {
        Run run;
        int on, off;

        Leg(Run run, int on, int off) {
            this.run = run;
            this.on = on;
            this.off = off;
        }

        int minutes() {
            return Math.abs(run.stops.get(off).get("min").getAsInt() - run.stops.get(on).get("min").getAsInt());
        }

        double fare() {
            double fare = Math.abs(run.stops.get(off).get("fare").getAsDouble() - run.stops.get(on).get("fare").getAsDouble());
            return Math.max(fare, run.route.get("min_fare").getAsDouble());
        }
    }

    static class Trip {
        List<Leg> legs = new ArrayList<>();
        int minutes;
        double fare;
        boolean overnight;
    }

    /**
     * Trips of up to three legs, all by day or all overnight, that board within the origin's radius
     * and leave within the destination's, each leg ending nearer the destination than it began and
     * changing where a stop of the next run lies within TRANSFER_METRES. Journey time is the rides,
     * the walks at both ends and five minutes a change; the fare is the legs' fares. A trip with more
     * legs than another that is no slower and no dearer is left out.
     */
    static JsonObject routeSearch(Exchange ex) throws java.io.IOException {
        double olat = number(ex.param("olat")), olon = number(ex.param("olon"));
        double dlat = number(ex.param("dlat")), dlon = number(ex.param("dlon"));
        double oradius = number(ex.param("oradius")), dradius = number(ex.param("dradius"));
        String lang = lang(ex.param("lang"));
        List<Trip> trips = new ArrayList<>();
        List<Run> runs = runs();
        for (Run first : runs) {
            for (int on = 0; on < first.stops.size(); on++) {
                double walkIn = distance(first.stops.get(on), olat, olon);
                if (walkIn <= oradius) {
                    extend(new ArrayList<Leg>(), first, on, walkIn, runs, dlat, dlon, dradius, trips);
                }
            }
        }
        trips.sort(Comparator.comparingInt((Trip t) -> t.minutes).thenComparingDouble(t -> t.fare));
        List<Trip> unique = new ArrayList<>();
        List<String> seen = new ArrayList<>();
        for (Trip trip : trips) {
            StringBuilder key = new StringBuilder();
            for (Leg leg : trip.legs) {
                key.append(leg.run.id()).append('/');
            }
            if (!seen.contains(key.toString()) && unique.size() < 12 && !dominated(trip, trips)) {
                seen.add(key.toString());
                unique.add(trip);
            }
        }
        JsonObject result = new JsonObject();
        result.add("regular", ranked(unique, false, lang, ex.base()));
        result.add("overnight", ranked(unique, true, lang, ex.base()));
        return reply("success", result);
    }

    static void extend(List<Leg> before, Run run, int on, double walkIn, List<Run> runs,
                       double dlat, double dlon, double dradius, List<Trip> trips) {
        for (int off = on + 1; off < run.stops.size(); off++) {
            if (distance(run.stops.get(off), dlat, dlon) >= distance(run.stops.get(on), dlat, dlon)) {
                continue;
            }
            List<Leg> legs = new ArrayList<>(before);
            legs.add(new Leg(run, on, off));
            JsonObject stop = run.stops.get(off);
            double walkOut = distance(stop, dlat, dlon);
            if (walkOut <= dradius) {
                Trip trip = new Trip();
                trip.legs = legs;
                trip.minutes = (int) Math.round((walkIn + walkOut) / WALK_METRES_PER_MINUTE) + 5 * (legs.size() - 1);
                int night = 0;
                for (Leg leg : legs) {
                    trip.minutes += leg.minutes();
                    trip.fare += leg.fare();
                    night += leg.run.route.get("mode").getAsString().contains("N") ? 1 : 0;
                }
                trip.overnight = night == legs.size();
                if (night == 0 || trip.overnight) {
                    trips.add(trip);
                }
            } else if (legs.size() < 3) {
                for (Run next : runs) {
                    if (next.route == run.route || usesRoute(legs, next)) {
                        continue;
                    }
                    for (int i = 0; i < next.stops.size() - 1; i++) {
                        JsonObject change = next.stops.get(i);
                        if (distance(change, stop.get("lat").getAsDouble(), stop.get("lon").getAsDouble()) <= TRANSFER_METRES) {
                            extend(legs, next, i, walkIn, runs, dlat, dlon, dradius, trips);
                        }
                    }
                }
            }
        }
    }

    static boolean dominated(Trip trip, List<Trip> trips) {
        for (Trip other : trips) {
            if (other.legs.size() < trip.legs.size() && other.overnight == trip.overnight
                    && other.minutes <= trip.minutes && other.fare <= trip.fare) {
                return true;
            }
        }
        return false;
    }

    static boolean usesRoute(List<Leg> legs, Run run) {
        for (Leg leg : legs) {
            if (leg.run.route == run.route) {
                return true;
            }
        }
        return false;
    }

    /** The trips of one kind with the route fields the app reads, ranked three ways from 1. */
    static JsonObject ranked(List<Trip> all, boolean overnight, String lang, String base) {
        List<Trip> trips = new ArrayList<>();
        for (Trip trip : all) {
            if (trip.overnight == overnight) {
                trips.add(trip);
            }
        }
        List<Trip> byLegs = new ArrayList<>(trips);
        byLegs.sort(Comparator.comparingInt((Trip t) -> t.legs.size()).thenComparingInt(t -> t.minutes));
        List<Trip> byFare = new ArrayList<>(trips);
        byFare.sort(Comparator.comparingDouble((Trip t) -> t.fare).thenComparingInt(t -> t.minutes));
        JsonArray routes = new JsonArray();
        for (int i = 0; i < trips.size(); i++) {
            Trip trip = trips.get(i);
            JsonObject r = new JsonObject();
            r.addProperty("total_journey_time", String.valueOf(trip.minutes));
            r.addProperty("transfer", String.valueOf(trip.legs.size() - 1));
            r.addProperty("fare", String.format(Locale.ROOT, "%.1f", trip.fare));
            r.addProperty("sorting_order-default_(by_number_if_legs)", String.valueOf(byLegs.indexOf(trip) + 1));
            r.addProperty("sorting_order-journey_time", String.valueOf(i + 1));
            r.addProperty("sorting_order-fare", String.valueOf(byFare.indexOf(trip) + 1));
            r.addProperty("have_map", "0");
            for (int n = 1; n <= trip.legs.size(); n++) {
                Leg leg = trip.legs.get(n - 1);
                JsonObject route = leg.run.route;
                String p = "route_" + n + "_";
                r.addProperty(p + "id", leg.run.id());
                r.addProperty(p + "name", text(route.getAsJsonObject("name"), lang));
                r.addProperty(p + "sequence", leg.run.sequence);
                r.addProperty(p + "service_mode_(please_see_service_indicator_table)", route.get("mode").getAsString());
                r.addProperty(p + "special_type_(please_see_special_type_table)", "0");
                r.addProperty("route_type_of_route_" + n + "_(please_see_route_type_table)", route.get("type").getAsString());
                r.addProperty(p + "pick_up_stop_name", text(leg.run.stops.get(leg.on), lang));
                r.addProperty(p + "pick_up_stop_sequence", String.valueOf(leg.on + 1));
                r.addProperty(p + "drop_off_stop_name", text(leg.run.stops.get(leg.off), lang));
                r.addProperty(p + "drop_off_stop_sequence", String.valueOf(leg.off + 1));
                r.addProperty(p + "company_code", route.get("company").getAsString());
                r.addProperty(p + "company_name", text(routesData().getAsJsonObject("companies").getAsJsonObject(route.get("company").getAsString()), lang));
                r.addProperty(p + "hyperlink", base + "cms/transport/route/" + leg.run.id() + "?lang=" + lang);
            }
            routes.add(r);
        }
        JsonObject kind = new JsonObject();
        kind.add("route", routes);
        return kind;
    }

    /** The stops of each asked leg from where it is boarded to where it is left, with the lines' hours. */
    static JsonObject routeDetail(Exchange ex) throws java.io.IOException {
        String lang = lang(ex.param("lang"));
        JsonArray stops = new JsonArray();
        JsonArray hours = new JsonArray();
        for (int n = 1; n <= 3; n++) {
            Run run = run(ex.param("route_" + n + "_id"));
            if (run == null) {
                continue;
            }
            int on = (int) number(ex.param("route_" + n + "_pick_up_stop_sequence")) - 1;
            int off = (int) number(ex.param("route_" + n + "_drop_off_stop_sequence")) - 1;
            String name = text(run.route.getAsJsonObject("name"), lang);
            for (int i = Math.max(on, 0); i <= off && i < run.stops.size(); i++) {
                JsonObject stop = run.stops.get(i);
                JsonObject s = new JsonObject();
                s.addProperty("request_route", String.valueOf(n));
                s.addProperty("route_name", name);
                s.addProperty("stop_name", text(stop, lang));
                s.addProperty("stop_sequence", String.valueOf(i + 1));
                s.addProperty("latitude", String.valueOf(stop.get("lat").getAsDouble()));
                s.addProperty("longitude", String.valueOf(stop.get("lon").getAsDouble()));
                JsonObject h = run.route.getAsJsonObject("hours");
                s.addProperty("operation_hours", h.get(run.sequence.equals("1") ? "from_airport" : "to_airport").getAsString());
                JsonArray lines = new JsonArray();
                if (run.route.has("line")) {
                    JsonObject line = run.route.getAsJsonObject("line");
                    JsonObject l = new JsonObject();
                    l.addProperty("color_code_of_that_line", line.get("color").getAsString());
                    l.addProperty("line_in_english", line.get("en").getAsString());
                    l.addProperty("line_in_tc", line.get("tc").getAsString());
                    l.addProperty("line_in_sc", line.get("sc").getAsString());
                    lines.add(l);
                }
                s.add("mtr_or_lrt_detail", lines);
                stops.add(s);
            }
            JsonObject h = new JsonObject();
            h.addProperty("route_name", name);
            h.add("from_airport", run.route.getAsJsonObject("hours").get("from_airport"));
            h.add("to_airport", run.route.getAsJsonObject("hours").get("to_airport"));
            hours.add(h);
        }
        JsonObject result = new JsonObject();
        result.add("request_routes", stops);
        result.add("cctv_along_route(s)", new JsonArray());
        result.add("operation_hours_mapping", hours);
        result.add("lrt_mapping", new JsonArray());
        return reply("success", result);
    }

    // ---- information pages ----

    static JsonObject localTransport(String lang, String base) {
        JsonObject data = pages().getAsJsonObject("local_transport");
        JsonObject result = new JsonObject();
        result.addProperty("id", "local_transport");
        result.addProperty("title", text(data.getAsJsonObject("title"), lang));
        JsonArray groups = new JsonArray();
        int sequence = 1;
        for (JsonElement g : data.getAsJsonArray("groups")) {
            JsonObject group = g.getAsJsonObject();
            JsonObject out = new JsonObject();
            out.add("id", group.get("id"));
            out.addProperty("name", text(group.getAsJsonObject("name"), lang));
            out.addProperty("sequence", String.valueOf(sequence++));
            JsonArray contents = new JsonArray();
            for (JsonElement c : group.getAsJsonArray("contents")) {
                JsonObject content = c.getAsJsonObject();
                JsonObject item = new JsonObject();
                item.add("id", content.get("id"));
                item.add("key", content.get("key"));
                item.addProperty("gid", group.get("id").getAsString());
                item.addProperty("title", text(content.getAsJsonObject("title"), lang));
                item.addProperty("detail", text(content.getAsJsonObject("detail"), lang));
                item.addProperty("image", imageUrl(base, content.get("key").getAsString()));
                item.addProperty("thumbnail", imageUrl(base, content.get("key").getAsString()));
                contents.add(item);
            }
            out.add("contents", contents);
            groups.add(out);
        }
        result.add("group", groups);
        return reply("status", result);
    }

    static JsonObject localTransportPage(String key, String lang) {
        JsonObject pages = pages().getAsJsonObject("local_transport_pages");
        if (key == null || !pages.has(key)) {
            return reply("status", null);
        }
        JsonArray page = pages.getAsJsonObject(key).getAsJsonArray(lang);
        JsonObject result = new JsonObject();
        result.add("title", page.get(0));
        result.add("detail", page.get(1));
        result.addProperty("image", "");
        result.addProperty("remark", "");
        return reply("status", result);
    }

    static JsonObject hkszLink() {
        JsonObject data = pages().getAsJsonObject("hk_sz_link");
        JsonObject result = new JsonObject();
        result.add("bg_image", data.get("bg_image"));
        for (String field : new String[]{"title", "desc", "opening_period", "service_provider", "counter", "call"}) {
            names(result, field + "_", data.getAsJsonObject(field));
        }
        JsonArray departing = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("departing")) {
            JsonObject d = new JsonObject();
            names(d, "title_", e.getAsJsonObject().getAsJsonObject("title"));
            names(d, "desc_", e.getAsJsonObject().getAsJsonObject("desc"));
            d.addProperty("footer_image", "");
            departing.add(d);
        }
        result.add("departing", departing);
        result.add("poi_id", data.get("poi_id"));
        return reply("status", result);
    }

    /** An operator's page, or a route's page: its stops in order and its hours. */
    static String infoPage(String path, String lang) {
        String[] parts = path.split("/");
        String name = parts[parts.length - 1];
        StringBuilder page = new StringBuilder("<html><body>");
        if (path.contains("/operator/")) {
            JsonElement text = pages().getAsJsonObject("operator_pages").get(name);
            page.append("<p>").append(text == null ? "" : text.getAsString()).append("</p>");
        } else {
            Run run = run(name);
            if (run != null) {
                page.append("<h3>").append(text(run.route.getAsJsonObject("name"), lang)).append("</h3><p>")
                        .append(run.route.getAsJsonObject("hours").get(run.sequence.equals("1") ? "from_airport" : "to_airport").getAsString())
                        .append("</p><ol>");
                for (JsonObject stop : run.stops) {
                    page.append("<li>").append(text(stop, lang)).append("</li>");
                }
                page.append("</ol>");
            }
        }
        return page.append("</body></html>").toString();
    }

    // ---- ferries and coaches ----

    static JsonObject ferries() {
        return Data.json("transport/ferries.json").getAsJsonObject();
    }

    /** The day's sailings of one direction (a arriving, d leaving), by time. */
    static JsonObject ferrySearch(String type, String base) {
        JsonObject data = ferries();
        List<JsonObject> sailings = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("sailings")) {
            if (e.getAsJsonObject().get("type").getAsString().equalsIgnoreCase(type)) {
                sailings.add(e.getAsJsonObject());
            }
        }
        sailings.sort(Comparator.comparing(s -> s.get("time").getAsString()));
        JsonArray routes = new JsonArray();
        for (JsonObject s : sailings) {
            JsonObject r = new JsonObject();
            r.add("id", s.get("id"));
            r.add("type", s.get("type"));
            r.add("route_number", s.get("route_number"));
            r.add("time", s.get("time"));
            names(r, "port_name_", data.getAsJsonObject("ports").getAsJsonObject(s.get("port").getAsString()));
            r.addProperty("image", imageUrl(base, s.get("operator").getAsString()));
            routes.add(r);
        }
        JsonObject result = new JsonObject();
        result.add("routes", routes);
        return reply("status", result);
    }

    static JsonObject ferryDetail(String id, String lang, String base) {
        JsonObject data = ferries();
        for (JsonElement e : data.getAsJsonArray("sailings")) {
            JsonObject s = e.getAsJsonObject();
            if (s.get("id").getAsString().equals(id)) {
                JsonObject operator = data.getAsJsonObject("operators").getAsJsonObject(s.get("operator").getAsString());
                JsonObject agent = data.getAsJsonObject("agent");
                JsonObject route = new JsonObject();
                route.add("id", s.get("id"));
                route.add("type", s.get("type"));
                route.add("route_number", s.get("route_number"));
                route.add("time", s.get("time"));
                route.addProperty("port_name", text(data.getAsJsonObject("ports").getAsJsonObject(s.get("port").getAsString()), lang));
                route.add("o_name", operator.get("name"));
                route.addProperty("o_image", imageUrl(base, s.get("operator").getAsString()));
                route.addProperty("o_link", base + operator.get("link").getAsString());
                route.add("a_name", agent.get("name"));
                route.addProperty("a_image", imageUrl(base, "agent"));
                route.addProperty("a_link", base + agent.get("link").getAsString());
                JsonObject result = new JsonObject();
                result.add("route", route);
                return reply("status", result);
            }
        }
        return reply("status", null);
    }

    static JsonObject coaches() {
        return Data.json("transport/coaches.json").getAsJsonObject();
    }

    static boolean runsOn(JsonObject coach, LocalDate date) {
        for (JsonElement day : coach.getAsJsonArray("days")) {
            if (day.getAsInt() == date.getDayOfWeek().getValue()) {
                return true;
            }
        }
        return false;
    }

    /** The coaches of one direction that run on the date's weekday, by time. */
    static JsonObject coachSearch(String type, LocalDate date, String base) {
        JsonObject data = coaches();
        List<JsonObject> coaches = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("departures")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("type").getAsString().equalsIgnoreCase(type) && runsOn(c, date)) {
                coaches.add(c);
            }
        }
        coaches.sort(Comparator.comparing(c -> c.get("time").getAsString()));
        JsonArray routes = new JsonArray();
        for (JsonObject c : coaches) {
            JsonObject city = data.getAsJsonObject("cities").getAsJsonObject(c.get("city").getAsString());
            JsonObject r = new JsonObject();
            r.add("id", c.get("id"));
            r.add("type", c.get("type"));
            r.add("counter", c.get("counter"));
            r.add("time", c.get("time"));
            names(r, "city_name_", city.getAsJsonObject("city"));
            names(r, "district_name_", city.getAsJsonObject("district"));
            JsonObject point = new JsonObject();
            point.add("en", c.get("point"));
            names(r, "point_name_", point);
            names(r, "operator_name_", data.getAsJsonObject("operators").getAsJsonObject(c.get("operator").getAsString()));
            r.addProperty("image", imageUrl(base, c.get("operator").getAsString()));
            routes.add(r);
        }
        JsonObject result = new JsonObject();
        result.add("routes", routes);
        return reply("status", result);
    }

    static JsonObject coachDetail(String id, String lang, LocalDate date, String base) {
        JsonObject data = coaches();
        for (JsonElement e : data.getAsJsonArray("departures")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("id").getAsString().equals(id)) {
                JsonObject city = data.getAsJsonObject("cities").getAsJsonObject(c.get("city").getAsString());
                JsonObject route = new JsonObject();
                route.add("id", c.get("id"));
                route.add("type", c.get("type"));
                route.add("counter", c.get("counter"));
                route.add("time", c.get("time"));
                route.addProperty("date", date.format(DateTimeFormatter.ISO_LOCAL_DATE));
                JsonArray stops = new JsonArray();
                for (JsonElement stop : c.getAsJsonArray("stops")) {
                    stops.add(text(data.getAsJsonObject("stops").getAsJsonObject(stop.getAsString()), lang));
                }
                route.add("stop", stops);
                route.addProperty("district_name", text(city.getAsJsonObject("district"), lang));
                route.addProperty("city_name", text(city.getAsJsonObject("city"), lang));
                route.add("point_name", c.get("point"));
                route.addProperty("image", imageUrl(base, c.get("operator").getAsString()));
                route.addProperty("operator_name", text(data.getAsJsonObject("operators").getAsJsonObject(c.get("operator").getAsString()), lang));
                route.addProperty("link", "");
                JsonObject result = new JsonObject();
                result.add("route", route);
                return reply("status", result);
            }
        }
        return reply("status", null);
    }

    // ---- weather ----

    static JsonObject weather() {
        return Data.json("transport/weather.json").getAsJsonObject();
    }

    /** One place's forecast for a date: low, high, humidity and icon code from its rolling pattern. */
    static class Day {
        int min, max, humidity;
        String code;

        Day(JsonObject city, LocalDate date) {
            int i = (int) Math.floorMod(date.toEpochDay(), (long) city.getAsJsonArray("code").size());
            min = city.getAsJsonArray("min").get(i).getAsInt();
            max = city.getAsJsonArray("max").get(i).getAsInt();
            humidity = city.getAsJsonArray("hum").get(i).getAsInt();
            code = city.getAsJsonArray("code").get(i).getAsString();
        }

        String nightCode() {
            JsonElement night = weather().getAsJsonObject("night_codes").get(code);
            return night == null ? code : night.getAsString();
        }

        /** The temperature at an hour: the low before dawn, rising to the high at 14:00. */
        int temperatureAt(int hour) {
            double distance = Math.abs(hour - 14) / 10.0;
            return (int) Math.round(max - (max - min) * Math.min(1, distance));
        }

        int humidityAt(int hour) {
            return Math.min(100, humidity + (hour < 9 || hour >= 20 ? 8 : hour >= 12 && hour < 17 ? 0 : 4));
        }
    }

    static JsonObject code(String code) {
        return weather().getAsJsonObject("codes").getAsJsonObject(code);
    }

    /** The place of an English city name, an airport's name in brackets after it left aside: "Tokyo (Narita)" is Tokyo. */
    static JsonObject city(String name) {
        String city = name == null ? "" : name.replaceAll("\\(.*\\)", "").trim();
        for (JsonElement e : weather().getAsJsonArray("cities")) {
            if (e.getAsJsonObject().get("name_en").getAsString().equalsIgnoreCase(city)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The place nearest to the point, if within 50 km. */
    static JsonObject nearestCity(double lat, double lon) {
        JsonObject nearest = null;
        double best = 50000;
        for (JsonElement e : weather().getAsJsonArray("cities")) {
            JsonObject c = e.getAsJsonObject();
            double d = metres(c.get("latitude").getAsDouble(), c.get("longitude").getAsDouble(), lat, lon);
            if (d <= best) {
                best = d;
                nearest = c;
            }
        }
        return nearest;
    }

    static JsonObject weatherCities() {
        JsonArray cities = new JsonArray();
        for (JsonElement e : weather().getAsJsonArray("cities")) {
            JsonObject c = e.getAsJsonObject();
            JsonObject out = new JsonObject();
            for (String field : new String[]{"name_en", "name_tc", "name_sc", "name_jp", "name_kr", "iata"}) {
                out.add(field, c.get(field));
            }
            out.addProperty("url", "/q/" + c.get("latitude").getAsDouble() + "," + c.get("longitude").getAsDouble() + ".json");
            cities.add(out);
        }
        return reply("status", cities);
    }

    static JsonObject cityLocation(String name) {
        JsonObject c = city(name);
        if (c == null) {
            return reply("status", null);
        }
        JsonObject result = new JsonObject();
        result.add("latitude", c.get("latitude"));
        result.add("longitude", c.get("longitude"));
        result.add("iata", c.get("iata"));
        return reply("status", result);
    }

    static final String[] PARTS = {"night", "morning", "afternoon", "evening"};
    static final int[] PART_HOURS = {3, 9, 14, 19};
    static final int[] PART_ENDS = {6, 12, 18, 24};

    /** Four days from today; with dayparts, today's only from the part under way. */
    static JsonObject forecast(JsonObject city, String lang, boolean dayparts) {
        if (city == null) {
            return reply("status", null);
        }
        ZonedDateTime now = now();
        JsonObject result = new JsonObject();
        for (int d = 0; d < 4; d++) {
            Day day = new Day(city, now.toLocalDate().plusDays(d));
            JsonObject out = new JsonObject();
            out.addProperty("temperature_min", String.valueOf(day.min));
            out.addProperty("temperature_max", String.valueOf(day.max));
            out.addProperty("icon_code", day.code);
            if (dayparts) {
                JsonObject parts = new JsonObject();
                for (int p = 0; p < PARTS.length; p++) {
                    if (d == 0 && PART_ENDS[p] <= now.getHour()) {
                        continue;
                    }
                    String code = p == 0 ? day.nightCode() : day.code;
                    JsonObject part = new JsonObject();
                    part.addProperty("description", text(code(code), lang));
                    part.addProperty("temperature", String.valueOf(day.temperatureAt(PART_HOURS[p])));
                    part.addProperty("humidity", String.valueOf(day.humidityAt(PART_HOURS[p])));
                    part.addProperty("icon_code", code);
                    parts.add(PARTS[p], part);
                }
                out.add("daypart", parts);
            }
            result.add("day" + (d + 1), out);
        }
        return reply("status", result);
    }

    /** Hong Kong now (its temperature at this hour) and the next four days, in the home city's codes. */
    static JsonObject hongKongWeather(String lang) {
        JsonObject city = city("Hong Kong");
        ZonedDateTime now = now();
        Day today = new Day(city, now.toLocalDate());
        JsonObject t = new JsonObject();
        t.addProperty("code", code(today.code).get("hko").getAsString());
        t.addProperty("type", "today");
        t.addProperty("weatherdescription", text(code(today.code), lang));
        t.addProperty("starttime", now.toEpochSecond());
        t.addProperty("starttimeweekday", now.getDayOfWeek().getDisplayName(java.time.format.TextStyle.FULL, Locale.ENGLISH));
        t.addProperty("cel", today.temperatureAt(now.getHour()));
        t.addProperty("pi", String.valueOf(today.humidityAt(now.getHour())));
        t.addProperty("cel_n", today.min);
        t.addProperty("cel_x", today.max);
        t.addProperty("pi_n", String.valueOf(today.humidity));
        t.addProperty("pi_x", String.valueOf(Math.min(100, today.humidity + 8)));
        JsonArray days = new JsonArray();
        for (int d = 1; d <= 4; d++) {
            LocalDate date = now.toLocalDate().plusDays(d);
            Day day = new Day(city, date);
            JsonObject o = new JsonObject();
            o.addProperty("code", code(day.code).get("hko").getAsString());
            o.addProperty("type", "forecast");
            o.addProperty("weatherdescription", text(code(day.code), lang));
            o.addProperty("starttime", date.format(DateTimeFormatter.BASIC_ISO_DATE));
            o.addProperty("starttimeweekday", date.getDayOfWeek().getDisplayName(java.time.format.TextStyle.FULL, Locale.ENGLISH));
            o.addProperty("cel_n", day.min);
            o.addProperty("cel_x", day.max);
            o.addProperty("pi_n", day.humidity);
            o.addProperty("pi_x", Math.min(100, day.humidity + 8));
            days.add(o);
        }
        JsonObject result = new JsonObject();
        result.add("today", t);
        result.add("day4", days);
        JsonObject reply = new JsonObject();
        reply.addProperty("status", 0);
        reply.add("result", result);
        return reply;
    }

    /**
     * The older provider's forecast for "/q/zmw:CODE.json" or "/q/LAT,LON.json": four days, each with
     * readings at 08, 14, 19 and 23 o'clock (today only those not yet past), and the temperature now.
     */
    static JsonObject olderForecast(String weatherUrl) {
        String q = weatherUrl == null ? "" : weatherUrl.replaceAll("^/q/", "").replaceAll("\\.json$", "");
        JsonObject city = null;
        if (q.startsWith("zmw:")) {
            for (JsonElement e : weather().getAsJsonArray("cities")) {
                if (e.getAsJsonObject().has("zmw") && q.equals("zmw:" + e.getAsJsonObject().get("zmw").getAsString())) {
                    city = e.getAsJsonObject();
                }
            }
        } else if (q.contains(",")) {
            city = nearestCity(number(q.split(",")[0]), number(q.split(",")[1]));
        }
        JsonObject reply = new JsonObject();
        if (city == null) {
            return reply;
        }
        ZonedDateTime now = now();
        JsonArray days = new JsonArray();
        JsonArray hourly = new JsonArray();
        for (int d = 0; d < 4; d++) {
            LocalDate date = now.toLocalDate().plusDays(d);
            Day day = new Day(city, date);
            JsonObject forecastDate = new JsonObject();
            forecastDate.addProperty("day", String.valueOf(date.getDayOfMonth()));
            forecastDate.addProperty("month", String.valueOf(date.getMonthValue()));
            JsonObject forecastDay = new JsonObject();
            forecastDay.add("date", forecastDate);
            days.add(forecastDay);
            for (int hour : new int[]{8, 14, 19, 23}) {
                if (d == 0 && hour < now.getHour()) {
                    continue;
                }
                JsonObject info = code(hour >= 19 ? day.nightCode() : day.code);
                JsonObject look = info.has("icon") ? info : code(day.code);
                int temperature = day.temperatureAt(hour);
                int humidity = day.humidityAt(hour);
                JsonObject time = new JsonObject();
                time.addProperty("hour", hour);
                time.addProperty("mday", String.valueOf(date.getDayOfMonth()));
                time.addProperty("mon", String.valueOf(date.getMonthValue()));
                JsonObject h = new JsonObject();
                h.add("FCTTIME", time);
                h.add("temp", measure(temperature));
                h.add("dewpoint", measure(temperature - (100 - humidity) / 5));
                h.addProperty("humidity", String.valueOf(humidity));
                h.addProperty("condition", info.get("en").getAsString());
                h.add("fctcode", look.get("fct"));
                h.add("icon", look.get("icon"));
                h.addProperty("icon_url", "/icons/" + look.get("icon").getAsString() + ".gif");
                hourly.add(h);
            }
        }
        JsonObject location = new JsonObject();
        location.add("city", city.get("name_en"));
        JsonObject simple = new JsonObject();
        simple.add("forecastday", days);
        JsonObject forecast = new JsonObject();
        forecast.add("simpleforecast", simple);
        JsonObject current = new JsonObject();
        current.addProperty("temp_c", String.valueOf(new Day(city, now.toLocalDate()).temperatureAt(now.getHour())));
        reply.add("location", location);
        reply.add("forecast", forecast);
        reply.add("hourly_forecast", hourly);
        reply.add("current_observation", current);
        return reply;
    }

    static JsonObject measure(int celsius) {
        JsonObject m = new JsonObject();
        m.addProperty("english", String.valueOf(Math.round(celsius * 9 / 5.0 + 32)));
        m.addProperty("metric", String.valueOf(celsius));
        return m;
    }
}
