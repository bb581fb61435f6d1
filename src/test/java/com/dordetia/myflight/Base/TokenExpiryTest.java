package com.dordetia.myflight.Base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

/** An expired member token ends the session and sends the user to log in again. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TokenExpiryTest {

    public static class Screen extends _AbstractActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
        }
    }

    @Test
    public void expiredTokenClearsSessionAndOpensWelcome() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        CoreData.ACCESS_TOKEN = "token-1";
        SharedPreferencesUtils.setAccessToken(screen, "token-1");

        screen.handlerAccessTokenExpire(screen, "Please log in again", true);

        assertEquals("", CoreData.ACCESS_TOKEN);
        assertEquals("", SharedPreferencesUtils.getAccessToken(screen));
        Dialog dialog = screen.dialog;
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tv_ok).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertNotNull(next);
        assertEquals("com.dordetia.myflight.Member.WelcomeActivity", next.getComponent().getClassName());
    }
}
