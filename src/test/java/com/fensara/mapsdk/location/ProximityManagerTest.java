/*
 * Drives ProximityManager directly with beacon ids and timestamps, and records each enter callback
 * as one line of text. Before each test the SDK is started and the callback is installed. Each
 * test then sets how important the app's process looks to the ActivityManager. The tests show a
 * foreground process getting in-app messages and a cached one getting notifications. Timestamps
 * are passed in, so the repeat timeout and the promotions' period are tested without any real
 * waiting.
 */
package com.fensara.mapsdk.location;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Process;

import com.fensara.mapsdk.MapTestSupport;
import com.fensara.mapsdk.external.PMPMapSDK;
import com.fensara.mapsdk.external.ProximityCallback;
import com.fensara.mapsdk.external.ProximityMessage;
import com.zenmeria.pmpmap.datamodel.MapState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Which proximity messages a push beacon brings, and whether for the in-app bar or a notification. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProximityManagerTest extends MapTestSupport {
    /** 2030-01-01, inside the promotions' period; push_message_timeout is 30 s. */
    static final long NOW = 1893456000000L;

    /**
     * Each entry reads: id, type, then notification or in-app, then the language-2 title, the
     * language-1 message and the language-1 action URL, with " | " between the last three.
     */
    final List<String> heard = new ArrayList<String>();

    @Before
    public void start() {
        startSdk();
        PMPMapSDK.setProximityCallback(new ProximityCallback() {
            public void onProximityEnterRegion(int id, String type, boolean notification, ProximityMessage message) {
                heard.add(id + " " + type + " " + (notification ? "notification " : "in-app ") + message.getTitle(2)
                        + " | " + message.getMessage(1) + " | " + message.getActionUrl(1));
            }

            public void onProximityExitRegion(int id) {
            }

            public void onProximityClicked(int id, String type, MapState state) {
            }
        });
    }

    /**
     * Robolectric's ActivityManager then lists only this process, under its own pid, with the
     * given importance.
     */
    static void appImportance(int importance) {
        ActivityManager.RunningAppProcessInfo app = new ActivityManager.RunningAppProcessInfo();
        app.pid = Process.myPid();
        app.importance = importance;
        ActivityManager manager = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(manager).setProcesses(Collections.singletonList(app));
    }

    @Test
    public void beaconsMajorBringsItsPromotionOncePerTimeout() {
        appImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        ProximityManager.getInstance().onEnterRegion(501, NOW);
        // The second entry, 20 s after the first, falls inside the 30 s timeout, and beacon 999
        // brings nothing, so exactly one message is heard.
        ProximityManager.getInstance().onEnterRegion(501, NOW + 20000);
        ProximityManager.getInstance().onEnterRegion(999, NOW + 20000);
        assertEquals(Collections.singletonList("1 WELCOME in-app 歡迎蒞臨機場 | Free Wi-Fi is available throughout the terminal. | hkgmyflight://stayAtAirport"), heard);

        // This entry is 31 s after the first, so the timeout has passed and the same beacon brings
        // the promotion again.
        ProximityManager.getInstance().onEnterRegion(501, NOW + 31000);
        assertEquals(2, heard.size());
    }

    @Test
    public void inTheBackgroundOnlyKillAppDetectionSendsANotification() {
        appImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        // In the background with kill-app detection off, entering the region gives no callback at
        // all.
        ProximityManager.getInstance().setKillAppDetectionEnabled(false);
        ProximityManager.getInstance().onEnterRegion(602, NOW + 100000);
        assertEquals(0, heard.size());

        ProximityManager.getInstance().setKillAppDetectionEnabled(true);
        // The same beacon at the same instant now fires, so the silent entry above did not start a
        // timeout.
        ProximityManager.getInstance().onEnterRegion(602, NOW + 100000);
        assertEquals(1, heard.size());
        // The first 21 characters hold only the id, the type and the delivery kind.
        assertEquals("2 COFFEE notification", heard.get(0).substring(0, 21));
    }

    @Test
    public void promotionsOutsideTheirPeriodStaySilent() {
        appImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        // This instant is much earlier than NOW; entering there must bring no message from beacon
        // 501.
        ProximityManager.getInstance().onEnterRegion(501, 1546300800000L);
        assertEquals(0, heard.size());
    }
}
