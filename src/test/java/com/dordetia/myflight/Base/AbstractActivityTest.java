package com.dordetia.myflight.Base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.MainBus;
import com.dordetia.myflight.Utils.SharedPreferencesUtils;
import com.dordetia.myflight.Utils.object.InAppPushObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

/** What every screen inherits: ending an expired member session, and the in-app push bar. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AbstractActivityTest {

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

        // MainActivity listens on MainBus; the token check posts this when the server refuses.
        MainBus.getInstance().getBusObservable().subscribe(screen.mainFcmSubscribe);
        Bundle expired = new Bundle();
        expired.putString("key", "rxKey_token_expire");
        MainBus.getInstance().post(expired);

        assertEquals("", CoreData.ACCESS_TOKEN);
        assertEquals("", SharedPreferencesUtils.getAccessToken(screen));
        Dialog dialog = screen.dialog;
        assertTrue(dialog.isShowing());
        assertEquals(screen.getString(R.string.registration_login_time_out),
                ((TextView) dialog.findViewById(R.id.tv_msg)).getText().toString());
        dialog.findViewById(R.id.tv_ok).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertNotNull(next);
        assertEquals("com.dordetia.myflight.Member.WelcomeActivity", next.getComponent().getClassName());
        screen.mMainDisposable.dispose();
    }

    @Test
    public void pushBarShowsOnAnyScreenAndTapOpensItsIntent() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        screen.initNotificationBar();
        Intent push = new Intent().setClassName(screen, "com.dordetia.myflight.Base.MainActivity").putExtra("PUSH_FLIGHTID", "CX101");

        screen.showOtherNotificationBar(new InAppPushObject(push, "Gate changed to 23", 0, "CX101"));

        assertEquals(View.VISIBLE, screen.rl_notification.getVisibility());
        assertEquals("Gate changed to 23", screen.tv_not_content.getText().toString());
        long t = SystemClock.uptimeMillis();
        screen.rl_notification.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        screen.rl_notification.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(View.GONE, screen.rl_notification.getVisibility());
        assertTrue(screen.pushObjectList.isEmpty());
        assertEquals("CX101", shadowOf(screen).getNextStartedActivity().getStringExtra("PUSH_FLIGHTID"));
    }
}
