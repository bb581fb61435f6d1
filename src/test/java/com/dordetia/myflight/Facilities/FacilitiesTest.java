/*
 * Opens FacilitiesFragment on the main activity and waits for its CMS list of three facilities to
 * show. It lays the list out so rows exist, then taps the first row's container to open
 * FacilitiesListFragment. That fragment's expandable list has two groups behind a header row, and
 * after being hidden and shown through the fragment manager it must put its own title back on the
 * toolbar.
 */
package com.dordetia.myflight.Facilities;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.R;
import com.dordetia.myflight.ShopDine.ShopDineTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** Facilities and services: the CMS's list, and one facility's groups and title. */
@RunWith(RobolectricTestRunner.class)
public class FacilitiesTest extends ShopDineTestSupport {

    @Test
    public void listOpensAFacilityWithItsGroupsAndTitle() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.addFragment(new FacilitiesFragment());
        ListView list = waitForTop(main, FacilitiesFragment.class).getView().findViewById(R.id.listview);
        // Visibility is awaited as well as the count, since a filled adapter says nothing about
        // whether the list is shown.
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 3);
        // getChildAt only returns rows once the list has been laid out, which layout from
        // ShopDineTestSupport does.
        layout(list);
        assertEquals("Baggage services", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());

        list.getChildAt(0).findViewById(R.id.container).performClick();
        FacilitiesListFragment facility = waitForTop(main, FacilitiesListFragment.class);
        ExpandableListView groups = facility.getView().findViewById(R.id.expandable_listview);
        assertEquals(2, groups.getExpandableListAdapter().getGroupCount());
        layout(groups);
        // the header, with the facility's name, then its groups
        assertEquals("Baggage services", ((TextView) groups.getChildAt(0).findViewById(R.id.title)).getText().toString());
        // Child 1 is the first of the two groups counted above, since getGroupCount leaves the
        // header row out.
        assertEquals("Left baggage", ((TextView) groups.getChildAt(1).findViewById(R.id.title)).getText().toString());

        // hidden under its map and shown again, it takes back its own title
        main.getSupportFragmentManager().beginTransaction().hide(facility).commitNow();
        main.getSupportFragmentManager().beginTransaction().show(facility).commitNow();
        assertEquals("Baggage services", ((TextView) main.findViewById(R.id.tv_tb_main_activity_title)).getText().toString());
    }
}
