package com.fensara.mapsdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.fensara.mapsdk.app.PMPMapFragment;
import com.fensara.mapsdk.external.PMPMapSDK;
import com.fensara.mapsdk.location.LocationManager;
import com.fensara.mapsdk.utils.MapUtils;
import com.zenmeria.pmpmap.PMPDataManager;
import com.zenmeria.pmpmap.core.CoreEngine;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Starts the map SDK as the app's Application does, with the CMS data from the stub server, and
 * opens the map as the app's screens do.
 */
public abstract class MapTestSupport {

    public static void startSdk() {
        // A new process has no data yet: an earlier test's load must not pass for this start's.
        // Nor has it a beacon scanner: an earlier test's is bound to that test's application,
        // nor a position: an earlier test's played-back one would stand for this start's.
        try {
            java.lang.reflect.Field instance = PMPDataManager.class.getDeclaredField("instance");
            java.lang.reflect.Field data = PMPDataManager.class.getDeclaredField("responseData");
            java.lang.reflect.Field positioning = LocationManager.class.getDeclaredField("instance");
            instance.setAccessible(true);
            data.setAccessible(true);
            positioning.setAccessible(true);
            if (instance.get(null) != null) {
                data.set(instance.get(null), null);
            }
            positioning.set(null, null);
            java.lang.reflect.Field engine = CoreEngine.class.getDeclaredField("instance");
            java.lang.reflect.Field located = CoreEngine.class.getDeclaredField("indoorLocation");
            engine.setAccessible(true);
            located.setAccessible(true);
            if (engine.get(null) != null) {
                located.set(engine.get(null), null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        newPreferences(RuntimeEnvironment.getApplication());
        PMPMapSDK.onApplicationCreate(RuntimeEnvironment.getApplication());
        waitFor(() -> PMPDataManager.getInstance(null).getResponseData() != null);
    }

    /**
     * The SDK's preferences (the user's location-cloud registration, the CMS files' dates) are this
     * application's, as a new process caches them on first use: an earlier test's stay with it,
     * and a late reply of that test cannot bring them back.
     */
    public static void newPreferences(Context application) {
        try {
            java.lang.reflect.Field preferences = MapUtils.class.getDeclaredField("sPreferences");
            preferences.setAccessible(true);
            preferences.set(null, application.getSharedPreferences("PMP", Context.MODE_PRIVATE));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds, the server's replies arriving meanwhile. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle(100);
        }
    }

    /** Lets the map's timers and the server's replies run for about this long. */
    public static void idle(long millis) {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** An activity of the app's theme family, without an action bar, as the map screens use. */
    public static FragmentActivity activity() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        controller.get().setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        return controller.setup().get();
    }

    /** Opens the map as MainActivity's callMapFragment methods do, with their arguments. */
    public static PMPMapFragment openMap(Bundle arguments) {
        PMPMapFragment map = new PMPMapFragment();
        map.setArguments(arguments);
        activity().getSupportFragmentManager().beginTransaction().add(android.R.id.content, map).commitNow();
        idle(1500);
        return map;
    }
}
