package com.dordetia.myflight.Member;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dordetia.myflight.Base._AbstractActivity;
import com.dordetia.myflight.R;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/** Test helpers: waiting for the app's server replies, and the stub server's test endpoints. */
public class Stub {

    /** The screens' taps are throttled by the clock of RxJava's computation scheduler; the tests move it. */
    public static final TestScheduler CLOCK = new TestScheduler();

    /** Sets the taps' clock; a test's @After resets RxJavaPlugins. */
    public static void useClock() {
        RxJavaPlugins.setComputationSchedulerHandler(s -> CLOCK);
    }

    public static void tap(View view) {
        CLOCK.advanceTimeBy(1, TimeUnit.SECONDS);
        view.performClick();
    }

    /** The message of the dialog the screen shows. */
    public static String dialogText(_AbstractActivity screen) {
        return ((TextView) screen.dialog.findViewById(R.id.tv_msg)).getText().toString();
    }

    /** As await, moving the main looper's clock on (the screens' delayed steps). */
    public static void awaitAdvancing(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Runs the main looper until the condition holds (the app's replies arrive on it). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static String call(String method, String path, String body, String contentType, String header) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("myflight.server") + path).openConnection();
        c.setRequestMethod(method);
        if (header != null) {
            String[] h = header.split(": ", 2);
            c.setRequestProperty(h[0], h[1]);
        }
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", contentType);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (in != null) {
                in.transferTo(out);
            }
            return out.toString("UTF-8");
        }
    }

    /** The last SMS or e-mail the member server sent to the address. */
    public static JsonObject outbox(String to) throws Exception {
        return new JsonParser().parse(call("GET", "stub/member/outbox?to=" + to, null, null, null)).getAsJsonObject();
    }

    public static void settings(String json) throws Exception {
        call("POST", "stub/settings", json, "application/json", null);
    }

    private static int members;

    /** Registers a new e-mail member on the server (so a test may change its account) and returns its e-mail. */
    public static String newMember(String password) throws Exception {
        String email = "member" + (++members) + "." + System.nanoTime() % 100000 + "@example.com";
        call("POST", "member/HkiaScheduled/register", "email=" + email + "&firstName=Siu+Ming&lastName=Ho&password=" + password
                + "&phoneCode=852&mobilePhone=&title=MR", "application/x-www-form-urlencoded", null);
        return email;
    }

    /** Logs the member in on the server and returns the access token. */
    public static String login(String username, String password) throws Exception {
        String reply = call("POST", "member/HkiaScheduled/login", "username=" + username + "&password=" + password,
                "application/x-www-form-urlencoded", null);
        return new JsonParser().parse(reply).getAsJsonObject().getAsJsonObject("data").get("token").getAsString();
    }
}
