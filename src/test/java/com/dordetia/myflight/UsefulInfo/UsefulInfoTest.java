/*
 * Checks the useful-information list against the CMS data: four entries in order, and a tap
 * opening the departure and arrival detail page with that entry's title. A second test points
 * Environment.cmsApi at an address the request cannot reach. It then checks that the network
 * message dialog shows and the loading dialog is gone. The test uses waitFor, waitForTop, rows and
 * tap from ShopDineTestSupport.
 */
package com.dordetia.myflight.UsefulInfo;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.DepArrProcedure.DepArrDetailFragment;
import com.dordetia.myflight.R;
import com.dordetia.myflight.ShopDine.ShopDineTestSupport;
import com.dordetia.myflight.Utils.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Useful information: the CMS's entries, and one read. */
@RunWith(RobolectricTestRunner.class)
public class UsefulInfoTest extends ShopDineTestSupport {

    @Test
    public void listOpensAnEntry() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.addFragment(new UsefulInfoMainFragment());
        RecyclerView list = waitForTop(main, UsefulInfoMainFragment.class).getView().findViewById(R.id.lv_deparr_list);
        // rows reads each row's text view in list order.
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        assertEquals(Arrays.asList("Cross-boundary coaches", "Ferries to the Pearl River Delta", "Limousines", "Skylimo"), rows(list, R.id.tv_item_deparr_txt));

        // Row 2 is Limousines, so the detail must carry that title.
        tap(list, 2);
        DepArrDetailFragment detail = waitForTop(main, DepArrDetailFragment.class);
        assertEquals("Limousines", ((TextView) detail.getView().findViewById(R.id.tv_deparrdet_title)).getText().toString());
    }

    @Test
    public void aFailedRequestClosesTheLoadingAndSaysSo() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String server = Environment.cmsApi;
        Environment.cmsApi = "http://localhost:1/cms/";
        try {
            main.addFragment(new UsefulInfoMainFragment());
            // Waits for the message dialog while the bad address is in place; the finally block
            // restores the address even if the wait fails.
            waitFor(() -> main.dialog != null && main.dialog.isShowing() && main.dialog.findViewById(R.id.tv_msg) != null);
        } finally {
            Environment.cmsApi = server;
        }
        assertEquals(main.getString(R.string.msg_network_config), ((TextView) main.dialog.findViewById(R.id.tv_msg)).getText().toString());
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing() && d.findViewById(R.id.tv_loading_text) != null));
    }
}
