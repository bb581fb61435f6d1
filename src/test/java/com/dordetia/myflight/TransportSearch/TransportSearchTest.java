/*
 * Exercises the route search from the airport. A destination typed into the lower field brings up,
 * in a dialog, the places the server returns. Picking one fills a results list that sorts by fare
 * and filters overnight and less-walk routes. A route opens its stations, and the station screen
 * opens the terms page. search drives that path up to a visible list, and route builds an adapter
 * row for reading. Two tests point Environment.cmsApi at a down path, restoring it in finally, and
 * check that no loading or message dialog is left behind.
 */
package com.dordetia.myflight.TransportSearch;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Home.HomeTestSupport;
import com.dordetia.myflight.Transport.TransportTestSupport;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.dordetia.myflight.Home.HomeTestSupport.settle;
import static com.dordetia.myflight.ShopDine.ShopDineTestSupport.waitFor;

/** Routes from the airport: a destination typed and picked, the routes with fares and times, a route's stops, the terms. */
@RunWith(RobolectricTestRunner.class)
public class TransportSearchTest extends TransportTestSupport {

    /** Types the destination, searches, and picks the first place the server finds. */
    static TransportResultListLayout search(MainActivity main, String destination) {
        // The swap icon starts the search; the places found appear in the latest dialog.
        View root = open(main, new TransportSearchFragment()).getView();
        ((EditText) root.findViewById(R.id.tv_etran_lower_edittext)).setText(destination);
        click(root.findViewById(R.id.iv_etran_swap));
        waitFor(() -> places() != null);
        ListView places = places();
        // performItemClick needs a row view, so the adapter builds the view for position 0, and
        // picking it runs the route search.
        places.performItemClick(places.getAdapter().getView(0, null, places), 0, 0);
        TransportResultListLayout results = root.findViewById(R.id.rl_fragment_transport_search_resultlist);
        // Waits until the results layout is visible and has rows; it stays GONE without a search,
        // as the empty-destination test checks.
        waitFor(() -> results.getVisibility() == View.VISIBLE && results.trafficSearchAdapter.getCount() > 0);
        return results;
    }

    /**
     * Null until a dialog is showing, so waitFor can poll for the place list.
     */
    static ListView places() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? (ListView) dialog.findViewById(R.id.lv_etran_location) : null;
    }

    static View route(TransportResultListLayout results, int position) {
        // Builds the row straight from the adapter, with the result list as parent, so no layout
        // pass is needed.
        return results.trafficSearchAdapter.getView(position, null, results.transfer_result);
    }

    @Test
    public void aDestinationGivesRoutesWithFaresAndTimesAndARouteItsStops() {
        MainActivity main = main();
        TransportResultListLayout results = search(main, "Central");
        View fastest = route(results, 0);
        assertEquals("Airport Express", text(fastest, R.id.tv_item_etran_1_route_route));
        assertEquals("115.0", text(fastest, R.id.tv_item_etran_route_fare_text));
        assertEquals("28", text(fastest, R.id.tv_item_etran_route_time_text));

        results.transfer_result.performItemClick(fastest, 0, 0);
        TransportRouteDetailFragment detail = shown(main, TransportRouteDetailFragment.class);
        ExpandableListView stations = detail.getView().findViewById(R.id.lv_etran_details_station);
        // Group 0 is the route's first leg, from Airport to Hong Kong.
        View leg = stations.getExpandableListAdapter().getGroupView(0, false, null, stations);
        assertEquals("Airport", text(leg, R.id.tv_item_etran_station_from_tv));
        assertEquals("Hong Kong", text(leg, R.id.tv_item_etran_station_to_tv));
        assertEquals(4 + 1, stations.getExpandableListAdapter().getChildrenCount(0));

        click(detail.getView().findViewById(R.id.tv_etran_details_td));
        TNCFragment terms = shown(main, TNCFragment.class);
        WebView page = terms.getView().findViewById(R.id.wv_tnc);
        // The terms reach the WebView through loadDataWithBaseURL once fetched, so the test waits
        // for a recorded call.
        waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Terms of use"));
    }

    @Test
    public void anEmptyDestinationIsRefused() {
        MainActivity main = main();
        TransportSearchFragment search = open(main, new TransportSearchFragment());
        click(search.getView().findViewById(R.id.iv_etran_swap));
        waitFor(() -> main.getString(R.string.transport_empty_location).equals(dialogMessage()));
        assertEquals(View.GONE, search.getView().findViewById(R.id.rl_fragment_transport_search_resultlist).getVisibility());
    }

    @Test
    public void aPlaceNotFoundIsSaidSo() {
        MainActivity main = main();
        View root = open(main, new TransportSearchFragment()).getView();
        ((EditText) root.findViewById(R.id.tv_etran_lower_edittext)).setText("Atlantis");
        click(root.findViewById(R.id.iv_etran_swap));
        // A name the server matches to no place gives the no-location message instead of a place
        // list.
        waitFor(() -> main.getString(R.string.transport_msg_no_location).equals(dialogMessage()));
    }

    @Test
    public void aTransportPageTheServerCannotGiveLeavesNoLoadingDialogUp() throws Exception {
        MainActivity main = main();
        String server = Environment.cmsApi;
        // The myflight.server system property gives the test server's address, and its down path
        // makes the request fail.
        Environment.cmsApi = System.getProperty("myflight.server") + "down/";
        try {
            main.getContent(CoreData.MYFLIGHT_LOCAL_SPORT_AEL);
            HomeTestSupport.settle();
        } finally {
            Environment.cmsApi = server;
        }
        // Checks every dialog shown so far: one holding tv_loading_text is the loading dialog, and
        // none may still be showing.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse("the loading dialog stays up", shown.isShowing() && shown.findViewById(R.id.tv_loading_text) != null);
        }
    }

    @Test
    public void theResultsSortByFareShowTheOvernightRoutesAndWalkLess() {
        TransportResultListLayout results = search(main(), "Central");
        // Sorting by fare puts the cheapest route, S1 at 30.5, first.
        click(results.rl_fare);
        assertEquals("S1", text(route(results, 0), R.id.tv_item_etran_1_route_route));
        assertEquals("30.5", text(route(results, 0), R.id.tv_item_etran_route_fare_text));

        click(results.rl_overnight);
        assertEquals(1, results.trafficSearchAdapter.getCount());
        assertEquals("N11", text(route(results, 0), R.id.tv_item_etran_1_route_route));

        // Goes back to regular routes, asks for less walking, and answers the confirmation with
        // its negative button; the no-result view must then show.
        click(results.rl_regular);
        click(results.less_walk);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> results.no_result.getVisibility() == View.VISIBLE);
    }

    @Test
    public void theTermsLeftBeforeTheServerFailsShowNoDialog() throws Exception {
        MainActivity main = main();
        // Clearing the cached disclaimer makes the terms page fetch it while the server is down.
        CoreData.disclaimerObject = null;
        String server = Environment.cmsApi;
        Environment.cmsApi = System.getProperty("myflight.server") + "down/";
        try {
            main.addFragment(new TNCFragment());
            main.getSupportFragmentManager().executePendingTransactions();
            // Leaving the page before the failed request settles must not leave a message dialog
            // up.
            main.onBackPressed();
            settle();
        } finally {
            Environment.cmsApi = server;
        }
        assertNull(dialogMessage());
    }
}
