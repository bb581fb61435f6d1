/*
 * Checks routing and nearby-POI filtering against the CMS data that startSdk loads before each
 * test, and checks the route summary screen. The route test plays back a fixed position, asks the
 * core engine for a path to POI 1002, and compares each step's map change and path type with
 * disability mode off and then on. The filter test runs the ten-minute duration search around POI
 * 1005 and passes the result through the area filter with each pair of flags. The summary test
 * builds the summary activity from intent extras alone.
 */
package com.fensara.mapsdk.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.fensara.mapsdk.MapTestSupport;
import com.fensara.mapsdk.cms.PMPPOIByDuration;
import com.fensara.mapsdk.cms.model.Pois;
import com.fensara.mapsdk.external.PMPMapSDK;
import com.fensara.mapsdk.location.LocationManager;
import com.zenmeria.pmpmap.PMPDataManager;
import com.zenmeria.pmpmap.core.CoreEngine;
import com.zenmeria.pmpmap.core.RouteStepIndicator;
import com.zenmeria.pmpmapsdk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RouteAndFilterTest extends MapTestSupport {

    @Before
    public void start() {
        // poi and the route search both read the data loaded here, so every test needs it.
        startSdk();
    }

    /**
     * Searches the loaded POIs one by one for the id; an id missing from the data fails the test
     * with the id as the message instead of returning null.
     */
    static Pois poi(int id) {
        for (Pois poi : PMPDataManager.getInstance(null).getResponseData().getPois()) {
            if (poi.getId() == id) {
                return poi;
            }
        }
        throw new AssertionError(id);
    }

    /**
     * Writes each step as map>nextMap:pathType, with a space between steps; a step from map 6 to
     * map 5 with path type 3 reads 6>5:3. trim drops the last space, so a route with no steps
     * gives an empty string.
     */
    static String steps() {
        StringBuilder out = new StringBuilder();
        for (RouteStepIndicator step : CoreEngine.getInstance().getRouteStepIndicators()) {
            out.append(step.getMapId()).append('>').append(step.getNextMapId()).append(':').append(step.getPathType()).append(' ');
        }
        return out.toString().trim();
    }

    /** From the check-in hall on L6 to the train on L5: down the escalator, or by lift in disability mode. */
    @Test
    public void routeChangesFloorByEscalatorOrByLiftInDisabilityMode() {
        // The played-back line sets where the route starts, and the steps below begin on map 6;
        // the idle lets the position arrive before the search.
        LocationManager.getInstance().startPlayback("200,600,0,6\n");
        idle(300);
        try {
            assertTrue(CoreEngine.getInstance().searchPathByPOI(1002));
            // Only the second step changes floor, from map 6 to 5, with path type 3 for the
            // escalator in the test's description; every other step stays on one map.
            assertEquals("6>6:0 6>5:3 5>5:0 5>5:0", steps());
            // Kept so the lift route's total time can be compared with it below.
            float walking = CoreEngine.getInstance().getNavigationTotalTime();

            // startSdk does not reset disability mode, so the finally block turns it off again for
            // the tests that follow.
            PMPMapSDK.setIsDisability(true);
            assertTrue(CoreEngine.getInstance().searchPathByPOI(1002));
            assertEquals("6>6:0 6>5:6 5>5:0 5>5:0", steps());
            // The lift route only has to take longer; no exact time is checked.
            assertTrue(CoreEngine.getInstance().getNavigationTotalTime() > walking);
        } finally {
            PMPMapSDK.setIsDisability(false);
            LocationManager.getInstance().stopPlayback();
        }
    }

    static List<Integer> filter(boolean restricted, boolean nonRestricted) {
        Pois gate = poi(1005);
        List<Integer> ids = new ArrayList<Integer>();
        // The duration search runs with 600, which the test's description gives as ten minutes.
        // The two flags choose restricted and non-restricted areas, and the ids keep the filter's
        // order.
        for (Pois poi : PoiFilterFragment.filter(PMPPOIByDuration.filterAroundPOIByDuration(gate, 600), gate, restricted, nonRestricted)) {
            ids.add((int) poi.getId());
        }
        return ids;
    }

    /** Around Gate 1, within ten minutes: by whole minutes then name, the gate left out, by area. */
    @Test
    public void searchAroundTheGateKeepsTheChosenAreasNearestFirst() {
        assertEquals(Arrays.asList(1019, 1011, 1012, 1013, 1006, 1018, 1020, 1021, 1022, 1024, 1003, 1043, 1004, 1037, 1038, 1023, 1017), filter(true, false));
        assertEquals(Arrays.asList(1010, 1001, 1028, 1029, 1030, 1031, 1032, 1033, 1034, 1035, 1036, 1007, 1002, 1039, 1040, 1016, 1025, 1026, 1027, 1009, 1041, 1008, 1042, 1015, 1014), filter(false, true));
        // With both flags set, the result is the restricted list followed by the non-restricted
        // list, each in its own order, not one merged ordering.
        assertEquals(Arrays.asList(1019, 1011, 1012, 1013, 1006, 1018, 1020, 1021, 1022, 1024, 1003, 1043, 1004, 1037, 1038, 1023, 1017,
                1010, 1001, 1028, 1029, 1030, 1031, 1032, 1033, 1034, 1035, 1036, 1007, 1002, 1039, 1040, 1016, 1025, 1026, 1027, 1009, 1041, 1008, 1042, 1015, 1014), filter(true, true));
    }

    /** The route summary shows where the route starts and ends, and start answers OK. */
    @Test
    public void routeSummaryShowsBothFloorsAndStarts() {
        // The summary screen gets its floors and totals only from these extras; no route is
        // searched first.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PMPNavToPoiActivity.class).putExtra("DES_NAME", "Gate 1")
                .putExtra("FROM_FLOOR", "L6").putExtra("TO_FLOOR", "L5").putExtra("TOTAL_DST", "120 m").putExtra("TOTAL_TIME", "2 min");
        PMPNavToPoiActivity summary = Robolectric.buildActivity(PMPNavToPoiActivity.class, intent).setup().get();
        assertEquals("L6", ((TextView) summary.findViewById(R.id.tv_from_floor)).getText().toString());
        assertEquals("L5", ((TextView) summary.findViewById(R.id.tv_to_floor)).getText().toString());
        summary.findViewById(R.id.btn_start).performClick();
        // getResultCode reads back the result that the start button's click set on the activity.
        assertEquals(Activity.RESULT_OK, shadowOf(summary).getResultCode());
    }
}
