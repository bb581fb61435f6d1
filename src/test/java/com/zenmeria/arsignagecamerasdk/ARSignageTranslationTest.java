/*
 * Tests the translation fragment without a camera. A JPEG is handed to the fragment's
 * CameraFrameListener as if it had just been taken, and the main looper runs until the fragment
 * sets resultMessage or 15 seconds pass. A stored photo of a departures sign should reach the
 * result state with a result child fragment. A plain grey image should give the no-signage
 * message, a dialog and no child fragment. A third test turns a small bitmap by 90 degrees.
 */
package com.zenmeria.arsignagecamerasdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.time.Duration;

/** A photo of a sign goes to the signage server, and its translation is shown. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ARSignageTranslationTest {
    /** The fragment's capture state once a result is shown. */
    static final int RESULT = 4;

    static ARSignageTranslationFragment takePicture(byte[] jpeg) throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ARSignageTranslationFragment camera = new ARSignageTranslationFragment();
        camera.setLangID(2);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, camera).commitNow();
        // The listener gets the bytes directly, as the camera's callback would pass them.
        new CameraFrameListener(camera).onPictureTaken(jpeg);
        long end = System.currentTimeMillis() + 15000;
        // Unlike waitFor, running out of time here does not fail the test; the caller's assertions
        // then fail on the unchanged state.
        while (camera.resultMessage.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // The two extra seconds let work posted after the message was set run before the fragment
        // is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return camera;
    }

    @Test
    public void departuresSignIsTranslated() throws Exception {
        byte[] jpeg;
        try (InputStream in = getClass().getResourceAsStream("/signage/departures.jpg")) {
            jpeg = in.readAllBytes();
        }
        ARSignageTranslationFragment camera = takePicture(jpeg);
        assertEquals(RESULT, camera.captureState);
        assertTrue(camera.getChildFragmentManager().getFragments().get(0) instanceof ARSignageResultFragment);
    }

    @Test
    public void aPhotoBelowTheMaximumSizeIsStillTurnedUpright() {
        Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        // A 640x480 photo turned 90 degrees comes back 480x640. The second argument is null here.
        Bitmap upright = new CameraFrameListener(new ARSignageTranslationFragment()).rotateBitmap(photo, null, 90);
        assertEquals(480, upright.getWidth());
        assertEquals(640, upright.getHeight());
    }

    @Test
    public void aPhotoOfNoKnownSignShowsNoResult() throws Exception {
        Bitmap wall = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        // A plain grey image holds nothing that could be read as a sign.
        wall.eraseColor(0xFF808080);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        wall.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        ARSignageTranslationFragment camera = takePicture(jpeg.toByteArray());
        assertTrue(camera.resultMessage, camera.resultMessage.startsWith("No signage found"));
        assertTrue(camera.dialogShown);
        assertTrue(camera.getChildFragmentManager().getFragments().isEmpty());
    }
}
