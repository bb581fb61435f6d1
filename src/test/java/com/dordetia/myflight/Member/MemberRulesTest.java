/*
 * Checks member rules without touching the server: the strings PatternUtil.isPassword accepts and
 * refuses, and the registration form's dialogs as its e-mail, password and confirmation are
 * corrected one at a time. The form test opens the form through RegistrationTest.openForm and taps
 * through Stub, so Stub.useClock must run first.
 */
package com.dordetia.myflight.Member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.PatternUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.reactivex.plugins.RxJavaPlugins;

/** The rules the member jobs rest on: the password rule, the form's checks, and SMS codes that expire. */
@RunWith(RobolectricTestRunner.class)
public class MemberRulesTest {

    @Before
    public void setUp() {
        Stub.useClock();
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    @Test
    public void passwordNeedsEightToThirtySixCharactersOfThreeKinds() {
        // Eight characters with upper, lower and digit pass, as do lower, digit and symbol. Seven
        // characters fail, as do only two kinds, 37 characters in all, or a non-ASCII letter.
        assertTrue(PatternUtil.isPassword("Abcdefg1"));
        assertTrue(PatternUtil.isPassword("abcdef1!"));
        assertFalse(PatternUtil.isPassword("Abcdef1"));
        assertFalse(PatternUtil.isPassword("abcdefgh!"));
        assertFalse(PatternUtil.isPassword("Abcdefg1" + "x".repeat(29)));
        assertFalse(PatternUtil.isPassword("Abcdefg1é"));
    }

    @Test
    public void registrationFormRefusesABadEmailPasswordOrConfirmation() {
        RegistrationActivity form = RegistrationTest.openForm();
        RegistrationTest.fill(form, "not-an-address", "61234568");
        Stub.tap(form.findViewById(R.id.btn_confirm_regist));
        assertEquals(form.getString(R.string.registration_email_no_correct), Stub.dialogText(form));

        ((TextView) form.findViewById(R.id.edt_email)).setText("");
        ((TextView) form.findViewById(R.id.edt_password)).setText("password");
        // Clearing the e-mail while the phone is still filled gets past the e-mail check. An
        // all-lowercase password is then the first rule broken.
        Stub.tap(form.findViewById(R.id.btn_confirm_regist));
        assertEquals(form.getString(R.string.registration_pwd_format_nocorrect), Stub.dialogText(form));

        ((TextView) form.findViewById(R.id.edt_password)).setText("Joinme3day");
        // The password now meets the rule, but the confirmation still holds fill's Joinme2day, so
        // only the match check is left to fail.
        Stub.tap(form.findViewById(R.id.btn_confirm_regist));
        assertEquals(form.getString(R.string.registeration_pwd_no_same), Stub.dialogText(form));
    }
}
