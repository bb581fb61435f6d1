package com.dordetia.myflight.Base;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.Networking.ApiClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Plays Android and the user for the start command's runner and the start tests: starts the app
 * from SplashActivity as the launcher or a link would, lets it run until its requests are
 * answered, opens the activities it starts, taps what the user would tap, and reads the screen.
 */
public class AppDriver {

    private ActivityController<? extends Activity> current;

    /** Starts SplashActivity with the launcher intent, or a VIEW intent for link when not empty. */
    public AppDriver start(String link) throws Exception {
        Intent intent = link.isEmpty()
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        intent.setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        current = Robolectric.buildActivity(SplashActivity.class, intent).setup();
        follow();
        return this;
    }

    public Activity activity() {
        return current.get();
    }

    /** The screen in MainActivity's frame, or null. */
    public Fragment screen() {
        return ((FragmentActivity) current.get()).getSupportFragmentManager().findFragmentById(R.id.frame_main_activity);
    }

    /** Lets the app run until its requests are answered, then opens what it started. */
    public void follow() throws Exception {
        for (int hop = 0; hop < 5; hop++) {
            settle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) return;
            ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(next, 0);
            if (target == null || !target.activityInfo.packageName.equals(RuntimeEnvironment.getApplication().getPackageName())) {
                outside.add(next);
                return;
            }
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(target.activityInfo.name);
            next.setClassName(target.activityInfo.packageName, target.activityInfo.name);
            Activity shown = current.get();
            if (cls.isInstance(shown) && !shown.isFinishing() && (next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) == 0) {
                current.newIntent(next);
            } else {
                ActivityController<? extends Activity> before = current;
                current = Robolectric.buildActivity(cls, next).setup();
                if (before.get().isFinishing()) before.pause().stop().destroy();
            }
        }
    }

    /** Intents the app handed to other apps (store, browser, system settings). */
    public final List<Intent> outside = new ArrayList<>();

    /** Runs the main looper, moving the clock on, until no request is in flight for a while. */
    public void settle() throws InterruptedException {
        OkHttpClient http = (OkHttpClient) ApiClient.getClient().callFactory();
        int quiet = 0;
        for (int i = 0; i < 150 && quiet < 5; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            boolean busy = http.dispatcher().runningCallsCount() + http.dispatcher().queuedCallsCount() > 0;
            quiet = busy || i < 10 ? 0 : quiet + 1;
        }
    }

    /**
     * Does what the user does in one step: "back", a visible text or "#view_id" to tap (dialogs
     * first), or "#view_id@0.5" to touch a bar at half its width; then follows the app.
     */
    public AppDriver act(String step) throws Exception {
        if (step.equals("back")) {
            current.get().onBackPressed();
            follow();
            return this;
        }
        String name = step.contains("@") ? step.substring(0, step.indexOf('@')) : step;
        View view = find(name);
        if (view == null && tapListRow(current.get().getWindow().getDecorView(), name)) {
            follow();
            return this;
        }
        if (view == null) throw new IllegalArgumentException("nothing on the screen to tap: " + step);
        if (step.contains("@")) {
            float at = Float.parseFloat(step.substring(step.indexOf('@') + 1));
            long t = SystemClock.uptimeMillis();
            float x = view.getPaddingLeft() + at * (view.getWidth() - view.getPaddingLeft() - view.getPaddingRight());
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, view.getHeight() / 2f, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, view.getHeight() / 2f, 0));
        } else {
            tap(view);
        }
        follow();
        return this;
    }

    private static void tap(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
            if (v.isClickable()) {
                v.performClick();
                return;
            }
        }
        view.performClick();
    }

    /** Taps the row of a shown list that holds this text, scrolled to as the user would. */
    private static boolean tapListRow(View view, String text) {
        if (!view.isShown()) return false;
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, (ViewGroup) list);
                if (texts(row).contains(text)) {
                    list.performItemClick(row, i, list.getItemIdAtPosition(i));
                    return true;
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (tapListRow(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** The shown view with this text, or with "#id" this resource name; dialogs first. */
    public View find(String name) {
        List<Dialog> dialogs = dialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            View found = find(dialogs.get(i).getWindow().getDecorView(), name);
            if (found != null) return found;
        }
        return find(current.get().getWindow().getDecorView(), name);
    }

    private static View find(View view, String name) {
        if (!view.isShown()) return null;
        if (name.startsWith("#")) {
            if (view.getId() > 0 && name.substring(1).equals(resourceName(view.getId()))) return view;
        } else if (view instanceof TextView && name.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View found = find(((ViewGroup) view).getChildAt(i), name);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static List<Dialog> dialogs() {
        List<Dialog> shown = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) shown.add(dialog);
        }
        return shown;
    }

    /** The visible texts of a window, in order, with "[web]" and the page text for a web view. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        texts(view, out);
        return out;
    }

    public List<String> texts() {
        return texts(current.get().getWindow().getDecorView());
    }

    private static void texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof WebView) {
            ShadowWebView web = shadowOf((WebView) view);
            String page = web.getLastLoadDataWithBaseURL() != null ? web.getLastLoadDataWithBaseURL().data : web.getLastLoadedUrl();
            if (page != null) out.add("[web] " + page.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim());
        } else if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) out.add(text.toString().trim().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    private static String resourceName(int id) {
        try {
            return RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id);
        } catch (Exception e) {
            return "";
        }
    }

    /** Posts to the stub server (myflight.server) and returns its answer. */
    public static String server(String path, String json) throws IOException {
        Request.Builder request = new Request.Builder().url(System.getProperty("myflight.server") + path);
        if (json != null) request.post(RequestBody.create(MediaType.parse("application/json"), json));
        try (okhttp3.Response response = new OkHttpClient().newCall(request.build()).execute()) {
            return response.body().string();
        }
    }
}
