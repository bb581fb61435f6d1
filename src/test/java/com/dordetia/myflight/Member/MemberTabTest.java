/*
 * Drives the member tab of MainActivity against the test server with a real login token. The first
 * test waits for the profile to fill the card. It checks the name, the Magento id in CoreData and
 * the QR bitmap, then logs out through the confirm dialog. The second test subscribes baggage tags
 * for the device and points Environment.member at an unreachable address so the resume refresh
 * fails. It then checks the error dialog while the shown profile and the server's tag list stay as
 * they were.
 */
package com.dordetia.myflight.Member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.Home.HomeTestSupport;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.Environment;
import com.dordetia.myflight.Utils.Networking.ApiClient;
import com.dordetia.myflight.Utils.SharedPreferencesUtils;

import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.URLEncoder;
import java.util.UUID;

import io.reactivex.plugins.RxJavaPlugins;

/** The member tab of a logged-in member: the profile card with the member QR code, its refresh on resume, then logging out. */
@RunWith(RobolectricTestRunner.class)
public class MemberTabTest {

    @Before
    public void setUp() {
        Stub.useClock();
    }

    @After
    public void tearDown() {
        // Clears the computation scheduler handler that Stub.useClock set, so the test clock does
        // not carry over into other tests.
        RxJavaPlugins.reset();
    }

    @Test
    public void memberTabShowsTheCardAndQrCodeThenLogsOut() throws Exception {
        // The token is set before the activity and fragment exist, so they start with a logged-in
        // session.
        CoreData.ACCESS_TOKEN = Stub.login("demo@example.com", "Passw0rd!");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MemberFragment member = new MemberFragment();
        main.addFragment(member);
        Stub.await(() -> member.getView() != null);
        View root = member.getView();
        TextView name = root.findViewById(R.id.tv_name);

        // The profile arrives asynchronously, so the test waits for part of the name before
        // reading it. The exact check then also covers the title.
        Stub.await(() -> name.getText().toString().contains("Tai Man"));
        assertEquals("Mr Tai Man Chan", name.getText().toString());
        assertEquals("100001", CoreData.ACCESS_MagentoId);
        assertEquals(View.VISIBLE, root.findViewById(R.id.rv_card_background).getVisibility());
        ImageView qr = root.findViewById(R.id.iv_qrcode);
        assertTrue(qr.getDrawable() instanceof BitmapDrawable);
        assertNotNull(((BitmapDrawable) qr.getDrawable()).getBitmap());

        // Logout goes through MainActivity's confirm dialog. After OK the test polls until the
        // token is empty and expects the Magento id to be cleared with it.
        Stub.tap(root.findViewById(R.id.tv_logout));
        main.dialog.findViewById(R.id.tv_ok).performClick();
        Stub.await(() -> CoreData.ACCESS_TOKEN.isEmpty());
        assertEquals("", CoreData.ACCESS_MagentoId);
    }

    @Test
    public void aRefreshOnResumeThatCannotReachTheServerClearsNothing() throws Exception {
        // A fresh device id keeps this test's baggage subscription apart from other tags on the
        // server.
        String device = UUID.randomUUID().toString();
        SharedPreferencesUtils.setRandomUUID(RuntimeEnvironment.getApplication(), device);
        String form = "application/x-www-form-urlencoded";
        // tag_info is a URL-encoded JSON array. The same form body is sent for the code request
        // and, with verification_code appended, for the subscription.
        String tags = "new_device_id=" + device + "&email=family%40example.com&tag_info="
                + URLEncoder.encode("[{\"tag_code\":\"30004001\",\"tag_name\":\"Pram\"}]", "UTF-8");
        Stub.call("POST", "cms/api/baggage/sendVerificationCode", tags, form, null);
        // The stub server's own endpoint returns the code it generated for this e-mail.
        String code = new JsonParser().parse(Stub.call("GET", "stub/baggage/code?email=family@example.com", null, null, null))
                .getAsJsonObject().get("code").getAsString();
        Stub.call("POST", "cms/api/baggage/verificationAndSubscription", tags + "&verification_code=" + code, form, null);
        CoreData.ACCESS_TOKEN = Stub.login("demo@example.com", "Passw0rd!");
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        MemberFragment member = new MemberFragment();
        app.get().addFragment(member);
        Stub.await(() -> member.getView() != null && ((TextView) member.getView().findViewById(R.id.tv_name)).getText().length() > 0);
        HomeTestSupport.settle();

        // A brief network error: the quiet refresh can't reach the server, which answers again right after.
        String server = Environment.member;
        // Port 1 on localhost is expected to have nothing listening, so the refresh cannot reach
        // the member server.
        Environment.member = "http://localhost:1/member/";
        try {
            // Restarting the activity triggers the resume refresh. Polling OkHttp's dispatcher
            // until no call runs keeps the bad address in place until that call has ended.
            app.pause().stop().start().resume();
            okhttp3.Dispatcher calls = ((okhttp3.OkHttpClient) ApiClient.getClient().callFactory()).dispatcher();
            while (calls.runningCallsCount() > 0) {
                Thread.sleep(10);
            }
        } finally {
            // Restored in finally so that a failure above still leaves the real member address for
            // later tests.
            Environment.member = server;
        }
        Stub.await(() -> app.get().dialog != null && app.get().dialog.isShowing());
        assertEquals(app.get().getString(R.string.smart_parking_conection_fail_tip), Stub.dialogText(app.get()));
        HomeTestSupport.settle();
        assertEquals("Mr Tai Man Chan", ((TextView) member.getView().findViewById(R.id.tv_name)).getText().toString());
        // The tag subscribed above must still be listed for the device after the failed refresh;
        // the reply doubles as the failure message.
        String left = Stub.call("POST", "cms/api/baggage/getTagList", "lang=en&new_device_id=" + device, form, null);
        assertTrue(left, left.contains("30004001"));
    }
}
