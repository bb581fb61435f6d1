/*
 * Walks LoginActivitiy through four taps of the login button: empty fields, a missing password, a
 * wrong password and the right one. The first two refusals are checked at once, without waiting,
 * so they come from the screen itself. The third waits for the server's refusal and checks that no
 * token was stored. The last waits for the activity to finish, then checks the token, the member
 * id and the MainActivity intent carrying isLogin. As in AccountTest, setUp installs the Stub
 * clock and tearDown resets RxJavaPlugins.
 */
package com.dordetia.myflight.Member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CoreData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.reactivex.plugins.RxJavaPlugins;

/** Logging in with an e-mail address (or mobile number) and the password. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() {
        Stub.useClock();
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    @Test
    public void logInRefusesEmptyFieldsAndWrongPasswordThenOpensTheMemberTab() {
        LoginActivitiy screen = Robolectric.buildActivity(LoginActivitiy.class).setup().get();
        TextView email = screen.findViewById(R.id.edt_email);
        TextView password = screen.findViewById(R.id.edt_password);

        Stub.tap(screen.findViewById(R.id.btn_login));
        assertEquals(screen.getString(R.string.registration_enter_email_or_phone), Stub.dialogText(screen));
        email.setText("Demo@Example.com");
        Stub.tap(screen.findViewById(R.id.btn_login));
        assertEquals(screen.getString(R.string.registration_input_pwd), Stub.dialogText(screen));

        password.setText("wrong-Passw0rd");
        Stub.tap(screen.findViewById(R.id.btn_login));
        Stub.await(() -> Stub.dialogText(screen).contains("incorrect"));
        // After a refused login the token is still empty.
        assertEquals("", CoreData.ACCESS_TOKEN);

        password.setText("Passw0rd!");
        Stub.tap(screen.findViewById(R.id.btn_login));
        // Finishing the activity is the sign that the login reply was handled.
        Stub.await(screen::isFinishing);
        assertFalse(CoreData.ACCESS_TOKEN.isEmpty());
        // The id the stub server returns for this account.
        assertEquals("100001", CoreData.ACCESS_MagentoId);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(true, next.getBooleanExtra("isLogin", false));
    }
}
