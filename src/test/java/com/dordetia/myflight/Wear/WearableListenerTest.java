/*
 * Checks the phone side of a watch message. A message on "/to_flight_detail" makes
 * WearableListener start MainActivity with extras giving the source, the record id and whether the
 * flight is an arrival. The public static helper message builds a MessageEvent from a path and a
 * text payload for any test to use.
 */
package com.dordetia.myflight.Wear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.Utils.CoreData;
import com.google.android.gms.wearable.MessageEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The phone side of the watch app: the watch's messages open the phone's screens. */
@RunWith(RobolectricTestRunner.class)
public class WearableListenerTest {

    public static MessageEvent message(final String path, final String data) {
        return new MessageEvent() {
            @Override
            public String getPath() {
                return path;
            }

            @Override
            public byte[] getData() {
                // A null payload stays null; otherwise it is the string's bytes in the platform's
                // default charset.
                return data == null ? null : data.getBytes();
            }
        };
    }

    @Test
    public void watchRequestToShowAFlightOpensItsDetailOnThePhone() {
        Application app = RuntimeEnvironment.getApplication();
        // The payload "R1:Arrive" carries the record id before the colon and the direction after
        // it. The assertions below expect "R1" as WEAR_RECORDID and true for WEAR_IS_ARRIVAL.
        Robolectric.setupService(WearableListener.class).onMessageReceived(message("/to_flight_detail", "R1:Arrive"));
        // The service starts the activity outside any activity, so the started intent is read from
        // the application's shadow.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(CoreData.INTENT_WEAR_FLIGHT_DETAIL, opened.getStringExtra(CoreData.INTENT_FROM));
        assertEquals("R1", opened.getStringExtra(CoreData.WEAR_RECORDID));
        assertTrue(opened.getBooleanExtra(CoreData.WEAR_IS_ARRIVAL, false));
    }
}
