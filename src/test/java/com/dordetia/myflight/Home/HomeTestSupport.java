package com.dordetia.myflight.Home;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.dordetia.myflight.Utils.EncryptionUtils;
import com.dordetia.myflight.Utils.Environment;
import com.dordetia.myflight.Utils.SharedPreferencesUtils;
import com.dordetia.myflight.Utils.Networking.ApiClient;
import com.dordetia.myflight.Utils.Networking.ApiInterface;
import com.dordetia.myflight.Utils.object.FlightDetailRequestObject;
import com.dordetia.myflight.Utils.object.FlightDetailResponseObject;
import com.dordetia.myflight.Utils.object.SubscriptFlightObject;

import okhttp3.Dispatcher;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/** For the home part's tests: waiting for the app's server replies, and asking the stub server directly. */
public final class HomeTestSupport {

    private HomeTestSupport() {
    }

    /**
     * Runs the main looper, where the app's server replies arrive, until done holds (at most 10 s).
     * The looper's clock moves on with real time, so that layout passes and the app's timers run.
     */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    /**
     * Waits until the app has no server call in flight and the main looper has run their replies,
     * including the calls those replies start.
     */
    public static void settle() throws InterruptedException {
        Dispatcher calls = ((OkHttpClient) ApiClient.getClient().callFactory()).dispatcher();
        do {
            await(() -> calls.runningCallsCount() == 0);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        } while (calls.runningCallsCount() > 0);
    }

    /** A new installation, with the id SplashActivity gives one on its first start. */
    public static String newInstallation(Context context) {
        String id = UUID.randomUUID().toString();
        SharedPreferencesUtils.setRandomUUID(context, id);
        return id;
    }

    /**
     * Bookmarks the flight with that record id for the installation on the push server, as
     * the flight detail screen's bookmark does.
     */
    public static void bookmarkOnServer(String deviceId, String recordId) throws Exception {
        SubscriptFlightObject subscription = new SubscriptFlightObject("", "G" + recordId, recordId, "", deviceId);
        post(Environment.DOMAIN_API_FLIGHT() + "HkiaPush/api/subscriptFlight", "text/plain",
                "params=" + EncryptionUtils.encryptFlightBookmark(subscription));
    }

    /** The record id of a flight of the stub server's table, days from today, e.g. record(1, "A", "CX 250"). */
    public static String record(int day, String direction, String flightNo) {
        return LocalDate.now().plusDays(day).format(DateTimeFormatter.ofPattern("yyyyMMdd")) + direction + flightNo.replace(" ", "");
    }

    /** The flight's detail, asked for as the app asks the flight server. */
    public static FlightDetailResponseObject flightDetail(String flightNo, String recordId) throws Exception {
        String params = "params=" + EncryptionUtils.encryptFlightDetail(new FlightDetailRequestObject(flightNo, "en_US", recordId));
        return ApiClient.getClient().create(ApiInterface.class).GET_FLIGHT_DETAIL(Environment.DOMAIN_API_FLIGHT()
                + "Hkia/api/getFlightInfoDetail", RequestBody.create(MediaType.parse("text/plain"), params)).execute().body();
    }

    /**
     * What the stub server recorded for a baggage push receipt. The server runs in the test JVM's
     * system class loader, apart from the test's own copy of its classes.
     */
    public static String pushReceipt(long historyId) {
        try {
            return (String) ClassLoader.getSystemClassLoader().loadClass("stubserver.HomeHandler")
                    .getMethod("pushReceipt", long.class).invoke(null, historyId);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A form post to the member server, as the app makes it; returns the reply's data. */
    public static JSONObject memberPost(String path, String form) throws Exception {
        return new JSONObject(post(Environment.DOMAIN_API_MEMBER() + path, "application/x-www-form-urlencoded", form)).getJSONObject("data");
    }

    static String post(String url, String type, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", type);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            in.transferTo(reply);
        }
        return reply.toString("UTF-8");
    }
}
