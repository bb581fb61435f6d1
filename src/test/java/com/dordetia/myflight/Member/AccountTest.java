/*
 * Covers password reset and password change against the stub server through the Stub helpers. Each
 * test registers a new member, fills fields and taps through Stub.tap, and waits with Stub.await.
 * Success is proved by logging in with the new password. setUp calls Stub.useClock and tearDown
 * resets RxJavaPlugins, so whatever useClock installs in RxJava does not leak into later tests.
 */
package com.dordetia.myflight.Member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CoreData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.reactivex.plugins.RxJavaPlugins;

/** A member's password: reset by the mailed link when forgotten, changed with the current one. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void setUp() {
        Stub.useClock();
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    @Test
    public void forgottenPasswordIsResetByTheMailedLink() throws Exception {
        String email = Stub.newMember("Before2day");
        ForgetPwdActivity screen = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
        ((TextView) screen.findViewById(R.id.edt_email)).setText(email.toUpperCase());
        // The e-mail is entered in upper case, so the test also proves the lookup matches
        // addresses regardless of case.
        Stub.tap(screen.findViewById(R.id.btn_continue));
        Stub.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent sent = shadowOf(screen).getNextStartedActivity();
        assertEquals(VerificationByEmailActivity.class.getName(), sent.getComponent().getClassName());
        // The shared flag must name the forgotten-password flow for the verification screen that
        // is started.
        assertEquals("forgetpassword", CoreData.verificationByEmailType);

        String link = Stub.outbox(email).get("link").getAsString();
        // Only the link's query is kept and reused as the form body: for a link ending "?a=1&b=2",
        // the post is "a=1&b=2&password=After2day".
        String query = link.substring(link.indexOf('?') + 1);
        Stub.call("POST", "member/HkiaScheduled/resetPassword", query + "&password=After2day", "application/x-www-form-urlencoded", null);
        assertTrue(Stub.login(email, "After2day").length() > 0);
    }

    @Test
    public void changePasswordRefusesAWrongCurrentOne() throws Exception {
        String email = Stub.newMember("Current2day");
        // A stored token makes the change-password screen act for this member.
        CoreData.ACCESS_TOKEN = Stub.login(email, "Current2day");
        ChangePwdActivity screen = Robolectric.buildActivity(ChangePwdActivity.class).setup().get();
        TextView current = screen.findViewById(R.id.edt_past_password);
        ((TextView) screen.findViewById(R.id.edt_new_password)).setText("Changed2day");
        ((TextView) screen.findViewById(R.id.edt_confirm_new_password)).setText("Changed2day");

        current.setText("Wrong2day!");
        Stub.tap(screen.findViewById(R.id.btn_confirm));
        // The dialog is created lazily, so it is checked for null before its text is read.
        Stub.await(() -> screen.dialog != null && screen.dialog.isShowing() && Stub.dialogText(screen).contains("incorrect"));

        // The same confirm button is tapped again; this time the dialog must show the success
        // string, and only then does the new password log in.
        current.setText("Current2day");
        Stub.tap(screen.findViewById(R.id.btn_confirm));
        Stub.await(() -> Stub.dialogText(screen).equals(screen.getString(R.string.registration_change_pwd_success)));
        assertTrue(Stub.login(email, "Changed2day").length() > 0);
    }
}
