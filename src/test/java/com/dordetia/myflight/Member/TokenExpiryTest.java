/*
 * Runs TokenExpireSerivece against a logged-in MainActivity after the stub server is told to give
 * tokens a zero lifetime. It then checks the expiry dialog, the cleared token and the move to
 * WelcomeActivity.
 */
package com.dordetia.myflight.Member;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CoreData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The token check every minute ends an expired session with the login-expired message. */
@RunWith(RobolectricTestRunner.class)
public class TokenExpiryTest {

    @Test
    public void expiredTokenEndsTheSessionAtTheNextCheck() throws Exception {
        CoreData.ACCESS_TOKEN = Stub.login("demo@example.com", "Passw0rd!");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Robolectric.buildService(TokenExpireSerivece.class).create();
        try {
            Stub.settings("{\"token_ttl_seconds\": 0}");
            // Idling the main looper for 61 seconds passes one full minute, so the periodic check
            // runs with the now-expired token.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
            Stub.await(() -> main.dialog != null && main.dialog.isShowing());
        } finally {
            // 86400 seconds is one day. Restoring it in finally keeps later tests' tokens valid
            // even if the wait times out.
            Stub.settings("{\"token_ttl_seconds\": 86400}");
        }
        assertEquals(main.getString(R.string.registration_login_time_out), Stub.dialogText(main));
        assertEquals("", CoreData.ACCESS_TOKEN);
        main.dialog.findViewById(R.id.tv_ok).performClick();
        assertEquals(WelcomeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
