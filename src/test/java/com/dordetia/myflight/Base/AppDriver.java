package com.dordetia.myflight.Base;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.bluetooth.BluetoothAdapter;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.service.notification.StatusBarNotification;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.android.internal.appwidget.IAppWidgetService;
import com.bumptech.glide.Glide;
import com.flurgle.camerakit.CameraView;
import com.dordetia.myflight.Fcm.MyFirebaseInstanceIDService;
import com.dordetia.myflight.Fcm.MyFirebaseMessagingService;
import com.dordetia.myflight.Push.MyPushMessageReceiver;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.Networking.ApiClient;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zf.myzxing.decode.CaptureActivityHandler;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowUiAutomation;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.util.ReflectionHelpers;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Plays the phone and the user for the start command's runner and the start tests. The phone: an
 * activity stack with the manifest's launch modes, results and new intents; windows that take
 * touches and keys; a push token, Google Play services and a text-to-speech engine; camera surfaces,
 * web pages and notifications; the hosts that call the app (push, beacons, the watch, the launcher's
 * widgets). The user: the steps of {@link #act}. Each step ends when the app's requests are answered
 * and its images loaded.
 */
public class AppDriver {

    /** An activity of the task, with the intent and request code it was started with (-1: none). */
    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final int request;

        Screen(ActivityController<? extends Activity> controller, Intent intent, int request) {
            this.controller = controller;
            this.intent = intent;
            this.request = request;
        }
    }

    private static final String ANDROID = "http://schemas.android.com/apk/res/android";
    /** Each phone's push registration: the push service binds the same token on every start. */
    private static final Map<Application, String> TOKENS = new WeakHashMap<>();
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Screen> stack = new ArrayList<>();
    private Activity last;
    /** Intents the app handed to other apps (store, browser, system settings). */
    public final List<Intent> outside = new ArrayList<>();
    /** What the phone showed or did beside the screen since the runner last printed: notifications, widget rows, speech. */
    public final List<String> events = new ArrayList<>();
    /** The surfaces created, the engines bound and the notifications seen, so each happens once. */
    private final Set<Object> done = Collections.newSetFromMap(new IdentityHashMap<>());
    /** Each web view's page: the URL it loaded and the page's text. */
    private final Map<WebView, String[]> pages = new IdentityHashMap<>();
    /**
     * The home-screen widgets the launcher put (id and provider), the service intent each one's list
     * is bound to, the list factory of each service intent, each widget's rows, and the widgets
     * updated or reloaded in this step, printed at its end.
     */
    private final Map<Integer, Class<?>> widgets = new LinkedHashMap<>();
    private final Map<Integer, Intent.FilterComparison> bound = new HashMap<>();
    private final Map<Intent.FilterComparison, RemoteViewsService.RemoteViewsFactory> factories = new HashMap<>();
    private final Map<Integer, List<String>> rows = new HashMap<>();
    private final Set<Integer> redrawn = new LinkedHashSet<>();
    private int said;
    /** The beacons the phone has heard, the one the user stands by last. */
    private final List<Beacon> heard = new ArrayList<>();
    /** The app's threads and when each was first seen. */
    private final Map<Thread, Long> threads = new WeakHashMap<>();
    /** How often the user denied each permission: after once, Android tells the app to explain it; after twice, it asks no more. */
    private final Map<String, Integer> denied = new HashMap<>();
    /** The windows hidden under the shown activity, with the flags that hiding them added. */
    private final Map<View, Integer> hidden = new WeakHashMap<>();

    /** The phone's web engine: posts are loaded as the URL with its form body (Robolectric's web view drops them). */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        byte[] posted;

        @Implementation
        protected void postUrl(String url, byte[] data) {
            posted = data;
            loadUrl(url);
        }
    }

    /**
     * Play services' Firebase instance ID on this phone: the token it registered for the app, one for
     * each phone as the push registration (the served client would ask Google's servers for it).
     */
    @Implements(FirebaseInstanceId.class)
    public static class PhoneInstanceId {
        @Implementation
        protected static void __staticInitializer__() {
        }

        @Implementation
        protected static FirebaseInstanceId getInstance() throws Throwable {
            return (FirebaseInstanceId) java.lang.invoke.MethodHandles.lookup().findConstructor(FirebaseInstanceId.class, java.lang.invoke.MethodType.methodType(void.class)).invoke();
        }

        @Implementation
        protected String getToken() {
            return "fcm-" + TOKENS.get(RuntimeEnvironment.getApplication());
        }
    }

    /**
     * The phone's Wi-Fi radio, in range of the airport's network (the one WifiMainFragment joins):
     * a connect joins a network in range and Android says so (NETWORK_STATE_CHANGED_ACTION);
     * Robolectric's joins any network and says nothing.
     */
    @Implements(WifiManager.class)
    public static class AirportWifi extends ShadowWifiManager {
        static final String IN_RANGE = "HK Airport WiFi (WNETPBIAP)";

        @Implementation
        protected void connect(WifiConfiguration network, WifiManager.ActionListener listener) {
            if (network.SSID == null || !network.SSID.replace("\"", "").equals(IN_RANGE)) return;
            super.connect(network, listener);
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                    ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true)));
        }
    }

    /**
     * The launcher's widget host, one for the phone as the system's (Robolectric's keeps widgets for
     * each context's manager): an update for a provider reaches each of its widgets (Robolectric's
     * drops it); it notes the widgets the app updated and those whose list data it said changed.
     */
    @Implements(AppWidgetManager.class)
    public static class LauncherWidgets extends ShadowAppWidgetManager {
        static final Map<Integer, Object> WIDGETS = new HashMap<>();
        static final Set<Integer> UPDATED = new LinkedHashSet<>();
        static final Set<Integer> DATA_CHANGED = new LinkedHashSet<>();

        @Implementation
        protected void __constructor__(Context context, IAppWidgetService service) {
            super.__constructor__(context, service);
            ReflectionHelpers.setField(this, "widgetInfos", WIDGETS);
        }

        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            updateAppWidget(getAppWidgetIds(provider), views);
        }

        @Implementation
        protected void updateAppWidget(int id, RemoteViews views) {
            super.updateAppWidget(id, views);
            UPDATED.add(id);
        }

        @Implementation
        protected void notifyAppWidgetViewDataChanged(int[] ids, int viewId) {
            for (int id : ids) DATA_CHANGED.add(id);
        }
    }

    /**
     * Starts SplashActivity with the launcher intent, or a VIEW intent for link when not empty, on a
     * phone with Bluetooth LE, an accelerometer, Google Play services, Google's text-to-speech engine
     * and Baidu's and Firebase's push tokens, where the app is installed with its normal permissions.
     */
    public AppDriver start(String link) throws Exception {
        // the shared storage holds its public directories (Robolectric keeps them apart)
        ShadowEnvironment.setExternalStoragePublicDirectory(android.os.Environment.getExternalStorageDirectory().toPath());
        for (String installed : new String[]{"com.google.android.gms", "com.google.android.tts"}) {
            PackageInfo phone = new PackageInfo();
            phone.packageName = installed;
            phone.versionCode = Integer.MAX_VALUE;
            phone.applicationInfo = new ApplicationInfo();
            phone.applicationInfo.packageName = installed;
            shadowOf(app.getPackageManager()).installPackage(phone);
        }
        // the install grants the manifest's normal permissions, as the platform's manifest rates them
        List<String> asked = Arrays.asList(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        XmlResourceParser platform = Resources.getSystem().getAssets().openXmlResourceParser("AndroidManifest.xml");
        for (int at = platform.next(); at != XmlPullParser.END_DOCUMENT; at = platform.next()) {
            String name = at == XmlPullParser.START_TAG && platform.getName().equals("permission") ? platform.getAttributeValue(ANDROID, "name") : null;
            if (asked.contains(name) && (platform.getAttributeIntValue(ANDROID, "protectionLevel", 0) & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_NORMAL) {
                shadowOf(app).grantPermissions(name);
            }
        }
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app.getSystemService(SensorManager.class)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        for (Locale locale : new Locale[]{Locale.ENGLISH, Locale.TRADITIONAL_CHINESE, Locale.SIMPLIFIED_CHINESE, Locale.JAPANESE, Locale.KOREAN}) {
            ShadowTextToSpeech.addLanguageAvailability(locale);
        }
        String device = TOKENS.computeIfAbsent(app, a -> Long.toHexString(System.nanoTime()));
        new MyPushMessageReceiver().onBind(app, 0, "myflight", "user-" + device, "channel-" + device, "bind-" + device);
        // Firebase hands its token to the app's token service where the phone's Play services hold one
        // (the start command's phone; a test with PhoneInstanceId would run in a sandbox of its own)
        if (Arrays.stream(ConfigurationRegistry.get(Config.class).shadows()).anyMatch(s -> s.getName().equals(PhoneInstanceId.class.getName()))) {
            Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onTokenRefresh();
        }
        Intent intent = link.isEmpty()
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashActivity.class)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage(app.getPackageName());
        launch(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), -1);
        follow();
        return this;
    }

    public Activity activity() {
        return stack.get(stack.size() - 1).controller.get();
    }

    /** The screen in MainActivity's frame, or null. */
    public Fragment screen() {
        return ((FragmentActivity) activity()).getSupportFragmentManager().findFragmentById(R.id.frame_main_activity);
    }

    private static Stage stage(Activity activity) {
        return ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(activity);
    }

    /** Starts an activity of the app as Android would, by the manifest's launch mode and the intent's flags. */
    private void launch(Intent intent, int request) throws Exception {
        ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
        if (target == null || !target.activityInfo.packageName.equals(app.getPackageName())) {
            outside.add(intent);
            return;
        }
        ActivityInfo info = target.activityInfo;
        Class<? extends Activity> cls = Class.forName(info.name).asSubclass(Activity.class);
        int flags = intent.getFlags();
        boolean singleTop = info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP || (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
        int at = -1;
        for (int i = 0; i < stack.size(); i++) {
            if (stack.get(i).controller.get().getClass() == cls) at = i;
        }
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && (flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {
            at = -1;
            while (!stack.isEmpty()) end(stack.remove(stack.size() - 1));
        } else if (at >= 0 && (info.launchMode >= ActivityInfo.LAUNCH_SINGLE_TASK || (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0)) {
            while (stack.size() > at + 1) end(stack.remove(stack.size() - 1));
            singleTop |= info.launchMode != ActivityInfo.LAUNCH_MULTIPLE;
            if (!singleTop) end(stack.remove(at));
        }
        if (singleTop && at == stack.size() - 1 && at >= 0) {
            ActivityController<? extends Activity> shown = stack.get(at).controller;
            boolean resumed = stage(shown.get()) == Stage.RESUMED;
            if (resumed) shown.pause();
            shown.newIntent(intent);
            toFront(shown);
            return;
        }
        Screen below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null && stage(below.controller.get()) == Stage.RESUMED) below.controller.pause();
        Intent started = new Intent(intent).setClassName(info.packageName, info.name);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, started);
        if (below != null && request >= 0) {
            shadowOf(controller.get()).setCallingActivity(below.controller.get().getComponentName());
            shadowOf(controller.get()).setCallingPackage(app.getPackageName());
        }
        Screen screen = new Screen(controller.setup(), intent, request);
        stack.add(screen);
        last = screen.controller.get();
        TypedArray theme = last.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowIsTranslucent});
        if (below != null && !theme.getBoolean(0, false)) below.controller.stop();
        theme.recycle();
    }

    private static void toFront(ActivityController<? extends Activity> controller) {
        Stage stage = stage(controller.get());
        if (stage == Stage.STOPPED) controller.restart();
        if (stage != Stage.RESUMED) controller.resume();
    }

    private static void end(Screen screen) {
        ActivityController<? extends Activity> c = screen.controller;
        Stage stage = stage(c.get());
        if (stage == Stage.RESUMED) c.pause();
        if (stage != Stage.STOPPED && stage != Stage.DESTROYED) c.stop();
        if (stage != Stage.DESTROYED) c.destroy();
    }

    /** Lets the app run until its requests are answered, then opens what it started and closes what it finished. */
    public void follow() throws Exception {
        for (int hop = 0; hop < 30; hop++) {
            settle();
            boolean acted = phone();
            ShadowActivity any = shadowOf(last);
            ShadowActivity.IntentForResult next = any.getNextStartedActivityForResult();
            if (next != null) {
                shadowOf(app).getNextStartedActivity();
                if (!answer(next.intent)) launch(next.intent, next.requestCode);
                continue;
            }
            int finished = stack.size() - 1;
            while (finished >= 0 && !stack.get(finished).controller.get().isFinishing()) finished--;
            if (finished < 0 && (acted || host())) continue;
            if (finished < 0) break;
            Screen closing = stack.remove(finished);
            Activity gone = closing.controller.get();
            if (finished == stack.size() && stage(gone) == Stage.RESUMED) closing.controller.pause();
            if (finished > 0 && closing.request >= 0) {
                shadowOf(stack.get(finished - 1).controller.get()).callOnActivityResult(closing.request,
                        shadowOf(gone).getResultCode(), shadowOf(gone).getResultIntent());
            }
            if (finished == stack.size() && finished > 0) toFront(stack.get(finished - 1).controller);
            end(closing);
        }
        for (int id : redrawn) events.add(widget(id));
        redrawn.clear();
        stackWindows();
    }

    /**
     * The phone's own apps that answer the app's requests for a result; true when one did: Android's
     * permission dialog, the camera app (it shoots the picture in front of the camera into the app's
     * output URI) and the gallery (the user picks that picture; with none, backs out).
     */
    private boolean answer(Intent intent) throws Exception {
        Screen asker = stack.get(stack.size() - 1);
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            ask(asker, intent);
            return true;
        }
        int result = Activity.RESULT_OK;
        Intent data = null;
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction())) {
            try (OutputStream out = app.getContentResolver().openOutputStream(intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
                out.write(CameraView.picture(640, 480));
            }
        } else if (Intent.ACTION_PICK.equals(intent.getAction()) && "image/*".equals(intent.getType())) {
            Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
            if (System.getProperty(CameraView.PICTURE_PROPERTY) == null) result = Activity.RESULT_CANCELED;
            else data = new Intent().setData(ContentUris.withAppendedId(intent.getData(), 1));
        } else {
            return false;
        }
        if (stage(asker.controller.get()) == Stage.RESUMED) asker.controller.pause();
        asker.controller.stop();
        shadowOf(asker.controller.get()).receiveResult(intent, result, data);
        toFront(asker.controller);
        return true;
    }

    /** The phone's media store as the gallery shows it: one picture, the one in front of the camera (the photo: step's file). */
    public static class Gallery extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            String[] columns = projection == null ? new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA} : projection;
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                row[i] = columns[i].equals(MediaStore.Images.Media.DATA) ? new File(System.getProperty(CameraView.PICTURE_PROPERTY)).getAbsolutePath()
                        : columns[i].equals(MediaStore.Images.Media._ID) ? ContentUris.parseId(uri) : null;
            }
            MatrixCursor rows = new MatrixCursor(columns);
            rows.addRow(row);
            return rows;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Android's permission dialog over the activity that asked (paused under it): it asks for the
     * permissions not granted yet, the user touches Allow or Don't allow, and the answer reaches the
     * activity (its onRequestPermissionsResult) before it resumes. With none to ask (all granted, or
     * denied twice, when Android asks no more) it answers at once.
     */
    private void ask(Screen asker, Intent request) throws Exception {
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        List<String> asked = new ArrayList<>();
        Set<String> labels = new LinkedHashSet<>();
        for (String name : names) {
            if (app.checkSelfPermission(name) != PackageManager.PERMISSION_GRANTED && denied.getOrDefault(name, 0) < 2) {
                asked.add(name);
                labels.add(label(name));
            }
        }
        DialogInterface.OnClickListener answer = (dialog, button) -> {
            int[] results = new int[names.length];
            for (int i = 0; i < names.length; i++) {
                if (asked.contains(names[i]) && button == DialogInterface.BUTTON_POSITIVE) {
                    shadowOf(app).grantPermissions(names[i]);
                } else if (asked.contains(names[i])) {
                    shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(names[i], denied.merge(names[i], 1, Integer::sum) == 1);
                }
                results[i] = app.checkSelfPermission(names[i]);
            }
            shadowOf(asker.controller.get()).receiveResult(request, Activity.RESULT_OK, new Intent()
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names).putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
            toFront(asker.controller);
        };
        if (asked.isEmpty()) {
            answer.onClick(null, DialogInterface.BUTTON_NEGATIVE);
            return;
        }
        if (stage(asker.controller.get()) == Stage.RESUMED) asker.controller.pause();
        new AlertDialog.Builder(asker.controller.get(), android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
                .setMessage("Allow " + app.getApplicationInfo().loadLabel(app.getPackageManager()) + " to " + String.join(" and ", labels) + "?")
                .setPositiveButton("Allow", answer).setNegativeButton("Don't allow", answer).setCancelable(false).show();
    }

    /** A permission's label in the platform's manifest, as the permission dialog words it ("take pictures and videos"). */
    private static String label(String permission) throws Exception {
        XmlResourceParser platform = Resources.getSystem().getAssets().openXmlResourceParser("AndroidManifest.xml");
        for (int at = platform.next(); at != XmlPullParser.END_DOCUMENT; at = platform.next()) {
            if (at == XmlPullParser.START_TAG && platform.getName().equals("permission") && permission.equals(platform.getAttributeValue(ANDROID, "name"))) {
                return Resources.getSystem().getString(platform.getAttributeResourceValue(ANDROID, "label", 0));
            }
        }
        return permission;
    }

    /**
     * Stacks the windows as the phone's window manager does: an activity's dialogs and popups with the
     * activity, so those of an activity under the shown one are hidden with it and take no touch or
     * key until it shows again.
     */
    private void stackWindows() {
        int hide = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        for (Screen screen : stack) {
            boolean under = screen != stack.get(stack.size() - 1);
            for (View window : windows(screen.controller.get(), false)) {
                WindowManager.LayoutParams p = (WindowManager.LayoutParams) window.getLayoutParams();
                if (p.type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION) continue;
                if (under && !hidden.containsKey(window)) {
                    hidden.put(window, hide & ~p.flags);
                    p.flags |= hide;
                } else if (!under && hidden.containsKey(window)) {
                    p.flags &= ~hidden.remove(window);
                }
            }
        }
    }

    /**
     * Runs the main looper, moving the clock on and showing frames, until no request, image load or
     * work of the app's own threads (plain or anonymous, unnamed ones) is in flight for a while; as a
     * user would, it waits up to 5 s for each thread.
     */
    public void settle() throws InterruptedException {
        OkHttpClient http = (OkHttpClient) ApiClient.getClient().callFactory();
        Map<?, ?> images = ReflectionHelpers.getField(ReflectionHelpers.getField(Glide.get(app), "engine"), "jobs");
        int quiet = 0;
        for (int i = 0; i < 300 && quiet < 5; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (View window : windows()) frame(window);
            boolean busy = http.dispatcher().runningCallsCount() + http.dispatcher().queuedCallsCount() + images.size() > 0;
            long now = System.currentTimeMillis();
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                boolean own = thread.getName().startsWith("Thread-") && (thread.getClass() == Thread.class || thread.getClass().isAnonymousClass());
                busy |= own && now - threads.computeIfAbsent(thread, t -> now) < 5000;
            }
            quiet = busy || i < 10 ? 0 : quiet + 1;
        }
    }

    /** A frame of the display: drawing a shown view moves its scroll on (a pager's page change, a smooth scroll). */
    private static void frame(View view) {
        if (!view.isShown()) return;
        view.computeScroll();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) frame(((ViewGroup) view).getChildAt(i));
    }

    /**
     * What the phone does by itself: a shown camera surface is created (and destroyed when it goes), a
     * text-to-speech engine binds, a loaded web page is fetched and finishes, a posted notification
     * shows in the shade. Returns whether the app was told of any but the notifications (it answers).
     */
    private boolean phone() throws IOException {
        boolean acted = false;
        List<View> views = new ArrayList<>();
        for (View window : windows()) all(window, views, false);
        Set<SurfaceHolder> surfaces = Collections.newSetFromMap(new IdentityHashMap<>());
        for (View view : views) {
            if (view instanceof SurfaceView && view.isShown()) {
                ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view).getFakeSurfaceHolder();
                surfaces.add(holder);
                if (done.add(holder)) {
                    acted = true;
                    for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                        callback.surfaceCreated(holder);
                        callback.surfaceChanged(holder, PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
                    }
                }
            } else if (view instanceof WebView) {
                acted |= load((WebView) view); // shown or not, as a web view loads
            }
        }
        for (Object gone : new ArrayList<>(done)) {
            if (gone instanceof ShadowSurfaceView.FakeSurfaceHolder && !surfaces.contains(gone)) {
                done.remove(gone);
                acted = true;
                for (SurfaceHolder.Callback callback : new ArrayList<>(((ShadowSurfaceView.FakeSurfaceHolder) gone).getCallbacks())) {
                    callback.surfaceDestroyed((SurfaceHolder) gone);
                }
            }
        }
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        if (tts != null && done.add(tts)) {
            said = 0;
            acted = true;
            if (shadowOf(tts).getOnInitListener() != null) shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        }
        List<String> spoken = tts == null ? Collections.emptyList() : shadowOf(tts).getSpokenTextList();
        for (; said < spoken.size(); said++) events.add("speaks: " + spoken.get(said));
        for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            if (done.add(n)) {
                events.add("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " | " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
        return acted;
    }

    /**
     * Fetches the page a web view was told to load (from the server, or the app's assets) and tells
     * its clients it finished; a server that can't be reached is a load error first (in the older
     * form, which the newer one hands on to and no client here overrides).
     */
    private boolean load(WebView web) throws IOException {
        ShadowWebView shadow = Shadow.extract(web);
        String url = shadow.getLastLoadedUrl();
        String[] page = pages.get(web);
        if (url == null || page != null && url.equals(page[0])) return false;
        String text;
        String finalUrl = url;
        IOException error = null;
        if (url.startsWith("file:///android_asset/")) {
            try (InputStream in = app.getAssets().open(url.substring(22))) {
                text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } else if (url.startsWith("http")) {
            byte[] posted = shadow instanceof PostingWebView ? ((PostingWebView) shadow).posted : null;
            Request.Builder request = new Request.Builder().url(url);
            if (posted != null) request.post(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), posted));
            try (okhttp3.Response response = new OkHttpClient().newCall(request.build()).execute()) {
                text = response.body().string();
                finalUrl = response.request().url().toString();
            } catch (IOException e) {
                text = "Webpage not available: " + e;
                error = e;
            }
        } else {
            return false;
        }
        pages.put(web, new String[]{url, text.replaceAll("(?s)<(script|style).*?</\\1>|<[^>]*>", " ").replaceAll("\\s+", " ").trim()});
        if (shadow.getWebViewClient() != null) shadow.getWebViewClient().onPageStarted(web, url, null);
        if (shadow.getWebViewClient() != null && error != null) {
            shadow.getWebViewClient().onReceivedError(web, error instanceof UnknownHostException ? WebViewClient.ERROR_HOST_LOOKUP
                    : WebViewClient.ERROR_CONNECT, error.toString(), url);
        }
        if (shadow.getWebChromeClient() != null) shadow.getWebChromeClient().onProgressChanged(web, 100);
        if (shadow.getWebViewClient() != null) shadow.getWebViewClient().onPageFinished(web, finalUrl);
        return true;
    }

    /**
     * Does what the user (or a host calling the app) does in one step, then follows the app:
     * a visible text or "#view_id" to touch (its window's dialogs and popups first), "#view_id@x" or
     * "#view_id@x,y" to touch at fractions of its width and height, "#view_id~dx,dy" to drag across it,
     * "#view_id=TEXT" to type ("#view_id=mail:ADDRESS": the last code mailed or texted there),
     * "open:mail:ADDRESS", "js:Name.method(args)", "back", "scan:TEXT", "photo:JPEG", "push:{json}",
     * "baidu:{json}", "notification:TEXT", "beacon:MAJOR,MINOR", "watch:/path[=DATA]", "widgets", "background", "foreground", "launch:Activity".
     */
    public AppDriver act(String step) throws Exception {
        String arg = step.substring(step.indexOf(':') + 1);
        if (step.equals("back")) {
            long t = SystemClock.uptimeMillis();
            ShadowUiAutomation.injectInputEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
            ShadowUiAutomation.injectInputEvent(new KeyEvent(t, t + 50, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
        } else if (step.startsWith("scan:")) {
            System.setProperty(CaptureActivityHandler.SCAN_TEXT_PROPERTY, arg);
            for (Fragment f : ((FragmentActivity) activity()).getSupportFragmentManager().getFragments()) {
                for (Field field : f.getClass().getDeclaredFields()) {
                    if (field.getType() == CaptureActivityHandler.class) {
                        field.setAccessible(true);
                        if (field.get(f) != null) ((CaptureActivityHandler) field.get(f)).restartPreviewAndDecode();
                    }
                }
            }
        } else if (step.startsWith("photo:")) {
            // the picture in front of the camera, the phone raised to it from lying flat and held upright and still for 5 s
            System.setProperty(CameraView.PICTURE_PROPERTY, arg);
            SensorManager sensors = app.getSystemService(SensorManager.class);
            Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            for (int i = 0; i < 50; i++) {
                shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, i == 0 ? new float[]{0, 0, 9.81f} : new float[]{0, 9.81f, 0})
                        .setTimestamp(SystemClock.elapsedRealtimeNanos()).setAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_HIGH).build());
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
        } else if (step.startsWith("push:")) {
            Bundle data = new Bundle();
            for (Map.Entry<String, JsonElement> e : new JsonParser().parse(arg).getAsJsonObject().entrySet()) {
                data.putString(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
            }
            Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        } else if (step.startsWith("baidu:")) {
            new MyPushMessageReceiver().onMessage(app, arg, null);
        } else if (step.startsWith("notification:")) {
            notification(arg);
        } else if (step.startsWith("beacon:")) {
            beacon(Integer.parseInt(arg.split(",")[0].trim()), Integer.parseInt(arg.split(",")[1].trim()));
        } else if (step.startsWith("watch:")) {
            watch(arg.split("=", 2)[0], arg.contains("=") ? arg.split("=", 2)[1] : null);
        } else if (step.equals("widgets")) {
            widgets();
        } else if (step.equals("background")) {
            ActivityController<? extends Activity> shown = stack.get(stack.size() - 1).controller;
            shown.pause().stop();
            settle();
        } else if (step.equals("foreground")) {
            toFront(stack.get(stack.size() - 1).controller);
        } else if (step.startsWith("launch:")) {
            for (ActivityInfo a : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
                if (a.name.equals(arg) || a.name.endsWith("." + arg)) {
                    launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(a.packageName, a.name)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), -1);
                }
            }
        } else if (step.startsWith("open:mail:")) {
            browse(mailed(arg.substring(5)).get("link").getAsString());
        } else if (step.startsWith("js:")) {
            js(arg);
        } else if (step.startsWith("#") && step.contains("=")) {
            View field = find(step.substring(0, step.indexOf('=')));
            if (!(field instanceof TextView)) throw new IllegalArgumentException("no field on the screen to type in: " + step);
            String text = step.substring(step.indexOf('=') + 1);
            field.requestFocus();
            ((TextView) field).setText(text.startsWith("mail:") ? mailed(text.substring(5)).get("code").getAsString() : text);
        } else {
            String name = step.startsWith("#") ? step.split("[@~]")[0] : step;
            View view = find(name);
            for (View window : windows()) {
                if (view == null) view = scrollTo(window, name);
            }
            if (view != null) {
                view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
                shadowOf(Looper.getMainLooper()).idle();
            }
            if (view == null || !view.getGlobalVisibleRect(new Rect())) throw new IllegalArgumentException("nothing on the screen to touch: " + step);
            float[] at = {0.5f, 0.5f, 0, 0};
            String[] given = step.startsWith(name + "@") || step.startsWith(name + "~") ? step.substring(name.length() + 1).split(",") : new String[0];
            int from = step.startsWith(name + "~") ? 2 : 0;
            for (int i = 0; i < given.length; i++) at[from + i] = Float.parseFloat(given[i]);
            touch(view, at);
        }
        follow();
        return this;
    }

    /**
     * A finger down at a fraction {x, y} of the view, moved by {dx, dy} of its size, and lifted, through
     * its window. A moving finger is reported every dp or so (a view that tells a drag from a tap once
     * it passes the touch slop finds the finger still where it began), over 200 ms or 1 ms a move,
     * with the display's frames between the moves (the list laid out again after a drag's switch).
     */
    private static void touch(View view, float[] at) {
        int[] screen = new int[2];
        view.getLocationOnScreen(screen);
        float x = screen[0] + Math.min(at[0] * view.getWidth(), view.getWidth() - 1);
        float y = screen[1] + Math.min(at[1] * view.getHeight(), view.getHeight() - 1);
        long t = SystemClock.uptimeMillis();
        double span = Math.hypot(at[2] * view.getWidth(), at[3] * view.getHeight()) / view.getResources().getDisplayMetrics().density;
        int moves = span == 0 ? 0 : Math.max(10, (int) Math.ceil(span));
        long step = moves == 0 ? 20 : Math.max(1, 200 / moves);
        for (int i = 0; i <= moves + 1; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i > moves ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float f = Math.min(i, moves) / (float) Math.max(moves, 1);
            if (action == MotionEvent.ACTION_MOVE) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            MotionEvent event = MotionEvent.obtain(t, t + step * i + 30, action, x + f * at[2] * view.getWidth(), y + f * at[3] * view.getHeight(), 0);
            event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
            ShadowUiAutomation.injectInputEvent(event);
            event.recycle();
        }
    }

    /**
     * Scrolls the lists on the screen as a finger would, by rows from their start, until a view with
     * this name shows; null when none does. A list that doesn't hold it is scrolled back to where it was.
     */
    private View scrollTo(View view, String name) {
        if (!view.isShown() || !inParent(view)) return null;
        if (view instanceof RecyclerView || view instanceof AbsListView) {
            RecyclerView.LayoutManager rows = view instanceof RecyclerView ? ((RecyclerView) view).getLayoutManager() : null;
            Parcelable was = rows == null ? null : rows.onSaveInstanceState();
            int first = view instanceof AbsListView ? ((AbsListView) view).getFirstVisiblePosition() : 0;
            int top = view instanceof AbsListView && ((ViewGroup) view).getChildCount() > 0 ? ((ViewGroup) view).getChildAt(0).getTop() : 0;
            int count = view instanceof AbsListView ? ((AbsListView) view).getCount()
                    : ((RecyclerView) view).getAdapter() == null ? 0 : ((RecyclerView) view).getAdapter().getItemCount();
            for (int i = 0; i < count; i += Math.max(1, ((ViewGroup) view).getChildCount() - 1)) {
                if (view instanceof RecyclerView) ((RecyclerView) view).scrollToPosition(i);
                else ((AbsListView) view).setSelection(i);
                layOut(view);
                View found = find(name);
                if (found != null) return found;
            }
            if (was != null) rows.onRestoreInstanceState(was);
            else if (view instanceof AbsListView && count > 0) ((AbsListView) view).setSelectionFromTop(first, top);
            layOut(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = scrollTo(((ViewGroup) view).getChildAt(i), name);
            if (found != null) return found;
        }
        return null;
    }

    /** Lays the list out again at its size, as the next frame would. */
    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(view.getHeight(), View.MeasureSpec.EXACTLY));
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
    }

    /** Calls a method of the shown page's JavaScript interface, as the page's script does: js:Name.method(args). */
    private void js(String call) throws Exception {
        String name = call.substring(0, call.indexOf('.'));
        String method = call.substring(call.indexOf('.') + 1, call.indexOf('('));
        String inside = call.substring(call.indexOf('(') + 1, call.lastIndexOf(')')).trim();
        List<JsonElement> args = new ArrayList<>();
        if (!inside.isEmpty()) new JsonParser().parse("[" + inside + "]").getAsJsonArray().forEach(args::add);
        List<View> shown = new ArrayList<>();
        for (View window : windows()) all(window, shown, true);
        for (View view : shown) {
            Object bridge = view instanceof WebView ? ((ShadowWebView) Shadow.extract(view)).getJavascriptInterface(name) : null;
            if (bridge == null) continue;
            for (Method m : bridge.getClass().getMethods()) {
                if (!m.getName().equals(method) || m.getParameterCount() != args.size()) continue;
                Object[] values = new Object[args.size()];
                for (int i = 0; i < values.length; i++) {
                    Class<?> type = m.getParameterTypes()[i];
                    JsonElement a = args.get(i);
                    values[i] = type == boolean.class ? a.getAsBoolean() : type == int.class ? a.getAsInt() : type == long.class ? a.getAsLong()
                            : type == double.class ? a.getAsDouble() : type == float.class ? a.getAsFloat() : a.isJsonNull() ? null : a.getAsString();
                }
                m.invoke(bridge, values);
                return;
            }
        }
        throw new IllegalArgumentException("no page on the screen with " + call);
    }

    /** The last message the stub server mailed or texted to the address: the member server's, else the baggage server's code. */
    private static JsonObject mailed(String to) throws IOException {
        if (!to.contains("@")) to = to.replaceAll("[+\\s]", "");
        JsonElement member = new JsonParser().parse(server("stub/member/outbox?to=" + Uri.encode(to), null));
        if (member.isJsonObject()) return member.getAsJsonObject();
        JsonObject baggage = new JsonParser().parse(server("stub/baggage/code?email=" + Uri.encode(to), null)).getAsJsonObject();
        if (!baggage.has("code") || baggage.get("code").isJsonNull()) throw new IllegalArgumentException("nothing was mailed or texted to " + to);
        return baggage;
    }

    /** Opens a link as the user's browser would: the page is fetched and shown; a link into the app's own scheme opens the app. */
    private void browse(String link) throws Exception {
        okhttp3.Response response = new OkHttpClient.Builder().followSslRedirects(true).build().newCall(new Request.Builder().url(link).build()).execute();
        String location = response.header("Location");
        String body = response.body().string();
        response.close();
        if (location != null && !location.startsWith("http")) {
            launch(new Intent(Intent.ACTION_VIEW, Uri.parse(location)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), -1);
        } else {
            events.add("browser: " + body.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim());
        }
    }

    /**
     * Opens the newest notification in the shade whose title or text holds text, as the user's tap
     * does: its content intent is sent, and it goes from the shade when it cancels itself.
     */
    private void notification(String text) throws Exception {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        StatusBarNotification[] shown = manager.getActiveNotifications();
        for (int i = shown.length - 1; i >= 0; i--) {
            Notification n = shown[i].getNotification();
            if ((n.extras.getCharSequence(Notification.EXTRA_TITLE) + "\n" + n.extras.getCharSequence(Notification.EXTRA_TEXT)).contains(text)) {
                if ((n.flags & Notification.FLAG_AUTO_CANCEL) != 0) manager.cancel(shown[i].getTag(), shown[i].getId());
                n.contentIntent.send();
                return;
            }
        }
        throw new IllegalArgumentException("no notification in the shade with " + text);
    }

    /**
     * The user stands by a beacon of the airport (the map CMS's devices: its UUID, this major), as
     * AltBeacon's ranging reports it to the app's range notifiers for five scan cycles: it is the
     * nearest, the ones heard before it far off, one dBm fainter for each beacon passed since (the
     * last one passed the nearest of them); each beacon is heard in the region of its UUID only.
     */
    private void beacon(int major, int minor) throws IOException {
        BeaconManager beacons = BeaconManager.getInstanceForApplication(app);
        if (beacons.getRangingNotifiers().isEmpty()) events.add("no beacon scanner is running");
        JsonObject airport = new JsonParser().parse(server("mapcms/list_maps", null)).getAsJsonObject();
        String uuid = null;
        for (JsonElement device : airport.getAsJsonArray("devices")) {
            JsonObject d = device.getAsJsonObject();
            int id = Math.max(d.get("ble_way_finding_uuid_id").getAsInt(), d.get("ble_zonal_push_uuid_id").getAsInt());
            for (JsonElement u : airport.getAsJsonArray("uuids")) {
                if (d.get("major_no").getAsInt() == major && u.getAsJsonObject().get("id").getAsInt() == id) uuid = u.getAsJsonObject().get("content").getAsString();
            }
        }
        if (uuid == null) throw new IllegalArgumentException("the airport has no beacon " + major);
        Beacon near = new Beacon.Builder().setId1(uuid).setId2(String.valueOf(major)).setId3(String.valueOf(minor)).build();
        heard.remove(near);
        heard.add(near);
        for (int cycle = 0; cycle < 5; cycle++) {
            for (Region region : new ArrayList<>(beacons.getRangedRegions())) {
                List<Beacon> seen = new ArrayList<>();
                for (int i = 0; i < heard.size(); i++) {
                    Beacon b = heard.get(i);
                    int rssi = b == near ? -60 : -100 - (heard.size() - 2 - i);
                    if (region.matchesBeacon(b)) seen.add(new Beacon.Builder().setIdentifiers(b.getIdentifiers()).setRssi(rssi).setTxPower(-59).build());
                }
                for (RangeNotifier notifier : new ArrayList<>(beacons.getRangingNotifiers())) notifier.didRangeBeaconsInRegion(seen, region);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    /** A message from the watch on the data layer, to the phone's node: the app's listener service hears it. */
    private void watch(String path, String data) {
        GoogleApiClient watch = new GoogleApiClient.Builder(app).addApi(Wearable.API).build();
        Wearable.MessageApi.sendMessage(watch, "phone", path, data == null ? new byte[0] : data.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The launcher puts both home-screen widgets, one after the other as the user would, or later
     * sends them its update (as a provider's update period would); the host shows them and their
     * rows, which are printed.
     */
    private void widgets() throws Exception {
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        for (Class<? extends AppWidgetProvider> provider : Arrays.asList(com.dordetia.myflight.widget.TrackMyBookMarkWidget.class,
                com.dordetia.myflight.widget.four_three.FTTrackMyBookMarkWidget.class)) {
            int[] ids = manager.getAppWidgetIds(new ComponentName(app, provider));
            if (ids.length == 0) {
                widgets.put(shadowOf(manager).createWidget(provider, R.layout.track_my_book_mark_widget), provider);
            } else {
                app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(new ComponentName(app, provider))
                        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids));
            }
            do settle(); while (host());
        }
        redrawn.addAll(widgets.keySet());
    }

    /**
     * The widget host, as a phone's: a widget's list binds the RemoteViewsService its views name (one
     * factory for each service intent, as Android binds one), loads its rows, and loads them again
     * when the app says the list's data changed; the factory is called on a binder thread. Returns
     * whether it loaded any.
     */
    private boolean host() throws Exception {
        redrawn.addAll(LauncherWidgets.UPDATED);
        LauncherWidgets.UPDATED.clear();
        boolean loaded = false;
        for (int id : widgets.keySet()) {
            boolean changed = LauncherWidgets.DATA_CHANGED.remove(id);
            RemoteViews views = ReflectionHelpers.getField(LauncherWidgets.WIDGETS.get(id), "lastRemoteViews");
            List<?> actions = ReflectionHelpers.getField(views, "mActions");
            Intent service = null;
            for (Object action : actions == null ? Collections.emptyList() : actions) {
                String kind = action.getClass().getSimpleName();
                if (kind.startsWith("SetRemote") && kind.contains("Adapter")) {
                    service = ReflectionHelpers.getField(action, kind.endsWith("Intent") ? "mIntent" : "mServiceIntent");
                }
            }
            // an update without a list adapter (a partial one) leaves the list as it was bound
            Intent.FilterComparison list = service == null ? bound.get(id) : new Intent.FilterComparison(service);
            if (list == null || list.equals(bound.get(id)) && !changed) continue;
            bound.put(id, list);
            RemoteViewsService.RemoteViewsFactory factory = factories.get(list);
            if (factory == null) {
                factory = ((RemoteViewsService) Robolectric.setupService(Class.forName(list.getIntent().getComponent().getClassName())
                        .asSubclass(RemoteViewsService.class))).onGetViewFactory(list.getIntent());
                factory.onCreate();
                factories.put(list, factory);
                changed = true;
            }
            RemoteViewsService.RemoteViewsFactory rowsOf = factory;
            boolean reload = changed;
            List<String> shown = new ArrayList<>();
            for (RemoteViews row : onBinder(() -> {
                if (reload) rowsOf.onDataSetChanged();
                List<RemoteViews> made = new ArrayList<>();
                for (int i = 0; i < rowsOf.getCount(); i++) made.add(rowsOf.getViewAt(i));
                return made;
            })) {
                shown.add(row == null ? "" : String.join(" ", texts(row.apply(app, new FrameLayout(app)))));
            }
            rows.put(id, shown);
            redrawn.add(id);
            loaded = true;
        }
        return loaded;
    }

    /** A widget as the home screen shows it: its texts, its list's empty view only while it has no rows, and its rows. */
    private String widget(int id) {
        View shown = ((LauncherWidgets) Shadow.extract(AppWidgetManager.getInstance(app))).getViewFor(id);
        List<String> held = rows.getOrDefault(id, Collections.emptyList());
        List<View> parts = new ArrayList<>();
        all(shown, parts, true);
        for (View part : parts) {
            View empty = part instanceof AdapterView ? ((AdapterView<?>) part).getEmptyView() : null;
            if (empty != null) empty.setVisibility(held.isEmpty() ? View.VISIBLE : View.GONE);
        }
        return "widget " + widgets.get(id).getSimpleName() + ": " + String.join(" | ", texts(shown)) + "; rows: " + String.join(" / ", held);
    }

    /** Runs a call on a binder thread, as the widget host calls a RemoteViewsFactory, while the main looper runs. */
    private static <T> T onBinder(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task, "binder").start();
        while (!task.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return task.get();
    }

    /** The windows the user sees, the top one first: the shown activity's popups and dialogs, then the activity. */
    public List<View> windows() {
        return windows(activity(), true);
    }

    /** An activity's windows, the top one first: its popups and dialogs (those shown, or all), then the activity. */
    private static List<View> windows(Activity top, boolean shownOnly) {
        List<View> roots = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        List<Object> tokens = new ArrayList<>(Arrays.asList(top.getWindow().getAttributes().token, top.getWindow().getDecorView().getWindowToken()));
        List<View> out = new ArrayList<>();
        for (View root : roots) {
            WindowManager.LayoutParams p = (WindowManager.LayoutParams) root.getLayoutParams();
            if (root == top.getWindow().getDecorView() || p.type != WindowManager.LayoutParams.TYPE_BASE_APPLICATION && tokens.contains(p.token)) {
                if (!shownOnly || root.isShown()) out.add(0, root);
                tokens.add(root.getWindowToken());
            }
        }
        out.sort((a, b) -> ((WindowManager.LayoutParams) b.getLayoutParams()).type - ((WindowManager.LayoutParams) a.getLayoutParams()).type);
        return out;
    }

    private static void all(View view, List<View> out, boolean shownOnly) {
        if (shownOnly && !view.isShown() && view.isAttachedToWindow()) return;
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all(((ViewGroup) view).getChildAt(i), out, shownOnly);
        }
    }

    /**
     * The view on the screen with this text, or with "#id" this resource name; the top window first,
     * and a view in sight before one that a scroll brings into it (never one on a pager's other page).
     */
    public View find(String name) {
        for (boolean inSight : new boolean[]{true, false}) {
            for (View window : windows()) {
                View found = find(window, name, true, inSight);
                if (found == null) continue;
                for (View v = found; v.getParent() instanceof View; v = (View) v.getParent()) {
                    if (v.getParent() instanceof AdapterView || v.getParent() instanceof RecyclerView) {
                        return find((View) v.getParent(), name, false, inSight);
                    }
                }
                return found;
            }
        }
        return null;
    }

    /** The matching view drawn on top (topFirst) or the first one in reading order, as in a list's first row holding it. */
    private static View find(View view, String name, boolean topFirst, boolean inSight) {
        if (!view.isShown() || !inParent(view) || inSight && !view.getGlobalVisibleRect(new Rect())) return null;
        if (name.startsWith("#")) {
            if (view.getId() > 0 && name.substring(1).equals(resourceName(view.getId()))) return view;
        } else if (view instanceof TextView && name.equals(((TextView) view).getText().toString().trim().replace('\n', ' '))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            int n = ((ViewGroup) view).getChildCount();
            for (int i = 0; i < n; i++) {
                View found = find(((ViewGroup) view).getChildAt(topFirst ? n - 1 - i : i), name, topFirst, inSight);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Whether a laid-out view lies in its parent's visible area, as scrolled: a pager's other pages and
     * what is moved off do not; what a scroll view holds past its edge does (its content lies in it).
     * A view not sized yet (a web page's height, one just shown) counts as its corner; one holding a web
     * view counts on the parent's far edge too (Robolectric's engine lays pages out at no height).
     */
    private static boolean inParent(View view) {
        if (!(view.getParent() instanceof View) || !((View) view.getParent()).isLaidOut()) return true;
        View parent = (View) view.getParent();
        Rect at = new Rect();
        view.getHitRect(at);
        int x = parent.getScrollX(), y = parent.getScrollY();
        if (at.height() == 0 && holdsPage(view)) return at.left >= x && at.left <= x + parent.getWidth() && at.top >= y && at.top <= y + parent.getHeight();
        at.union(at.left + 1, at.top + 1);
        return at.intersects(x, y, x + parent.getWidth(), y + parent.getHeight());
    }

    private static boolean holdsPage(View view) {
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (holdsPage(((ViewGroup) view).getChildAt(i))) return true;
        }
        return view instanceof WebView;
    }

    public static List<Dialog> dialogs() {
        List<Dialog> shown = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) shown.add(dialog);
        }
        return shown;
    }

    /**
     * The visible texts of a window, in order (those a scroll brings into sight too, not a pager's
     * other pages), with "[web]" and the page's text (or its URL) for a web view.
     */
    public static List<String> texts(View view) {
        return texts(view, null);
    }

    public List<String> texts() {
        return texts(activity().getWindow().getDecorView(), pages);
    }

    /** The texts of one of the shown windows, with the pages its web views loaded. */
    public List<String> windowTexts(View window) {
        return texts(window, pages);
    }

    private static List<String> texts(View view, Map<WebView, String[]> pages) {
        List<String> out = new ArrayList<>();
        texts(view, out, pages);
        return out;
    }

    private static void texts(View view, List<String> out, Map<WebView, String[]> pages) {
        if (view.getVisibility() != View.VISIBLE || !inParent(view)) return;
        if (view instanceof WebView) {
            ShadowWebView web = Shadow.extract(view);
            String[] page = pages == null ? null : pages.get(view);
            String shown = web.getLastLoadDataWithBaseURL() != null ? web.getLastLoadDataWithBaseURL().data
                    : web.getLastLoadData() != null ? web.getLastLoadData().data
                    : page != null ? page[1] + " (" + page[0] + ")" : web.getLastLoadedUrl();
            if (shown != null) out.add("[web] " + shown.replaceAll("(?s)<(script|style).*?</\\1>|<[^>]*>", " ").replaceAll("\\s+", " ").trim());
        } else if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            String shown = text == null ? "" : text.toString().trim().replace('\n', ' ');
            if (!shown.isEmpty()) out.add(chosen(view) ? "[" + shown + "]" : shown);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out, pages);
        }
    }

    /** A text the user sees as the chosen one: its view selected (a tab, a day, a picker's side), or drawn on the app's "on" art. */
    private static boolean chosen(View view) {
        return view.isSelected() || view.getBackground() != null && resourceName(shadowOf(view.getBackground()).getCreatedFromResId()).endsWith("_on");
    }

    private static String resourceName(int id) {
        try {
            return RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id);
        } catch (Exception e) {
            return "";
        }
    }

    /** Posts to the stub server (myflight.server), or gets from it when json is null, and returns its answer. */
    public static String server(String path, String json) throws IOException {
        Request.Builder request = new Request.Builder().url(System.getProperty("myflight.server") + path);
        if (json != null) request.post(RequestBody.create(MediaType.parse("application/json"), json));
        try (okhttp3.Response response = new OkHttpClient().newCall(request.build()).execute()) {
            return response.body().string();
        }
    }
}
