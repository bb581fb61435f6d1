/*
 * Walks the art-and-culture screens as a logged-in member. The detail helper opens the list and
 * clicks the row titled Sky Gallery. The test toggles the save switch on the detail view and
 * checks both the local bookmark store and the server's favourite list. The related tile switches
 * exhibitions inside the same view, so the one switch must reflect each item's own saved state.
 */
package com.dordetia.myflight.ArtCulture;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.FlightSearch.FlightBookmarkDB;
import com.dordetia.myflight.Member.Stub;
import com.dordetia.myflight.R;
import com.dordetia.myflight.ShopDine.ShopDineTestSupport;
import com.dordetia.myflight.Utils.CoreData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Art and culture: the map SDK's CMS entries listed, one read in detail, and kept among the member's favourites. */
@RunWith(RobolectricTestRunner.class)
public class ArtCultureTest extends ShopDineTestSupport {

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Opens the list and the detail of its first exhibition. */
    static ArtCultureDetailFragment detail(MainActivity main) {
        main.addFragment(new ArtCultureFragment());
        ListView list = waitForTop(main, ArtCultureFragment.class).getView().findViewById(R.id.lv_fragment_art_culture);
        // the header row, then one row an exhibition
        waitFor(() -> list.getAdapter().getCount() > 1);
        // Laying out the list creates its child views, and the row search reads titles from them.
        layout(list);
        int row = 1;
        // The search starts at 1 to skip the header; if the title is not among the laid-out rows,
        // getChildAt returns null and text throws.
        while (!"Sky Gallery".equals(text(list.getChildAt(row), R.id.tv_item_art_cult_normal_title))) {
            row++;
        }
        list.performItemClick(list.getChildAt(row), row, 0);
        return waitForTop(main, ArtCultureDetailFragment.class);
    }

    @Test
    public void aMemberSubscribesToAnExhibitionAndUnsubscribes() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The token is set on CoreData for the app's requests and is also kept for the test's own
        // server calls.
        String token = CoreData.ACCESS_TOKEN = Stub.login("demo@example.com", "Passw0rd!");
        View detail = detail(main).getView();
        assertEquals("Sky Gallery", text(detail, R.id.tv_a_c_detail_title));
        assertEquals("Level 6, near Gate 1", text(detail, R.id.tv_art_cult_location));
        SwitchCompat save = detail.findViewById(R.id.sc_art_cult_save);
        assertFalse(save.isChecked());
        save.setChecked(true);
        // The local bookmark is awaited rather than checked at once, and only then is the server
        // list read directly.
        waitFor(() -> FlightBookmarkDB.isMyArtFaviority("AC1", main));
        assertTrue(http("POST", "member/HkiaScheduled/myFavorite/favoriteInfo", "", token).contains("\"favoriteId\":\"AC1\""));

        // an "Other exhibitions" tile shows that item here, with its own saved state
        detail.findViewById(R.id.ll_view_art_cult).performClick();
        assertEquals("Flight of Cranes", text(detail, R.id.tv_a_c_detail_title));
        assertFalse(save.isChecked());
        save.setChecked(true);
        waitFor(() -> FlightBookmarkDB.isMyArtFaviority("AC2", main));
        detail.findViewById(R.id.ll_view_art_cult).performClick();
        assertEquals("Sky Gallery", text(detail, R.id.tv_a_c_detail_title));
        // Returning to the first item restores its checked switch from its saved state.
        assertTrue(save.isChecked());

        save.setChecked(false);
        waitFor(() -> !FlightBookmarkDB.isMyArtFaviority("AC1", main));
        // This is a plain substring test, so any favourite whose text contains AC1 would also fail
        // it.
        assertFalse(http("POST", "member/HkiaScheduled/myFavorite/favoriteInfo", "", token).contains("AC1"));
    }
}
