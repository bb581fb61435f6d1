package com.fensara.mapsdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.fensara.mapsdk.app.PMPMapFragment;
import com.fensara.mapsdk.external.PMPMapSDK;
import com.fensara.mapsdk.utils.MapUtils;
import com.zenmeria.pmpmap.CompassManager;
import com.zenmeria.pmpmap.PMPDataManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Starts the map SDK as the app's Application does, with the CMS data from the stub server, and
 * opens the map as the app's screens do.
 */
public abstract class MapTestSupport {

    public static void startSdk() {
        newProcess();
        PMPMapSDK.onApplicationCreate(RuntimeEnvironment.getApplication());
        waitFor(() -> PMPDataManager.getInstance(null).getResponseData() != null);
    }

    /**
     * As in a new process: the SDK's singletons that keep the first context or data they were given
     * (the data manager, the compass, the preferences) start empty, so a test's start-up load is its
     * own and no load of an earlier test's application stands in for it or lands in it.
     */
    public static void newProcess() {
        try {
            for (Field field : new Field[]{PMPDataManager.class.getDeclaredField("instance"),
                    CompassManager.class.getDeclaredField("instance"), MapUtils.class.getDeclaredField("sPreferences")}) {
                field.setAccessible(true);
                field.set(null, null);
            }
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
