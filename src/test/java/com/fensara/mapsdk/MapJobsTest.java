/*
 * Runs the map SDK's screens against CMS data from the stub server: floors, keyword and category
 * search, saved fragment state, shared image loads, picking a route start, brand detail callbacks,
 * voice language, spoken navigation and beacon location once Bluetooth turns on. MapTestSupport
 * supplies startSdk, openMap, activity, idle and waitFor, and start calls startSdk before each
 * test. Most steps click a view and then call idle so posted main-thread work finishes before the
 * assertions. Singletons such as PMPMapController, LocationManager and CoreEngine hold the map
 * state the assertions read.
 */
package com.fensara.mapsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Parcel;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fensara.mapsdk.app.CategoryListFragment;
import com.fensara.mapsdk.app.PMPMapFragment;
import com.fensara.mapsdk.app.PMPPOIDetailFragment;
import com.fensara.mapsdk.cms.model.Brands;
import com.fensara.mapsdk.external.PMPMapSDK;
import com.fensara.mapsdk.external.POIDetailCallback;
import com.fensara.mapsdk.location.LocationManager;
import com.fensara.mapsdk.utils.MapUtils;
import com.zenmeria.pmpmap.PMPDataManager;
import com.zenmeria.pmpmap.PMPMapController;
import com.zenmeria.pmpmap.core.CoreEngine;
import com.zenmeria.pmpmapsdk.R;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** The map's jobs, from the CMS data the stub server serves. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MapJobsTest extends MapTestSupport {

    @Before
    public void start() {
        startSdk();
    }

    @Test
    public void mapShowsTheCmsFloorsAndSwitchesFloor() {
        PMPMapFragment map = openMap(null);
        ListView floors = (ListView) map.getView().findViewById(R.id.floor_switch_listview);
        // The CMS data gives two floors, and the map opens on floor 6.
        assertEquals(2, floors.getAdapter().getCount());
        assertEquals(6, PMPMapController.getInstance().getCurrentFloorId());

        // Row 0 of the switcher is floor 5, so clicking it moves the map from 6 to 5.
        floors.getAdapter().getView(0, null, floors).performClick();
        idle(300);
        assertEquals(5, PMPMapController.getInstance().getCurrentFloorId());
    }

    @Test
    public void keywordSearchShowsTheBrandsPoi() {
        PMPMapFragment map = openMap(null);
        Toolbar toolbar = (Toolbar) map.getView().findViewById(R.id.toolbar);
        // Calls the menu handler directly with the search item instead of tapping the toolbar.
        map.onMenuItemClick(toolbar.getMenu().findItem(R.id.menu_search));
        idle(300);
        // The search screen is a child fragment in the map's own container.
        Fragment search = map.getChildFragmentManager().findFragmentById(R.id.fragment_container);
        ((EditText) search.getView().findViewById(R.id.edit_search)).setText("harbour");
        ListView results = (ListView) search.getView().findViewById(R.id.lv_search);
        // Setting the text alone must update the results, with no submit, and "harbour" matches
        // one entry.
        assertEquals(1, results.getAdapter().getCount());

        // The view and id passed are null and 0, so only the position reaches the list's item
        // listener.
        results.performItemClick(null, 0, 0);
        idle(800);
        // Picking the result selects POI 1003 on the map, and the footer shows its name.
        assertEquals(1003, (int) map.getSelectedPOI().getId());
        assertEquals("Harbour Coffee", ((TextView) map.getView().findViewById(R.id.view_footer_poi_selection)
                .findViewById(R.id.tv_poi_name)).getText().toString());
    }

    /** The category list opened from the search keeps its category in a state that Android can parcel, as when the app is put away. */
    @Test
    public void searchCategoryListSavesItsState() {
        PMPMapFragment map = openMap(null);
        Toolbar toolbar = (Toolbar) map.getView().findViewById(R.id.toolbar);
        map.onMenuItemClick(toolbar.getMenu().findItem(R.id.menu_search));
        idle(300);
        Fragment search = map.getChildFragmentManager().findFragmentById(R.id.fragment_container);
        ((ListView) search.getView().findViewById(R.id.listview)).performItemClick(null, 1, 0);
        idle(300);
        assertTrue(map.getChildFragmentManager().findFragmentById(R.id.fragment_container) instanceof CategoryListFragment);

        Parcel parcel = Parcel.obtain();
        // Writing the saved state into a Parcel throws if any value in it cannot be parcelled, so
        // reaching a non-empty parcel means the category was stored in parcelable form.
        map.getFragmentManager().saveFragmentInstanceState(map).writeToParcel(parcel, 0);
        assertTrue(parcel.dataSize() > 0);
        // recycle hands the Parcel back to the pool once the check is done.
        parcel.recycle();
    }

    /** Reloading one view's image leaves the other views' loads of the same image to arrive. */
    @Test
    public void reloadingOneImageLeavesTheSameImageOfOtherViews() {
        Map<Integer, Brands> brands = PMPDataManager.getInstance(null).getResponseData().getBrandMap();
        ImageView first = new ImageView(activity());
        ImageView second = new ImageView(activity());
        MapUtils.loadImage(first, brands.get(2001).getIconUrl());
        MapUtils.loadImage(second, brands.get(2001).getIconUrl());
        // The first view is switched to brand 2002's icon while brand 2001's load may still be
        // running. The wait needs both drawables, so the second view's load of 2001 must still
        // arrive.
        MapUtils.loadImage(first, brands.get(2002).getIconUrl());
        waitFor(() -> first.getDrawable() != null && second.getDrawable() != null);
    }

    /** Without a location, the route starts from a picked start point; back from its aisles lists the categories once. */
    @Test
    public void routeStartIsPickedFromTheStartPointCategories() {
        Bundle arguments = new Bundle();
        arguments.putStringArray("POI_IDS", new String[]{"S1003"});
        PMPMapFragment map = openMap(arguments);
        // No location has been played, so the start of the route must come from the picker opened
        // by the From button.
        map.getView().findViewById(R.id.btn_start_nav).performClick();
        idle(500);
        map.getView().findViewById(R.id.btn_from).performClick();
        idle(500);
        Fragment picker = map.getChildFragmentManager().findFragmentById(R.id.fragment_container);
        ((ListView) picker.getView().findViewById(R.id.listview)).performItemClick(null, 1, 0);
        idle(500);
        map.getChildFragmentManager().findFragmentById(R.id.fragment_container).getView().findViewById(R.id.btn_back).performClick();
        idle(500);
        ListView categories = (ListView) picker.getView().findViewById(R.id.listview);
        // The picker's list still holds two categories after coming back, so they were not added a
        // second time.
        assertEquals(2, categories.getAdapter().getCount());

        categories.performItemClick(null, 1, 0);
        idle(500);
        ((ListView) map.getChildFragmentManager().findFragmentById(R.id.fragment_container).getView()
                .findViewById(R.id.listview)).performItemClick(null, 4, 0);
        idle(800);
        assertEquals("Check-in Aisle G", ((TextView) map.getView().findViewById(R.id.btn_from)).getText().toString());
    }

    @Test
    public void brandDetailBookmarksAndShares() {
        final List<String> calls = new ArrayList<String>();
        // The callback records bookmark and brand-share calls, in order, into calls.
        // retrievePOIBookmarkStatus reports every POI as not bookmarked, and the other two
        // callbacks do nothing.
        PMPMapSDK.setOnPOIDetailCallback(new POIDetailCallback() {
            public void onBookmarkClicked(String id) {
                calls.add("bookmark " + id);
            }

            public boolean retrievePOIBookmarkStatus(String id) {
                return false;
            }

            public void onShareButtonClicked(String id, String title, String thumbnail, String url) {
            }

            public void onBrandShareButtonClicked(String id, String title) {
                calls.add("share " + id + " " + title);
            }

            public void onFoodOrderingServicesBtnClicked(String id) {
            }
        });
        PMPPOIDetailFragment detail = new PMPPOIDetailFragment();
        Bundle arguments = new Bundle();
        arguments.putString("PMP_BRAND_ID", "B2002");
        detail.setArguments(arguments);
        // commitNow adds the detail fragment at once; the idle that follows lets its data arrive
        // before the title is read.
        activity().getSupportFragmentManager().beginTransaction().add(android.R.id.content, detail).commitNow();
        idle(500);
        assertEquals("Skyline Books", ((TextView) detail.getView().findViewById(R.id.lblHeadTitle)).getText().toString());

        ((SwitchCompat) detail.getView().findViewById(R.id.bookmark_switch)).setChecked(true);
        detail.getView().findViewById(R.id.btnShare).performClick();
        // Checking the switch must report the bookmark before the share, with the brand id and its
        // title.
        assertEquals(Arrays.asList("bookmark B2002", "share B2002 Skyline Books"), calls);
    }

    /** A language picked on the voice panel turns voice back on, and the next map keeps both. */
    @Test
    public void voiceLanguagePickedStaysOnWithTheNextMap() {
        PackageInfo tts = new PackageInfo();
        tts.packageName = "com.google.android.tts";
        // The TTS package is made present in the shadow PackageManager, and the two locales are
        // marked available before the map opens.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(tts);
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        ShadowTextToSpeech.addLanguageAvailability(Locale.JAPAN);
        PMPMapFragment map = openMap(null);
        // The test calls onInit with SUCCESS itself, standing in for the engine having started.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // Voice is turned off first, so picking row 1 on the language list must turn it back on.
        map.getView().findViewById(R.id.btn_tts_disable).performClick();
        ((ListView) map.getView().findViewById(R.id.lv_tts_language)).performItemClick(null, 1, 0);

        // A second map with a new TTS instance must show the same language ticked and voice on, so
        // both settings outlast the first fragment.
        map = openMap(null);
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        ListView languages = (ListView) map.getView().findViewById(R.id.lv_tts_language);
        assertEquals(View.VISIBLE, languages.getAdapter().getView(1, null, languages).findViewById(R.id.pmp_cell_iv_tick).getVisibility());
        assertEquals(R.drawable.icon_voice_enable_on,
                shadowOf(((ImageButton) map.getView().findViewById(R.id.btn_tts_enable)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void navigationSpeaksEachStepToArrival() {
        PackageInfo tts = new PackageInfo();
        tts.packageName = "com.google.android.tts";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(tts);
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        Bundle arguments = new Bundle();
        arguments.putStringArray("POI_IDS", new String[]{"S1003"});
        PMPMapFragment map = openMap(arguments);
        // One playback line through LocationManager gives the user a position before navigation
        // starts.
        LocationManager.getInstance().startPlayback("200,600,0,6\n");
        idle(500);

        View go = map.getView().findViewById(R.id.btn_start_nav);
        go.performClick();
        idle(500);
        // The first press moves the map to view mode 2 with route step indicators built; the
        // second press moves it to mode 5.
        assertEquals(2, map.getViewMode());
        assertTrue(CoreEngine.getInstance().getRouteStepIndictorsSize() > 0);
        go.performClick();
        idle(500);
        assertEquals(5, map.getViewMode());

        // Later positions along the route: the first gives the walking instruction, the last gives
        // arrival.
        LocationManager.getInstance().startPlayback("500,600,0,6\n");
        idle(500);
        TextView instruction = (TextView) map.getView().findViewById(R.id.tv_instruction);
        assertEquals("Walk straight ahead", instruction.getText().toString());
        LocationManager.getInstance().startPlayback("1300,600,0,6\n");
        idle(500);
        assertEquals("You have arrived", instruction.getText().toString());
        TextToSpeech speech = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Each instruction shown is also spoken, once and in the same order.
        assertEquals(Arrays.asList("Walk straight ahead", "You have arrived"), shadowOf(speech).getSpokenTextList());
    }

    @Test
    public void theUserIsLocatedOnceBluetoothIsTurnedOn() {
        Application app = RuntimeEnvironment.getApplication();
        // With the BLE feature declared, the SDK treats the device as able to scan for beacons.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // the app starts with Bluetooth off: the SDK's scanner waits for it
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_OFF);
        // Stops the scanning begun in start and restarts the SDK while Bluetooth is off.
        LocationManager.getInstance().stopScanning();
        startSdk();
        PMPMapFragment map = openMap(null);
        ListView floors = (ListView) map.getView().findViewById(R.id.floor_switch_listview);
        // Row 1 is floor 6, a manual choice that stays while no location is known.
        floors.getAdapter().getView(1, null, floors).performClick();
        idle(300);
        assertEquals(6, PMPMapController.getInstance().getCurrentFloorId());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
        // Changing the shadow's state sends no broadcast of its own, so the test sends
        // ACTION_STATE_CHANGED with STATE_ON itself.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        idle(300);
        // beacon 511 of the CMS's devices hangs on L5
        Beacon near = new Beacon.Builder().setId1("E2C56DB5-DFFB-48D2-B060-D0F5A71096E0").setId2("511").setId3("1")
                .setRssi(-60).setTxPower(-59).build();
        BeaconManager beacons = BeaconManager.getInstanceForApplication(app);
        // Hands the beacon to every ranging notifier for every ranged region, standing in for a
        // scan result.
        for (Region region : beacons.getRangedRegions()) {
            for (RangeNotifier notifier : beacons.getRangingNotifiers()) {
                notifier.didRangeBeaconsInRegion(Collections.singletonList(near), region);
            }
        }
        idle(500);
        // The located beacon moves the map from the manually chosen floor 6 to floor 5.
        assertEquals(5, PMPMapController.getInstance().getCurrentFloorId());
    }
}
