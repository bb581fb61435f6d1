/*
 * Walks the join flows from WelcomeActivity through the registration form to verification, against
 * the test server. openForm and fill are shared with MemberRulesTest. openForm waits for the
 * welcome screen to start the form and builds the form from that intent; fill enters a valid set
 * of fields. E-mail registration is checked through the mailed link and a later login. Mobile
 * registration is checked with a wrong and then a right SMS code, and Facebook sign-in with an
 * empty Facebook result.
 */
package com.dordetia.myflight.Member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CoreData;
import com.facebook.FacebookActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import io.reactivex.plugins.RxJavaPlugins;

/** Joining: the welcome screen opens the form; e-mail members verify by a mailed link, mobile members by SMS code. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    @Before
    public void setUp() {
        Stub.useClock();
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    /** The welcome screen's "Join now" fetches the form's lists and opens the registration form. */
    static RegistrationActivity openForm() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Stub.tap(welcome.findViewById(R.id.btn_join_in));
        // The form is started only after the list fetch returns, so the looper runs until an
        // activity has been started.
        Stub.await(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        Intent form = shadowOf(welcome).getNextStartedActivity();
        assertEquals(RegistrationActivity.class.getName(), form.getComponent().getClassName());
        // Building from the started intent hands the form whatever extras the welcome screen put
        // into it.
        return Robolectric.buildActivity(RegistrationActivity.class, form).setup().get();
    }

    /**
     * Fills every field with valid values and ticks the first consent box. An empty e-mail with a
     * phone number leads to mobile registration, which registerByMobileWithTheSmsCodeLogsIn relies
     * on.
     */
    static void fill(RegistrationActivity form, String email, String phone) {
        ((TextView) form.findViewById(R.id.edt_email)).setText(email);
        ((TextView) form.findViewById(R.id.edt_phone_number)).setText(phone);
        ((TextView) form.findViewById(R.id.edt_last_name)).setText("Wong");
        ((TextView) form.findViewById(R.id.edt_first_name)).setText("Ka Yan");
        ((TextView) form.findViewById(R.id.edt_password)).setText("Joinme2day");
        ((TextView) form.findViewById(R.id.edt_confirm_password)).setText("Joinme2day");
        ((CheckBox) form.findViewById(R.id.cbx_rule_one)).setChecked(true);
    }

    @Test
    public void registerByEmailThenVerifyByTheMailedLink() throws Exception {
        RegistrationActivity form = openForm();
        // The terms of membership open from the consent line, on their own page.
        TextView rules = form.findViewById(R.id.tv_rule_one);
        // The consent text carries clickable spans. The first span opens the terms, and the
        // started intent is then run in PolicyWebView to read the URL it loads.
        ClickableSpan[] links = ((Spanned) rules.getText()).getSpans(0, rules.getText().length(), ClickableSpan.class);
        links[0].onClick(rules);
        Intent terms = shadowOf(form).getNextStartedActivity();
        PolicyWebView page = Robolectric.buildActivity(PolicyWebView.class, terms).setup().get();
        String url = shadowOf((WebView) page.findViewById(R.id.wv_policy)).getLastLoadedUrl();
        assertTrue(url.endsWith("flight/hkiasvr/membership/tnc_en.html"));

        fill(form, "ka.yan@example.com", "61234567");
        // With an e-mail given, confirming starts e-mail verification and records register as its
        // type in CoreData.
        Stub.tap(form.findViewById(R.id.btn_confirm_regist));
        Stub.await(() -> shadowOf(form).peekNextStartedActivity() != null);
        assertEquals(VerificationByEmailActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        assertEquals("register", CoreData.verificationByEmailType);

        JsonObject mail = Stub.outbox("ka.yan@example.com");
        String link = mail.get("link").getAsString();
        // The mailed link is absolute, so only the part from member/ on is replayed against the
        // configured server, which confirms the address.
        Stub.call("GET", link.substring(link.indexOf("member/")), null, null, null);
        // Logging in and reading profileDetail shows the account exists, is confirmed and kept the
        // form's first name.
        String token = Stub.login("ka.yan@example.com", "Joinme2day");
        JsonObject profile = new JsonParser().parse(Stub.call("GET", "member/HkiaScheduled/profileDetail", null, null, "token: " + token))
                .getAsJsonObject().getAsJsonObject("data");
        assertTrue(profile.get("isEmailComfirmed").getAsBoolean());
        assertEquals("Ka Yan", profile.get("firstName").getAsString());
    }

    @Test
    public void registerByMobileWithTheSmsCodeLogsIn() throws Exception {
        // On a phone with Google Play services the code screen also starts SMS auto-fill; no SMS comes here.
        PackageInfo playServices = new PackageInfo();
        // A fake Play services package whose version code is Integer.MAX_VALUE is newer than any
        // version a check could require.
        playServices.packageName = "com.google.android.gms";
        playServices.versionCode = Integer.MAX_VALUE;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playServices);
        RegistrationActivity form = openForm();
        fill(form, "", "62345678");
        Stub.tap(form.findViewById(R.id.btn_confirm_regist));
        Stub.await(() -> shadowOf(form).peekNextStartedActivity() != null);
        Intent verify = shadowOf(form).getNextStartedActivity();
        assertEquals(VerificationByMobileActivity.class.getName(), verify.getComponent().getClassName());

        VerificationByMobileActivity sms = Robolectric.buildActivity(VerificationByMobileActivity.class, verify).setup().get();
        ((TextView) sms.findViewById(R.id.edt_verification_code)).setText("000000");
        Stub.tap(sms.findViewById(R.id.btn_submit));
        Stub.await(() -> sms.dialog != null && sms.dialog.isShowing());
        assertEquals("The verification code is incorrect.", Stub.dialogText(sms));

        ((TextView) sms.findViewById(R.id.edt_verification_code)).setText(Stub.outbox("85262345678").get("code").getAsString());
        Stub.tap(sms.findViewById(R.id.btn_submit));
        // A right code logs the new member in, and MainActivity is started before the screen
        // finishes.
        Stub.await(sms::isFinishing);
        assertFalse(CoreData.ACCESS_TOKEN.isEmpty());
        Intent main = shadowOf(sms).getNextStartedActivity();
        assertNotNull(main);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }

    @Test
    public void facebookSignInReachesFacebookAndReportsNoAccount() {
        Robolectric.buildActivity(MainActivity.class).setup();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Stub.tap(welcome.findViewById(R.id.tv_log_in_with_facebook));
        // The Facebook button starts FacebookActivity for a result rather than signing in by
        // itself.
        ShadowActivity.IntentForResult facebook = shadowOf(welcome).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), facebook.intent.getComponent().getClassName());
        // The sign-in stand-in: Facebook answers without an account.
        shadowOf(welcome).receiveResult(facebook.intent, Activity.RESULT_OK, null);
        // An OK result with no data carries no Facebook account, so the welcome screen shows the
        // failure message and no token is stored.
        assertEquals(welcome.getString(R.string.registration_facebook_login_failue), Stub.dialogText(welcome));
        assertEquals("", CoreData.ACCESS_TOKEN);
    }
}
