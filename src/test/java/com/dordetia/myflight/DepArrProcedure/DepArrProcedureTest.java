/*
 * Adds DepArrMainFragment to the main activity and waits, through the ShopDineTestSupport helpers,
 * for the CMS list of three procedures. It then taps the second row and checks that the detail
 * fragment and the activity's toolbar both carry that procedure's title.
 */
package com.dordetia.myflight.DepArrProcedure;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.R;
import com.dordetia.myflight.ShopDine.ShopDineTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/** Departure and arrival procedures: the CMS's passenger guide, and one guide read. */
@RunWith(RobolectricTestRunner.class)
public class DepArrProcedureTest extends ShopDineTestSupport {

    @Test
    public void listOpensAProcedure() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.addFragment(new DepArrMainFragment());
        RecyclerView list = waitForTop(main, DepArrMainFragment.class).getView().findViewById(R.id.lv_deparr_list);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals(Arrays.asList("Departure procedures", "Arrival procedures", "Transfer procedures"), rows(list, R.id.tv_item_deparr_txt));

        // Row index 1 is "Arrival procedures", the title both checks below expect.
        tap(list, 1);
        DepArrDetailFragment detail = waitForTop(main, DepArrDetailFragment.class);
        assertEquals("Arrival procedures", ((TextView) detail.getView().findViewById(R.id.tv_deparrdet_title)).getText().toString());
        // The toolbar belongs to MainActivity, so this passes only if opening the detail also set
        // the activity's title.
        assertEquals("Arrival procedures", ((TextView) main.findViewById(R.id.tv_tb_main_activity_title)).getText().toString());
    }
}
