/*
 * Answers the app's smart parking, instant parking, car park information and road condition
 * requests from JSON data files, adding to and editing the objects Data.json returns for bookings,
 * subscriptions and instant orders, and keeping sent mails in OUTBOX. register binds each path to
 * a lambda and resets the outbox and the seeding flag; most lambdas that read or change bookings
 * lock on the class, the same lock bookingsOf takes as a static synchronized method. A booking
 * moves from reserve, which adds a Held booking or puts a _change on a confirmed one, through
 * store, which makes it Pending or applies the change, to cancel. Expired holds are not removed
 * but skipped, because booking and free test live() against the clock on each call. Fields
 * starting with an underscore are kept for the server, and shown strips them before a booking is
 * sent back. New booking, change and instant order numbers all come from the shared counter
 * nextNumber.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The parking part's endpoints (SmartParking, CarPark), with its data under data/parking/.
 *
 * Smart parking (sparking/): the car parks of carparks.json ("smart") with their spaces and daily
 * rate. A period's car parks are free when on every day of the period fewer bookings hold a space
 * there than it has spaces; the charge is the daily rate for each 24 hours or part. Reserving
 * holds a space for 15 minutes; storing the form turns the hold into a booking awaiting payment
 * for another 15 minutes. Payment is a billing service: its page answers unpaid, so a new booking
 * is never confirmed here and its space is freed when the time runs out. The bookings of
 * bookings.json are confirmed ones. A confirmed booking can be changed once (its new period held
 * like a new one; the same charge or a refund is applied when stored, an extra charge waits for
 * payment) and cancelled (a HKD 50 fee kept), both more than 24 hours before entry and for the
 * booking's own e-mail. The mails the server would send are kept in an outbox
 * (GET sparking/stub/outbox?email=...). Bookings are kept per device and member as the app adds
 * or hides them. The server's clock is this machine's.
 *
 * Instant parking: the cars parked now (instant.json), found by the card they entered with,
 * charged by the hour up to a daily maximum until the exit time chosen, and their payment orders.
 *
 * The CMS's car park information (spaces free now, charges, notices, FAQ) and the road conditions.
 */
public class ParkingHandler {

    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMddHHmm");
    static final DateTimeFormatter CLOCK = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    static final int HOLD_MINUTES = 15;
    static final int CANCELLATION_FEE = 50;
    static final List<JsonObject> OUTBOX = new ArrayList<>();
    static int nextNumber = 30000001;
    static boolean seeded;

