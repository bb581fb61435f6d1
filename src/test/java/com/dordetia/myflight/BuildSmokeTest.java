package com.dordetia.myflight;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Temporary: the app's manifest and aapt-made resources load under Robolectric. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BuildSmokeTest {
    @Test
    public void appResourcesLoad() {
        assertEquals("My Flight", RuntimeEnvironment.getApplication().getString(R.string.app_name));
    }
}
