/*
 * Sends three messages the service has no place for: an unknown type, a baggage push whose
 * historyId is not a number, and one with no data at all. It then checks that none of them posted
 * a notification.
 */
package com.dordetia.myflight.Fcm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Pushes the app cannot place show nothing. */
@RunWith(RobolectricTestRunner.class)
public class PushRulesTest {

    @Test
    public void unknownTypesAndBadHistoryIdsShowNothing() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm").addData("type", "survey").addData("MSG", "?").build());
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm").addData("type", "baggage").addData("historyId", "x1").addData("MSG", "?").build());
        // A message with no data reaches the service without a type, and the test fails if that
        // throws.
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm").build());
        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).size());
    }
}
