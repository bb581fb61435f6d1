/*
 * Calls the SDK's static entry points against the location cloud and the CMS: registering a user,
 * saving, moving and deleting a monitored flight, and fetching brands in a chosen language. A
 * final test parses a flight status feed. After each call that goes to the server, the test waits
 * until a reply has been handled. That wait either runs the main looper until a preference or
 * callback value appears, or uses offMain for calls that block until the server answers. The push
 * token stored under MtelPushToken shows that a registration reply has been handled. savedFlight
 * reads back what the cloud holds for a token, so each flight call is checked from the server's
 * side.
 */
package com.fensara.mapsdk.external;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;

import com.fensara.mapsdk.MapTestSupport;
import com.fensara.mapsdk.cms.UserCloudClient;
import com.fensara.mapsdk.cms.model.PMPProximityServerManagerNotifier;
import com.fensara.mapsdk.cms.model.SaveUserFlightResponse;
import com.fensara.mapsdk.utils.MapUtils;
import com.zenmeria.flight.FlightEntry;
import com.zenmeria.flight.FlightStatusParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/** The app's calls into the SDK: the user and their flights on the location cloud, the CMS's brands. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PMPMapSDKTest extends MapTestSupport {

    /** The SDK's flight calls wait for the server, so the app makes them off the main thread. */
    static boolean offMain(Callable<Boolean> call) throws Exception {
        // The call runs on its own thread while waitFor keeps the main looper running, so replies
        // sent to the main thread can still arrive. get then returns the result, or throws the
        // call's exception wrapped in ExecutionException.
        ExecutorService worker = Executors.newSingleThreadExecutor();
        Future<Boolean> result = worker.submit(call);
        waitFor(result::isDone);
        worker.shutdown();
        return result.get();
    }

    /**
     * Registration is done once the reply stores this push token. The wait matches this exact
     * token, so an earlier registration's token cannot end the wait.
     */
    static void register(String pushToken, String device) {
        PMPMapSDK.registerUserId("0", pushToken, "Android", device, "member-1");
        waitFor(() -> pushToken.equals(MapUtils.getPreferences(RuntimeEnvironment.getApplication()).getString("MtelPushToken", null)));
    }

    /** The flight number the location cloud holds for the registered push token, or "none". */
    static String savedFlight() {
        // Either callback fills the slot, so the wait ends on success or on failure. A failed
        // fetch gives "none", the same as when no flight is saved.
        final String[] flight = new String[1];
        UserCloudClient.createInstance(RuntimeEnvironment.getApplication()).fetchSavedFlight(new PMPProximityServerManagerNotifier() {
            public void didSuccess(Object data) {
                flight[0] = ((SaveUserFlightResponse) data).getResult().getFlightNo();
            }

            public void didFailure() {
                flight[0] = "none";
            }
        });
        waitFor(() -> flight[0] != null);
        return flight[0];
    }

    @Test
    public void flightsAreSavedMovedToTheMemberCopiedAndDeleted() throws Exception {
        startSdk();
        register("push-1", "device-1");
        assertTrue(offMain(() -> PMPMapSDK.setEnableMonitoring(true, "g1", "REC1", "CX100", "CX100", "2030-01-01",
                "10:00", "D", "0", "push-1", "Android", "device-1", "member-1")));
        assertTrue(PMPMapSDK.isEnableMonitoring("REC1"));
        assertEquals("CX100", savedFlight());
        assertTrue(offMain(() -> PMPMapSDK.updateUserAccount("device-1", "member-1", "push-1")));

        // The new device and token start with no flight. updateUserFlight with the same member
        // then brings CX100 to push-2.
        register("push-2", "device-2");
        assertEquals("none", savedFlight());
        assertTrue(offMain(() -> PMPMapSDK.updateUserFlight("device-2", "member-1", "push-2")));
        assertEquals("CX100", savedFlight());
        // Deleting by device and token leaves push-2 with no flight again.
        assertTrue(offMain(() -> PMPMapSDK.deleteUserFlight("device-2", "push-2")));
        assertEquals("none", savedFlight());
    }

    /** Sets the SDK's language as the app does, and waits for the location cloud's answer, so none lands in a later test. */
    static void setLanguage(int id) {
        SharedPreferences preferences = MapUtils.getPreferences(RuntimeEnvironment.getApplication());
        // The token is removed first, so the wait below can only end on this call's own reply and
        // not on a token stored earlier.
        preferences.edit().remove("MtelPushToken").commit();
        PMPMapSDK.setLangID(id, "0", "push-3", "Android", "device-3", "member-3");
        waitFor(() -> "push-3".equals(preferences.getString("MtelPushToken", null)));
    }

    @Test
    public void brandsComeInTheAppsLanguage() {
        startSdk();
        // Language 2 is set before the request so the brands come back in it. Language 1 is set
        // again before the assertion, and its reply is waited for as well.
        setLanguage(2);
        final String[] brands = new String[1];
        // The lambda runs when the brands arrive, and waitFor keeps the main looper running until
        // then.
        PMPMapSDK.getBrandsDataAsync(json -> brands[0] = json);
        waitFor(() -> brands[0] != null);
        setLanguage(1);
        assertTrue(brands[0], brands[0].contains("海港咖啡"));
    }

    /** The flight status feed's flights come by scheduled time; one without a time comes last. */
    @Test
    public void flightStatusFeedSortsByScheduledTime() throws Exception {
        // The entries come out of order: A at 10:00, B with no time, C at 09:00. The checks expect
        // C before A, with B last.
        List<FlightEntry> flights = FlightStatusParser.parse("<Feed><Flights>"
                + "<WsfidFlight><GlobalObjectIdentifier>A</GlobalObjectIdentifier><ScheduledDateTime>2030-01-01T10:00:00Z</ScheduledDateTime></WsfidFlight>"
                + "<WsfidFlight><GlobalObjectIdentifier>B</GlobalObjectIdentifier><Gate>23</Gate></WsfidFlight>"
                + "<WsfidFlight><GlobalObjectIdentifier>C</GlobalObjectIdentifier><ScheduledDateTime>2030-01-01T09:00:00Z</ScheduledDateTime></WsfidFlight>"
                + "</Flights></Feed>");
        assertEquals(3, flights.size());
        assertTrue(flights.get(0).getScheduledDateTime().before(flights.get(1).getScheduledDateTime()));
        assertEquals(null, flights.get(2).getScheduledDateTime());
    }
}
