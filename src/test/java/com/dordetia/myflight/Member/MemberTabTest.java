package com.dordetia.myflight.Member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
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

/** The member tab of a logged-in member: the profile card with the member QR code, then logging out. */
@RunWith(RobolectricTestRunner.class)
public class MemberTabTest {

    @Before
    public void setUp() {
        Stub.useClock();
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    @Test
    public void memberTabShowsTheCardAndQrCodeThenLogsOut() throws Exception {
        CoreData.ACCESS_TOKEN = Stub.login("demo@example.com", "Passw0rd!");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MemberFragment member = new MemberFragment();
        main.addFragment(member);
        Stub.await(() -> member.getView() != null);
        View root = member.getView();
        TextView name = root.findViewById(R.id.tv_name);

        Stub.await(() -> name.getText().toString().contains("Tai Man"));
        assertEquals("Mr Tai Man Chan", name.getText().toString());
        assertEquals("100001", CoreData.ACCESS_MagentoId);
        assertEquals(View.VISIBLE, root.findViewById(R.id.rv_card_background).getVisibility());
        ImageView qr = root.findViewById(R.id.iv_qrcode);
        assertTrue(qr.getDrawable() instanceof BitmapDrawable);
        assertNotNull(((BitmapDrawable) qr.getDrawable()).getBitmap());

        Stub.tap(root.findViewById(R.id.tv_logout));
        main.dialog.findViewById(R.id.tv_ok).performClick();
        Stub.await(() -> CoreData.ACCESS_TOKEN.isEmpty());
        assertEquals("", CoreData.ACCESS_MagentoId);
    }
}
