package com.dordetia.myflight.BaggageArrivalNotice;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.dordetia.myflight.BaggageArrivalNotice.Adapter.BaggageArrivalFlightSearchAdapter;
import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Scanner.ScannerFragment;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.SharedPreferencesUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's main screen with a fresh installation on the stub server: each test gets its own
 * installation id, push token and e-mail address, as the server keeps its data for the whole run.
 */
public abstract class BaggageTestSupport {

    MainActivity main;
    String device;
    String email;

    @Before
    public void startApp() {
        // the phone's Bluetooth is on, as the start's is, so home asks nothing of it
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        device = "baggage-" + System.nanoTime();
        email = device + "@example.com";
        CoreData.INSTALLATION_ID = device;
        CoreData.ACCESS_MagentoId = "";
        CoreData.ACCESS_TOKEN = "";
        SharedPreferencesUtils.setBaiduUser(main, "push-" + device);
        SharedPreferencesUtils.setFcmToken(main, "fcm-" + device);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Runs the main looper until the condition holds, the server's replies arriving meanwhile. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    Fragment top() {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_main_activity);
    }

    @SuppressWarnings("unchecked")
    <T extends Fragment> T open(Fragment fragment) {
        main.addFragment(fragment);
        return (T) waitForTop(fragment.getClass());
    }

    @SuppressWarnings("unchecked")
    <T extends Fragment> T waitForTop(Class<T> type) {
        try {
            waitFor(() -> type.isInstance(top()) && top().getView() != null);
        } catch (AssertionError e) {
            throw new AssertionError("waiting for " + type.getSimpleName() + ", showing " + top() + " " + alertMessage(), e);
        }
        return (T) top();
    }

    View view(int id) {
        return top().getView().findViewById(id);
    }

    void click(int id) {
        view(id).performClick();
        idle();
    }

    void type(int id, String text) {
        ((EditText) view(id)).setText(text);
        idle();
    }

    /** Holds the code in front of the scanner's camera, whose surface then comes up. */
    void scan(String code) {
        waitForTop(ScannerFragment.class);
        System.setProperty("myzxing.text", code);
        SurfaceView surface = (SurfaceView) view(R.id.scanner_surfaceView);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        idle();
    }

    /** On the flight set-up screen: today in the date picker, then a tap on the flight's row. */
    void pickFlight(String flightNo) {
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_ok).performClick();
        RecyclerView list = (RecyclerView) view(R.id.lv_fragment_flight);
        BaggageArrivalFlightSearchAdapter adapter = (BaggageArrivalFlightSearchAdapter) list.getAdapter();
        waitFor(() -> adapter.getItemCount() > 0);
        int position = 0;
        while (!adapter.getItemFromList(position).flight.equals(flightNo)) {
            position++;
        }
        list.scrollToPosition(position);
        idle();
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, row.getTop() + 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, row.getTop() + 10, 0));
        idle();
    }

    /** The row of the child at this position in the tag list. */
    static View tagRow(ExpandableListView list, int child) {
        return list.getExpandableListAdapter().getChildView(0, child, false, null, list);
    }

    /** Today's record id of the flight, as the flight server gives it. */
    static String flightId(String flightNo) {
        return new java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.ROOT).format(new java.util.Date())
                + "A" + flightNo.replace(" ", "");
    }

    /** The alert dialog now showing (CommonHKIA.showAlertDialog), or null. */
    static AlertDialog alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    static String alertMessage() {
        return alert() == null ? "" : String.valueOf(shadowOf(alert()).getMessage());
    }

    /** Presses a button of the alert dialog now showing (DialogInterface.BUTTON_POSITIVE ...). */
    static void press(int button) {
        alert().getButton(button).performClick();
        idle();
    }

    /** A call to the stub server, as another installation or a test would make it. */
    static JsonObject post(String path, String... form) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < form.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("myflight.server") + path).openConnection();
        c.setRequestMethod(form.length == 0 ? "GET" : "POST");
        if (form.length > 0) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new JsonParser().parse(s.next()).getAsJsonObject();
        }
    }

    /** The verification code the server mailed to the address. */
    static String mailedCode(String email) throws Exception {
        return post("stub/baggage/code?email=" + URLEncoder.encode(email, "UTF-8")).get("code").getAsString();
    }

    /** This installation's tags as the server lists them. */
    JsonObject tagInfo() {
        try {
            return post("cms/api/baggage/getTagList", "new_device_id", device, "lang", "en")
                    .getAsJsonObject("result").getAsJsonObject("tag_info");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Registers tags (code, name, ...) to the address from another installation, as a guest does. */
    static void registerElsewhere(String email, String installation, String... codesAndNames) throws Exception {
        StringBuilder tags = new StringBuilder("[");
        for (int i = 0; i < codesAndNames.length; i += 2) {
            tags.append(i == 0 ? "" : ",").append("{\"tag_code\":\"").append(codesAndNames[i])
                    .append("\",\"tag_name\":\"").append(codesAndNames[i + 1]).append("\"}");
        }
        String info = tags.append(']').toString();
        post("cms/api/baggage/sendVerificationCode", "email", email, "new_device_id", installation, "tag_info", info);
        post("cms/api/baggage/verificationAndSubscription", "email", email, "new_device_id", installation,
                "tag_info", info, "verification_code", mailedCode(email));
    }
}