    static void register(Router router) {
        seeded = false;
        OUTBOX.clear();
        router.get("sparking/api/system/time", ex -> ex.ok(now().format(CLOCK)));
        router.post("sparking/api/booking/timeList", ex -> {
            synchronized (ParkingHandler.class) {
                LocalDateTime[] period = period(ex);
                if (period == null) {
                    return;
                }
                JsonArray list = new JsonArray();
                for (JsonElement e : smartCarParks()) {
                    list.add(position(e.getAsJsonObject(), period, null));
                }
                JsonObject data = new JsonObject();
                data.add("parkingLocations", list);
                ex.ok(data);
            }
        });
        router.post("sparking/api/booking/reserve", ex -> {
            synchronized (ParkingHandler.class) {
                reserve(ex);
            }
        });
        router.post("sparking/api/booking/cancelHolding", ex -> {
            synchronized (ParkingHandler.class) {
                JsonObject booking = booking(ex.param("bookRefNo"));
                boolean released = false;
                if (booking != null && sameEmail(booking, ex.param("emailAddress"))) {
                    if (booking.has("_change")) {
                        booking.remove("_change");
                        released = true;
                    } else if (!"Confirmed".equals(str(booking, "status")) && !"Cancelled".equals(str(booking, "status"))) {
                        bookings().remove(booking);
                        released = true;
                    }
                }
                ex.ok(released);
            }
        });
        router.post("sparking/api/booking/store", ex -> {
            synchronized (ParkingHandler.class) {
                store(ex);
            }
        });
        router.post("sparking/api/booking/search", ex -> {
            synchronized (ParkingHandler.class) {
                JsonObject booking = booking(ex.param("bookRefNo"));
                if (booking == null || !sameEmail(booking, ex.param("email"))) {
                    ex.fail(2001, "Booking not found. Please check the booking reference number and the email address.");
                    return;
                }
                JsonArray list = new JsonArray();
                list.add(shown(booking));
                ex.ok(list);
            }
        });
        router.post("sparking/api/booking/confirmation", ex -> {
            synchronized (ParkingHandler.class) {
                for (JsonElement e : bookings()) {
                    if (e.getAsJsonObject().get("paymentRefNo").getAsString().equals(ex.param("refNoForPay"))) {
                        ex.ok(shown(e.getAsJsonObject()));
                        return;
                    }
                }
                ex.fail(2001, "Booking not found.");
            }
        });
        router.post("sparking/api/booking/subscribeList", ex -> {
            synchronized (ParkingHandler.class) {
                JsonArray list = new JsonArray();
                for (String owner : owners(ex)) {
                    for (JsonElement ref : subscriptions(owner)) {
                        JsonObject booking = booking(ref.getAsString());
                        if (booking != null && !contains(list, booking)) {
                            list.add(shown(booking));
                        }
                    }
                }
                ex.ok(list);
            }
        });
        router.post("sparking/api/booking/addSubscribe", ex -> {
            synchronized (ParkingHandler.class) {
                JsonObject booking = booking(ex.param("bookRef"));
                if (booking == null || !sameEmail(booking, ex.param("email"))) {
                    ex.ok(false);
                    return;
                }
                for (String owner : owners(ex)) {
                    JsonArray refs = subscriptions(owner);
                    remove(refs, str(booking, "bookRefNo"));
                    if ("1".equals(ex.param("status"))) {
                        refs.add(str(booking, "bookRefNo"));
                    }
                }
                ex.ok(true);
            }
        });
        router.post("sparking/api/booking/emailVerification", ex -> {
            synchronized (ParkingHandler.class) {
                JsonObject booking = booking(ex.param("bookRefNo"));
                if (booking == null || !sameEmail(booking, ex.param("email"))) {
                    ex.fail(2002, "The email address does not match the booking.");
                } else if (!"Confirmed".equals(str(booking, "status"))) {
                    ex.fail(2003, "Only a confirmed booking can be changed or cancelled.");
                } else {
                    ex.ok(true);
                }
            }
        });
        router.post("sparking/api/booking/cancel", ex -> {
            synchronized (ParkingHandler.class) {
                cancel(ex);
            }
        });
        router.prefix("sparking/api/payment/booking/", ex -> billing(ex, ex.param("payNo")));
        router.post("sparking/api/payment/instant", ex -> billing(ex, ex.param("payNo")));
        router.get("sparking/pay/result", ex -> ex.html("<html><body><h3>Payment not completed</h3><p>Reference "
                + ex.param("payNo") + ": the payment was not made.</p></body></html>"));
        router.prefix("sparking/hkiasvr/sp/", ex -> ex.html(page(ex.path())));
        router.get("sparking/stub/outbox", ex -> {
            synchronized (ParkingHandler.class) {
                JsonArray mails = new JsonArray();
                for (JsonObject mail : OUTBOX) {
                    if (ex.param("email") == null || mail.get("to").getAsString().equalsIgnoreCase(ex.param("email"))) {
                        mails.add(mail);
                    }
                }
                ex.json(mails);
            }
        });

        router.post("sparking/api/instant/searchOrder", ex -> {
            synchronized (ParkingHandler.class) {
                instantSearch(ex);
            }
        });
        router.post("sparking/api/instant/payment", ex -> {
            synchronized (ParkingHandler.class) {
                instantPayment(ex);
            }
        });
        router.post("sparking/api/instant/confirm", ex -> {
            synchronized (ParkingHandler.class) {
                JsonArray list = new JsonArray();
                for (JsonElement e : instant().getAsJsonArray("orders")) {
                    JsonObject order = e.getAsJsonObject();
                    if (str(order, "paymentRefNo").equals(ex.param("paymentRefNo")) && str(order, "emailAddress").equalsIgnoreCase(String.valueOf(ex.param("email")))
                            && "Confirmed".equals(str(order, "status"))) {
                        list.add(order);
                    }
                }
                if (list.size() == 0) {
                    ex.fail(3002, "The payment of this order has not been received.");
                } else {
                    ex.ok(list);
                }
            }
        });

        router.get("cms/api/content/GetCarParkInfo", ex -> {
            synchronized (ParkingHandler.class) {
                ex.json(carParkInfo(HomeHandler.lang(ex.param("lang")), ex.base()));
            }
        });
        router.get("cms/api/getCarParkNew", ex -> {
            synchronized (ParkingHandler.class) {
                ex.json(carParkNew(HomeHandler.lang(ex.param("lang"))));
            }
        });
        router.get("cms/api/getCarParkCharge", ex -> {
            JsonObject content = new JsonObject();
            content.addProperty("id", "1");
            content.addProperty("image", ex.base() + "cms/static/carpark_charges.png");
            JsonObject result = new JsonObject();
            result.add("content", content);
            JsonObject reply = new JsonObject();
            reply.addProperty("status", 0);
            reply.add("result", result);
            ex.json(reply);
        });
        router.get("cms/api/content/faq", ex -> ex.json(faq(HomeHandler.lang(ex.param("lang")))));
        router.get("member/HkiaScheduled/roadCondition/getRoadConditionDescription", ex -> {
            JsonObject road = data().getAsJsonObject("road");
            JsonObject reply = new JsonObject();
            reply.add("roadStatus", road.get("roadStatus"));
            reply.add("conditionDecsription", road.getAsJsonObject("description").get(HomeHandler.lang(ex.param("locale"))));
            ex.ok(reply);
        });
    }

    // ---- the clock ----

    /** The airport's time (Hong Kong, as the app shows it), to the second. */
    static LocalDateTime now() {
        return LocalDateTime.now(FlightsHandler.HKT).withNano(0);
    }

    // ---- smart parking ----

    static JsonObject data() {
        return Data.json("parking/carparks.json").getAsJsonObject();
    }

    static JsonArray smartCarParks() {
        return data().getAsJsonArray("smart");
    }

