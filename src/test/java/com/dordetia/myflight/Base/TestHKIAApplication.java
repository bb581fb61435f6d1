package com.dordetia.myflight.Base;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.os.Bundle;
import android.view.View;

import com.bumptech.glide.request.target.ViewTarget;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Wear.WearHelper;
import com.fensara.mapsdk.MapTestSupport;
import com.zenmeria.pmpmap.PMPDataManager;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The application Robolectric runs the tests with (its "Test" + application name rule): the app's
 * HKIAApplication, which the tests create once per test rather than once per process. Each start is
 * a new process and install: Glide's view tag id, which a process may set only once, is cleared,
 * and what a process keeps in CoreData (the member session, the installation id, the back-key
 * switch, the screens' shared state), the watch helper (WearHelper's one instance, bound to the
 * first screen that asks for it) and the map SDK's preferences start as in a new one.
 * When a test ends (Robolectric calls onTerminate), the screens it left open are paused, stopped and
 * destroyed and their windows removed, as the process's end would: their listeners, subscriptions
 * and window layouts do not run on into the next test.
 */
public class TestHKIAApplication extends HKIAApplication {

    /** CoreData's settable fields as the first test's process started with them. */
    private static final Map<Field, Object> NEW_PROCESS = new HashMap<>();

    static {
        for (Field field : CoreData.class.getFields()) {
            if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                try {
                    NEW_PROCESS.put(field, field.get(null));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /** Each open screen and how far it came: 1 created, 2 started, 3 resumed. */
    private final Map<Activity, Integer> open = new LinkedHashMap<>();

    @Override
    public void onCreate() {
        try {
            Field used = ViewTarget.class.getDeclaredField("isTagUsedAtLeastOnce");
            used.setAccessible(true);
            used.setBoolean(null, false);
            Field id = ViewTarget.class.getDeclaredField("tagId");
            id.setAccessible(true);
            id.set(null, null);
            Field wear = WearHelper.class.getDeclaredField("instance");
            wear.setAccessible(true);
            wear.set(null, null);
            for (Map.Entry<Field, Object> field : NEW_PROCESS.entrySet()) {
                field.getKey().set(null, field.getValue());
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        MapTestSupport.newPreferences(this);
        // The installation a test starts has no push token and dismissed the home ad before.
        try {
            AppDriver.server("cms/api/content/advertisementIgnore?advertisement_id=ad1&device_id=", "");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle state) {
                open.put(activity, 1);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                open.put(activity, 2);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                open.put(activity, 3);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                open.put(activity, 2);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                open.put(activity, 1);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle state) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                open.remove(activity);
            }
        });
        super.onCreate();
    }

    @Override
    public void onTerminate() {
        Instrumentation instrumentation = new Instrumentation();
        List<Activity> screens = new ArrayList<>(open.keySet());
        for (int i = screens.size() - 1; i >= 0; i--) {
            Activity screen = screens.get(i);
            if (open.get(screen) == 3) {
                instrumentation.callActivityOnPause(screen);
            }
            if (open.get(screen) == 2) {
                instrumentation.callActivityOnStop(screen);
            }
            instrumentation.callActivityOnDestroy(screen);
            View decor = screen.getWindow().getDecorView();
            if (decor.isAttachedToWindow()) {
                screen.getWindowManager().removeViewImmediate(decor);
            }
        }
        // A map download this test started tells no one when it ends: its listener would start
        // the beacon scanner in the next test's process.
        try {
            Field maps = PMPDataManager.class.getDeclaredField("instance");
            maps.setAccessible(true);
            if (maps.get(null) != null) {
                ((PMPDataManager) maps.get(null)).setListener(null);
            }
            // Nor is a watch list the phone was still gathering sent on to the next test's watch:
            // the helper's waiting threads wait for a count that never comes.
            Field wear = WearHelper.class.getDeclaredField("instance");
            wear.setAccessible(true);
            if (wear.get(null) != null) {
                Field total = WearHelper.class.getDeclaredField("totalNumBKFlight");
                total.setAccessible(true);
                total.setInt(wear.get(null), -1);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onTerminate();
    }
}
