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

/** Facilities and services: the CMS's list, and one facility's groups. */
@RunWith(RobolectricTestRunner.class)
public class FacilitiesTest extends ShopDineTestSupport {

    @Test
    public void listOpensAFacilityWithItsGroups() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.addFragment(new FacilitiesFragment());
        ListView list = waitForTop(main, FacilitiesFragment.class).getView().findViewById(R.id.listview);
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 3);
        layout(list);
        assertEquals("Baggage services", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());

        list.getChildAt(0).findViewById(R.id.container).performClick();
        ExpandableListView groups = waitForTop(main, FacilitiesListFragment.class).getView().findViewById(R.id.expandable_listview);
        assertEquals(2, groups.getExpandableListAdapter().getGroupCount());
        layout(groups);
        // the header, with the facility's name, then its groups
        assertEquals("Baggage services", ((TextView) groups.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals("Left baggage", ((TextView) groups.getChildAt(1).findViewById(R.id.title)).getText().toString());
    }
}