    static JsonObject smartCarPark(String location) {
        for (JsonElement e : smartCarParks()) {
            if (str(e.getAsJsonObject(), "parkingLocation").equals(location)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The bookings, with those of bookings.json made real on first use, relative to today. */
    static JsonArray bookings() {
        JsonObject file = Data.json("parking/bookings.json").getAsJsonObject();
        if (!seeded) {
            seeded = true;
            for (JsonElement e : file.getAsJsonArray("bookings")) {
                JsonObject b = e.getAsJsonObject();
                if (b.has("entryInDays")) {
                    LocalDate day = now().toLocalDate().plusDays(b.remove("entryInDays").getAsLong());
                    LocalDateTime entry = LocalDateTime.parse(day.format(DateTimeFormatter.BASIC_ISO_DATE) + b.remove("entryTime").getAsString(), STAMP);
                    LocalDateTime exit = LocalDateTime.parse(day.plusDays(b.remove("days").getAsLong()).format(DateTimeFormatter.BASIC_ISO_DATE) + b.remove("exitTime").getAsString(), STAMP);
                    JsonObject park = smartCarPark(str(b, "parkingLocation"));
                    b.addProperty("entryDateTime", entry.format(STAMP));
                    b.addProperty("exitDateTime", exit.format(STAMP));
                    b.addProperty("parkingName", str(park, "parkingName"));
                    b.addProperty("parkingMap", str(park, "parkingMap"));
                    b.addProperty("amt", fee(park, entry, exit));
                    b.addProperty("currency", "HKD");
                    b.addProperty("paymentRefNo", "PAY" + str(b, "bookRefNo").substring(2));
                    b.addProperty("change", 0);
                    b.addProperty("cancellationFee", 0);
                    b.addProperty("departureDate", entry.format(DateTimeFormatter.BASIC_ISO_DATE));
                    b.addProperty("arrivalDate", exit.format(DateTimeFormatter.BASIC_ISO_DATE));
                }
            }
        }
        return file.getAsJsonArray("bookings");
    }

    /** A booking that still exists: confirmed, cancelled, or held or awaiting payment in time. */
    static JsonObject booking(String ref) {
        for (JsonElement e : bookings()) {
            JsonObject b = e.getAsJsonObject();
            if (str(b, "bookRefNo").equals(ref)) {
                return live(b) ? b : null;
            }
        }
        return null;
    }

    static boolean live(JsonObject b) {
        String status = str(b, "status");
        return status.equals("Confirmed") || status.equals("Cancelled") || !now().isAfter(LocalDateTime.parse(str(b, "_holdUntil"), STAMP));
    }

    static boolean sameEmail(JsonObject booking, String email) {
        return email != null && str(booking, "emailAddress").equalsIgnoreCase(email.trim());
    }

    /** The booking as the app reads it, without the server's own fields. */
    static JsonObject shown(JsonObject booking) {
        JsonObject shown = new JsonObject();
        for (Map.Entry<String, JsonElement> e : booking.entrySet()) {
            if (!e.getKey().startsWith("_")) {
                shown.add(e.getKey(), e.getValue());
            }
        }
        return shown;
    }

    /**
     * The period posted as entryDateTime and exitDateTime, after the booking rules: at least two
     * hours' notice (less the half hour the time chooser rounds to), entry within two months, at
     * least 72 hours, at most 31 days. Null when it breaks one; the reply is then sent.
     */
    static LocalDateTime[] period(Exchange ex) throws IOException {
        LocalDateTime entry, exit;
        try {
            entry = LocalDateTime.parse(String.valueOf(ex.param("entryDateTime")), STAMP);
            exit = LocalDateTime.parse(String.valueOf(ex.param("exitDateTime")), STAMP);
        } catch (DateTimeParseException e) {
            ex.fail(1001, "Please choose the entry and exit date and time.");
            return null;
        }
        LocalDateTime now = now();
        if (entry.isBefore(now.plusMinutes(90))) {
            ex.fail(1002, "The entry time must be at least 2 hours from now.");
        } else if (entry.toLocalDate().isAfter(now.toLocalDate().plusDays(60))) {
            ex.fail(1003, "Bookings can be made up to two months ahead.");
        } else if (Duration.between(entry, exit).toMinutes() < 72 * 60) {
            ex.fail(1004, "The booking period must be at least 72 hours.");
        } else if (ChronoUnit.DAYS.between(entry.toLocalDate(), exit.toLocalDate()) > 30) {
            ex.fail(1005, "A booking can be at most 31 days.");
        } else {
            return new LocalDateTime[]{entry, exit};
        }
        return null;
    }

    /** The daily rate for each 24 hours or part of them. */
    static int fee(JsonObject park, LocalDateTime entry, LocalDateTime exit) {
        long minutes = Duration.between(entry, exit).toMinutes();
        return (int) ((minutes + 24 * 60 - 1) / (24 * 60)) * park.get("dailyRate").getAsInt();
    }

    /** The car park for the period: its charge and whether a space is free ("Y") or not ("N"). */
    static JsonObject position(JsonObject park, LocalDateTime[] period, String movingRef) {
        JsonObject p = new JsonObject();
        for (String key : new String[]{"parkingName", "parkingLocation", "parkingMap", "parking_desc", "payType"}) {
            p.add(key, park.get(key));
        }
        p.addProperty("parkingFee", fee(park, period[0], period[1]));
        p.addProperty("currency", "HKD");
        p.addProperty("status", free(park, period, movingRef) ? "Y" : "N");
        return p;
    }

    /**
     * Whether on every day of the period fewer spaces are taken than the car park has. Confirmed
     * bookings, holds and bookings awaiting payment in time, and the new periods of changes being
     * made take a space on each day from their entry to their exit day; the booking being moved
     * (movingRef) does not count against itself.
     */
    static boolean free(JsonObject park, LocalDateTime[] period, String movingRef) {
        String location = str(park, "parkingLocation");
        int spaces = park.get("spaces").getAsInt();
        for (LocalDate day = period[0].toLocalDate(); !day.isAfter(period[1].toLocalDate()); day = day.plusDays(1)) {
            int taken = 0;
            for (JsonElement e : bookings()) {
                JsonObject b = e.getAsJsonObject();
                if (str(b, "bookRefNo").equals(movingRef) || !live(b)) {
                    continue;
                }
                if (!str(b, "status").equals("Cancelled") && takes(b, location, day)) {
                    taken++;
                }
                JsonObject change = b.has("_change") ? b.getAsJsonObject("_change") : null;
                if (change != null && !now().isAfter(LocalDateTime.parse(str(change, "holdUntil"), STAMP)) && takes(change, location, day)) {
                    taken++;
                }
            }
            if (taken >= spaces) {
                return false;
            }
        }
        return true;
    }

    static boolean takes(JsonObject b, String location, LocalDate day) {
        return str(b, "parkingLocation").equals(location)
                && !day.isBefore(LocalDateTime.parse(str(b, "entryDateTime"), STAMP).toLocalDate())
                && !day.isAfter(LocalDateTime.parse(str(b, "exitDateTime"), STAMP).toLocalDate());
    }

    static void reserve(Exchange ex) throws IOException {
        LocalDateTime[] period = period(ex);
        if (period == null) {
            return;
        }
        JsonObject park = smartCarPark(ex.param("parkingLocation"));
        if (park == null) {
            ex.fail(1006, "Please choose a car park.");
            return;
        }
        String ref = ex.param("bookRefNo");
        JsonObject booking = ref == null || ref.isEmpty() ? null : booking(ref);
        if (ref != null && !ref.isEmpty()) {
            String refused = changeRefused(booking, ex.param("email"));
            if (refused != null) {
                ex.fail(2004, refused);
                return;
            }
        }
        if (!free(park, period, ref)) {
            ex.fail(1007, "The car park you chose has no space for this period. Please choose another.");
            return;
        }
        LocalDateTime now = now();
        int fee = fee(park, period[0], period[1]);
        JsonObject reserve = new JsonObject();
        reserve.addProperty("entryDateTime", period[0].format(STAMP));
        reserve.addProperty("exitDateTime", period[1].format(STAMP));
        reserve.addProperty("parkingLocation", str(park, "parkingLocation"));
        reserve.addProperty("currency", "HKD");
        reserve.addProperty("requestDateTime", now.format(STAMP));
        reserve.addProperty("reserveTime", now.format(STAMP));
        String holdUntil = now.plusMinutes(HOLD_MINUTES).format(STAMP);
        if (booking == null) {
            String number = String.valueOf(nextNumber++);
            JsonObject held = new JsonObject();
            held.addProperty("bookRefNo", "SP" + number);
            held.addProperty("paymentRefNo", "PAY" + number);
            held.add("entryDateTime", reserve.get("entryDateTime"));
            held.add("exitDateTime", reserve.get("exitDateTime"));
            held.addProperty("parkingLocation", str(park, "parkingLocation"));
            held.addProperty("parkingName", str(park, "parkingName"));
            held.addProperty("parkingMap", str(park, "parkingMap"));
            held.addProperty("amt", fee);
            held.addProperty("currency", "HKD");
            held.addProperty("change", 0);
            held.addProperty("cancellationFee", 0);
            held.addProperty("status", "Held");
            held.addProperty("_holdUntil", holdUntil);
            bookings().add(held);
            reserve.addProperty("bookRefNo", str(held, "bookRefNo"));
            reserve.addProperty("refNoForPay", str(held, "paymentRefNo"));
            reserve.addProperty("parkingFee", String.valueOf(fee));
            reserve.addProperty("status", "SUCCESS");
        } else {
            int difference = fee - booking.get("amt").getAsInt();
            String status = difference == 0 ? "CHANGE_OK" : difference > 0 ? "CHANGE_EXTRA" : "CHANGE_REFUND";
            JsonObject change = new JsonObject();
            change.add("entryDateTime", reserve.get("entryDateTime"));
            change.add("exitDateTime", reserve.get("exitDateTime"));
            change.addProperty("parkingLocation", str(park, "parkingLocation"));
            change.addProperty("parkingName", str(park, "parkingName"));
            change.addProperty("parkingMap", str(park, "parkingMap"));
            change.addProperty("amt", fee);
            change.addProperty("status", status);
            change.addProperty("refNoForPay", "PAY" + (nextNumber++));
            change.addProperty("holdUntil", holdUntil);
            booking.add("_change", change);
            reserve.addProperty("bookRefNo", ref);
            reserve.addProperty("refNoForPay", str(change, "refNoForPay"));
            reserve.addProperty("parkingFee", String.valueOf(Math.abs(difference)));
            reserve.addProperty("status", status);
        }
        ex.ok(reserve);
    }

    /** A change applied: the booking takes the form's fields, counts its one change and mails the customer. */
    static void changed(JsonObject booking, Exchange ex) throws IOException {
        booking.addProperty("change", 1);
        form(booking, ex);
        mail(booking, "Your car park booking " + str(booking, "bookRefNo") + " has been changed",
                "The booking is now from " + str(booking, "entryDateTime") + " to " + str(booking, "exitDateTime") + ".");
    }

    /** Why the booking may not be changed or cancelled now, or null when it may. */
    static String changeRefused(JsonObject booking, String email) {
        if (booking == null || !sameEmail(booking, email)) {
            return "Booking not found. Please check the booking reference number and the email address.";
        } else if (!"Confirmed".equals(str(booking, "status"))) {
            return "Only a confirmed booking can be changed or cancelled.";
        } else if (!LocalDateTime.parse(str(booking, "entryDateTime"), STAMP).isAfter(now().plusHours(24))) {
            return "A booking can only be changed or cancelled more than 24 hours before entry.";
        }
        return null;
    }

    /**
     * The booking form: a held space becomes a booking awaiting payment; for a change being made,
     * the same charge or a refund is applied at once, and an extra charge waits for payment. A
     * confirmed booking sent with its own e-mail and no change being made is kept at its time and
     * car park (the app's current selection) and takes the form's fields.
     */
    static void store(Exchange ex) throws IOException {
        JsonObject booking = booking(ex.param("bookRefNo"));
        if (booking == null) {
            ex.fail(1008, "The time to complete the booking is over. Please book again.");
            return;
        }
        JsonObject result = new JsonObject();
        result.addProperty("bookRefNo", str(booking, "bookRefNo"));
        if (booking.has("_change")) {
            JsonObject change = booking.getAsJsonObject("_change");
            if (!sameEmail(booking, ex.param("email")) || now().isAfter(LocalDateTime.parse(str(change, "holdUntil"), STAMP))) {
                ex.fail(1008, "The time to complete the booking is over. Please book again.");
                return;
            }
            String status = str(change, "status");
            result.addProperty("status", status);
            result.addProperty("amount", String.valueOf(Math.abs(change.get("amt").getAsInt() - booking.get("amt").getAsInt())));
            result.addProperty("refNoForPay", str(change, "refNoForPay"));
            result.addProperty("payUrl", str(change, "refNoForPay"));
            if (!status.equals("CHANGE_EXTRA")) {
                for (String key : new String[]{"entryDateTime", "exitDateTime", "parkingLocation", "parkingName", "parkingMap", "amt"}) {
                    booking.add(key, change.get(key));
                }
                booking.remove("_change");
                changed(booking, ex);
            }
            ex.ok(result);
            return;
        }
        if ("Confirmed".equals(str(booking, "status")) && sameEmail(booking, ex.param("email"))) {
            String refused = changeRefused(booking, ex.param("email"));
            if (refused != null) {
                ex.fail(2004, refused);
                return;
            }
            changed(booking, ex);
            result.addProperty("status", "CHANGE_OK");
            result.addProperty("amount", "0");
            result.addProperty("refNoForPay", "");
            result.addProperty("payUrl", "");
            ex.ok(result);
            return;
        }
        if (!"Held".equals(str(booking, "status")) && !"Pending".equals(str(booking, "status"))) {
            ex.fail(1009, "This booking has already been made.");
            return;
        }
        String email = ex.param("email");
        if (email == null || !email.contains("@")) {
            ex.fail(1010, "Please enter a valid email address.");
            return;
        }
        booking.addProperty("emailAddress", email.trim());
        form(booking, ex);
        booking.addProperty("status", "Pending");
        booking.addProperty("_holdUntil", now().plusMinutes(HOLD_MINUTES).format(STAMP));
        mail(booking, "Car park booking " + str(booking, "bookRefNo") + ": payment to complete",
                "Booking reference " + str(booking, "bookRefNo") + ", from " + str(booking, "entryDateTime") + " to "
                        + str(booking, "exitDateTime") + ", HKD " + booking.get("amt").getAsInt() + ". The booking is made once it is paid.");
        result.addProperty("status", "SUCCESS");
        result.addProperty("amount", String.valueOf(booking.get("amt").getAsInt()));
        result.addProperty("refNoForPay", str(booking, "paymentRefNo"));
        result.addProperty("payUrl", str(booking, "paymentRefNo"));
        ex.ok(result);
    }

    /** The form's vehicle, flights, card and contact; the card's method as CREDIT_CARD or OCTOPUS. */
    static void form(JsonObject booking, Exchange ex) throws IOException {
        String method = String.valueOf(ex.param("entryMethod")).toUpperCase();
        booking.addProperty("entryMethod", method.startsWith("CRED") ? "CREDIT_CARD" : "OCTOPUS");
        booking.addProperty("cardNo", HomeHandler.str(ex.param("entryCard"), ""));
        booking.addProperty("carPlateNo", HomeHandler.str(ex.param("vechileNo"), "").trim());
        booking.addProperty("departureFlightNo", HomeHandler.str(ex.param("departureFlight"), ""));
        booking.addProperty("arrivalFlightNo", HomeHandler.str(ex.param("arrivalFlight"), ""));
        booking.addProperty("departureDate", HomeHandler.str(ex.param("departureDate"), ""));
        booking.addProperty("arrivalDate", HomeHandler.str(ex.param("arrivalDate"), ""));
        booking.addProperty("contactNo", HomeHandler.str(ex.param("contactNo"), ""));
    }

    static void cancel(Exchange ex) throws IOException {
        JsonObject booking = booking(ex.param("bookRefNo"));
        String refused = changeRefused(booking, ex.param("email"));
        if (refused != null) {
            ex.fail(2004, refused);
            return;
        }
        booking.addProperty("status", "Cancelled");
        booking.addProperty("cancellationFee", Math.min(CANCELLATION_FEE, booking.get("amt").getAsInt()));
        booking.addProperty("change", 1);
        booking.remove("_change");
        mail(booking, "Your car park booking " + str(booking, "bookRefNo") + " has been cancelled",
                "HKD " + (booking.get("amt").getAsInt() - booking.get("cancellationFee").getAsInt()) + " will be refunded.");
        ex.ok(true);
    }

    static void mail(JsonObject booking, String subject, String body) {
        JsonObject mail = new JsonObject();
        mail.addProperty("to", str(booking, "emailAddress"));
        mail.addProperty("bookRefNo", str(booking, "bookRefNo"));
        mail.addProperty("subject", subject);
        mail.addProperty("body", body);
        OUTBOX.add(mail);
    }

    /** The billing service's page: it takes no payment, and ends on the unpaid result page. */
    static void billing(Exchange ex, String payNo) throws IOException {
        ex.responseHeader("Location", ex.base() + "sparking/pay/result?payNo=" + payNo + "&status=unpaid");
        ex.send(302, "text/html; charset=utf-8", "<html><body>Payment service</body></html>");
    }

    static String page(String path) {
        String file = path.substring(path.lastIndexOf('/') + 1).replace("Finalised_", "").replace(".html", "");
        String key = file.startsWith("App_") ? file.substring(4, file.lastIndexOf('_')) : file.substring(0, file.lastIndexOf('_'));
        JsonElement page = Data.json("parking/pages.json").getAsJsonObject().get(key);
        if (page == null) {
            return "<html><body><p>Page not found.</p></body></html>";
        }
        return "<html><body><h3>" + str(page.getAsJsonObject(), "title") + "</h3><p>" + str(page.getAsJsonObject(), "body") + "</p></body></html>";
    }

    /** The device ids and the member the app posts, as the keys bookings are kept under. */
    static List<String> owners(Exchange ex) throws IOException {
        List<String> owners = new ArrayList<>();
        for (String key : new String[]{"duuid", "newDuuid", "externalUserId"}) {
            String id = ex.param(key);
            if (id != null && !id.isEmpty() && !id.equals("null")) {
                owners.add(key.equals("externalUserId") ? "member:" + id : "device:" + id);
            }
        }
        return owners;
    }

    /** The bookings kept for an owner ("device:" or "member:" and the id) that are not cancelled, for Home's cards. */
    static synchronized JsonArray bookingsOf(String owner) {
        JsonArray list = new JsonArray();
        for (JsonElement ref : subscriptions(owner)) {
            JsonObject booking = booking(ref.getAsString());
            if (booking != null && !"Cancelled".equals(str(booking, "status"))) {
                list.add(shown(booking));
            }
        }
        return list;
    }

    static JsonArray subscriptions(String owner) {
        JsonObject all = Data.json("parking/bookings.json").getAsJsonObject().getAsJsonObject("subscriptions");
        if (!all.has(owner)) {
            all.add(owner, new JsonArray());
        }
        return all.getAsJsonArray(owner);
    }

    static boolean contains(JsonArray list, JsonObject booking) {
        for (JsonElement e : list) {
            if (str(e.getAsJsonObject(), "bookRefNo").equals(str(booking, "bookRefNo"))) {
                return true;
            }
        }
        return false;
    }

    static void remove(JsonArray list, String value) {
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).getAsString().equals(value)) {
                list.remove(i);
            }
        }
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    // ---- instant parking ----

    static JsonObject instant() {
        return Data.json("parking/instant.json").getAsJsonObject();
    }

    static JsonObject rates(String location) {
        return data().getAsJsonObject("instantRates").getAsJsonObject(location);
    }

    /** The cars parked with this card (entryCard, entryMethod), or the one numbered pvNr. */
    static List<JsonObject> parked(Exchange ex) throws IOException {
        List<JsonObject> cars = new ArrayList<>();
        String method = String.valueOf(ex.param("entryMethod")).toUpperCase();
        for (JsonElement e : instant().getAsJsonArray("parked")) {
            JsonObject car = e.getAsJsonObject();
            if (str(car, "card").equals(ex.param("entryCard")) && method.startsWith(str(car, "entryMethod").substring(0, 3))
                    && (ex.param("pvNr") == null || str(car, "pvNr").equals(ex.param("pvNr")))) {
                cars.add(car);
            }
        }
        return cars;
    }

    static LocalDateTime entered(JsonObject car) {
        if (!car.has("_entryTime")) {
            car.addProperty("_entryTime", now().minusMinutes(car.get("enteredMinutesAgo").getAsLong()).format(STAMP));
        }
        return LocalDateTime.parse(str(car, "_entryTime"), STAMP);
    }

    /**
     * The charge from entry to exit: each full 24 hours at the daily maximum, the rest by the hour
     * or part of it, up to the daily maximum; each part a line of the breakdown.
     */
    static JsonArray breakdown(JsonObject rates, LocalDateTime entry, LocalDateTime exit) {
        long minutes = Math.max(0, Duration.between(entry, exit).toMinutes());
        long days = minutes / (24 * 60);
        long hours = (minutes % (24 * 60) + 59) / 60;
        int hourly = rates.get("hourly").getAsInt();
        int daily = rates.get("dailyMaximum").getAsInt();
        if (hours * hourly >= daily) {
            days++;
            hours = 0;
        }
        JsonArray lines = new JsonArray();
        if (days > 0) {
            lines.add(line("24 hours", daily, days));
        }
        if (hours > 0 || days == 0) {
            lines.add(line("Hour", hourly, hours));
        }
        return lines;
    }

    static JsonObject line(String description, int price, long quantity) {
        JsonObject line = new JsonObject();
        line.addProperty("unitDescription", description);
        line.addProperty("unitPrice", price);
        line.addProperty("quantity", quantity);
        line.addProperty("unitAmount", price * quantity);
        return line;
    }

    static int total(JsonArray lines) {
        int total = 0;
        for (JsonElement e : lines) {
            total += e.getAsJsonObject().get("unitAmount").getAsInt();
        }
        return total;
    }

    /** The exit time posted (yyyyMMddHHmm), else now; null when it is before now. */
    static LocalDateTime exitTime(Exchange ex) throws IOException {
        LocalDateTime now = now().withSecond(0);
        String posted = ex.param("scheduleExitTime");
        if (posted == null || posted.isEmpty()) {
            return ex.param("interval") == null ? now : now.plusMinutes(Long.parseLong(ex.param("interval")));
        }
        LocalDateTime exit = LocalDateTime.parse(posted, STAMP);
        return exit.isBefore(now.minusMinutes(1)) ? null : exit;
    }

    static JsonObject car(JsonObject car) {
        JsonObject rates = rates(str(car, "parkingLocation"));
        LocalDateTime entry = entered(car);
        JsonObject shown = new JsonObject();
        shown.add("pvNr", car.get("pvNr"));
        shown.add("carPlateNo", car.get("carPlateNo"));
        shown.add("parkingLocation", car.get("parkingLocation"));
        shown.add("parkingName", rates.get("parkingName"));
        shown.addProperty("entryTime", entry.format(STAMP));
        shown.addProperty("parkTime", Duration.between(entry, now()).toMinutes());
        shown.addProperty("timestamp", now().format(MINUTE));
        shown.addProperty("onlinePayStatus", "N");
        return shown;
    }

    static void instantSearch(Exchange ex) throws IOException {
        List<JsonObject> cars = parked(ex);
        if (cars.isEmpty()) {
            ex.fail(3001, "No parking record was found for this card.");
            return;
        }
        JsonArray list = new JsonArray();
        if (ex.param("pvNr") == null) {
            for (JsonObject car : cars) {
                JsonObject shown = car(car);
                JsonArray fees = new JsonArray();
                for (int interval : new int[]{0, 30, 60}) {
                    LocalDateTime exit = now().withSecond(0).plusMinutes(interval);
                    JsonObject fee = new JsonObject();
                    fee.addProperty("exitTime", exit.format(MINUTE));
                    fee.addProperty("interval", interval);
                    fee.addProperty("fee", total(breakdown(rates(str(car, "parkingLocation")), entered(car), exit)));
                    fees.add(fee);
                }
                shown.add("feeList", fees);
                list.add(shown);
            }
        } else {
            LocalDateTime exit = exitTime(ex);
            if (exit == null) {
                ex.fail(3003, "The exit time must be later than now.");
                return;
            }
            JsonObject car = cars.get(0);
            JsonObject shown = car(car);
            JsonArray lines = breakdown(rates(str(car, "parkingLocation")), entered(car), exit);
            shown.addProperty("scheduleExitTime", exit.format(STAMP));
            shown.add("breakdownList", lines);
            shown.addProperty("fee", total(lines));
            shown.addProperty("count", lines.size());
            list.add(shown);
        }
        ex.ok(list);
    }

    static void instantPayment(Exchange ex) throws IOException {
        List<JsonObject> cars = parked(ex);
        LocalDateTime exit = exitTime(ex);
        String email = ex.param("email");
        if (cars.isEmpty()) {
            ex.fail(3001, "No parking record was found for this card.");
            return;
        } else if (exit == null) {
            ex.fail(3003, "The exit time must be later than now.");
            return;
        } else if (email == null || !email.contains("@")) {
            ex.fail(1010, "Please enter a valid email address.");
            return;
        }
        JsonObject car = cars.get(0);
        JsonObject rates = rates(str(car, "parkingLocation"));
        JsonArray lines = breakdown(rates, entered(car), exit);
        String number = String.valueOf(nextNumber++);
        JsonObject order = new JsonObject();
        order.addProperty("paymentRefNo", "IP" + number);
        order.addProperty("refNoForPay", "PAY" + number);
        order.addProperty("entryDateTime", entered(car).format(STAMP));
        order.addProperty("exitDateTime", exit.format(STAMP));
        order.addProperty("emailAddress", email);
        order.addProperty("email", email);
        order.add("entryMethod", car.get("entryMethod"));
        order.add("cardNo", car.get("card"));
        order.add("carPlateNo", car.get("carPlateNo"));
        order.add("parkingLocation", car.get("parkingLocation"));
        order.add("parkingName", rates.get("parkingName"));
        order.addProperty("status", "Pending");
        order.addProperty("amt", total(lines));
        order.addProperty("paymentAmt", total(lines));
        order.addProperty("currency", "HKD");
        order.addProperty("paymentCurrency", "HKD");
        order.add("breakdownList", lines);
        instant().getAsJsonArray("orders").add(order);
        ex.ok(order);
    }

    // ---- the CMS and the road conditions ----

    /** Spaces free now in a public car park: its spaces less the cars in it and the bookings running now. */
    static String spacesFree(String key, String kind, String lang) {
        for (JsonElement e : data().getAsJsonArray("public")) {
            JsonObject park = e.getAsJsonObject();
            if (!str(park, "key").equals(key)) {
                continue;
            }
            int free = park.get(kind.equals("daily") ? "dailySpaces" : "spaces").getAsInt();
            if (!kind.equals("daily")) {
                for (JsonElement c : instant().getAsJsonArray("parked")) {
                    free -= str(c.getAsJsonObject(), "publicKey").equals(key) ? 1 : 0;
                }
            }
            if (key.equals("carpark4_outdoor")) {
                LocalDateTime now = now();
                for (JsonElement b : bookings()) {
                    JsonObject booking = b.getAsJsonObject();
                    if (str(booking, "status").equals("Confirmed") && str(booking, "parkingLocation").equals("CP4O")
                            && !now.isBefore(LocalDateTime.parse(str(booking, "entryDateTime"), STAMP))
                            && now.isBefore(LocalDateTime.parse(str(booking, "exitDateTime"), STAMP))) {
                        free--;
                    }
                }
            }
            return free > 0 ? String.valueOf(free) : lang.equals("tc") ? "滿" : lang.equals("sc") ? "满" : "Full";
        }
        return "";
    }

    static JsonObject space(String key, String lang) {
        JsonObject space = new JsonObject();
        space.addProperty("hourly", spacesFree(key, "hourly", lang));
        space.addProperty("daily", spacesFree(key, "daily", lang));
        return space;
    }

    static JsonObject carParkInfo(String lang, String base) {
        JsonObject carpark = new JsonObject();
        carpark.add("carpark1", space("carpark1", lang));
        carpark.add("carpark2", space("carpark2", lang));
        JsonObject four = new JsonObject();
        four.add("indoor", space("carpark4_indoor", lang));
        four.add("outdoor", space("carpark4_outdoor", lang));
        carpark.add("carpark4", four);
        JsonObject three = new JsonObject();
        three.add("taxi", space("carpark3_taxi", lang));
        three.add("lgv", space("carpark3_lgv", lang));
        JsonObject detail = new JsonObject();
        detail.add("detail", data().getAsJsonObject("conditions").get(lang));
        JsonArray contents = new JsonArray();
        contents.add(detail);
        JsonObject content = new JsonObject();
        content.addProperty("image", base + "cms/static/carpark.png");
        content.add("contents", contents);
        JsonObject result = new JsonObject();
        result.addProperty("enable", true);
        result.addProperty("enable_message", "");
        result.addProperty("showMessage", true);
        result.add("message", data().getAsJsonObject("notice").get(lang));
        result.addProperty("lastUpdatedTime", now().atZone(FlightsHandler.HKT).toInstant().toEpochMilli());
        result.add("carpark", carpark);
        result.add("carpark3", three);
        result.add("content", content);
        JsonObject reply = new JsonObject();
        reply.add("result", result);
        return reply;
    }

    static JsonObject carParkNew(String lang) {
        JsonObject charges = data().getAsJsonObject("charges");
        JsonObject charge = new JsonObject();
        for (String kind : new String[]{"private_cars", "motorcycles", "light_goods_vehicle"}) {
            charge.add(kind, charges.get(kind));
        }
        JsonObject text = new JsonObject();
        text.addProperty("id", 1);
        text.addProperty("title", "");
        text.add("detail", charges.getAsJsonObject("contents").get(lang));
        JsonArray contents = new JsonArray();
        contents.add(text);
        charge.add("contents", contents);
        JsonObject space = new JsonObject();
        for (String key : new String[]{"carpark1", "carpark2", "carpark4_indoor", "carpark4_outdoor"}) {
            space.add(key, space(key, lang));
        }
        space.addProperty("lastUpdatedTime", now().atZone(FlightsHandler.HKT).toInstant().toEpochMilli());
        JsonObject result = new JsonObject();
        result.add("charge", charge);
        result.add("space", space);
        JsonObject reply = new JsonObject();
        reply.addProperty("status", 0);
        reply.add("result", result);
        return reply;
    }

    static JsonObject faq(String lang) {
        JsonObject sections = new JsonObject();
        for (Map.Entry<String, JsonElement> section : Data.json("parking/faq.json").getAsJsonObject().entrySet()) {
            JsonArray list = new JsonArray();
            for (JsonElement e : section.getValue().getAsJsonArray()) {
                JsonObject q = e.getAsJsonObject();
                JsonObject shown = new JsonObject();
                shown.add("faq_type_name", q.get("faq_type_name"));
                shown.add("sequence", q.get("sequence"));
                shown.add("question", q.getAsJsonObject("question").get(lang));
                shown.add("answer", q.getAsJsonObject("answer").get(lang));
                list.add(shown);
            }
            sections.add(section.getKey(), list);
        }
        JsonObject result = new JsonObject();
        result.add("list", sections);
        JsonObject reply = new JsonObject();
        reply.add("result", result);
        return reply;
    }
}
