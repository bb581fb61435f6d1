/*
 * Feeds MyPushMessageReceiver.onMessage a Baidu JSON payload directly and inspects what
 * Robolectric's NotificationManager shadow recorded.
 */
package com.dordetia.myflight.Push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.dordetia.myflight.Utils.CoreData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** A Baidu push about a flight, with the app in the background, becomes a notification that opens the flight. */
@RunWith(RobolectricTestRunner.class)
public class BaiduPushTest {

    @Test
    public void flightPushBecomesANotificationOpeningTheFlight() {
        Application app = RuntimeEnvironment.getApplication();
        // description becomes the notification text, and custom_content carries the flight record
        // id and the badge count, both read back below.
        new MyPushMessageReceiver().onMessage(app, "{\"title\":\"CX 251\",\"description\":\"Boarding at gate 23\","
                + "\"custom_content\":{\"recordId\":\"R1\",\"flightNo\":\"CX 251\",\"gid\":\"G1\",\"isArrival\":\"false\",\"badge\":\"2\"}}", null);

        List<Notification> shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Boarding at gate 23", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
        // The intent saved in the content PendingIntent shows what a tap opens: it is marked as
        // coming from a push and carries recordId R1 as the flight record id.
        Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(CoreData.PUSH_INTENT_FROM, open.getStringExtra(CoreData.INTENT_FROM));
        assertEquals("R1", open.getStringExtra(CoreData.PUSH_FLIGHTRECID));
        // The badge string 2 is stored as the unread special announcement count.
        assertEquals(2, CoreData.UNREAD_SPECIAL_ANNO_COUNT);
    }
}
