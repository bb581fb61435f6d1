/*
 * Drives the Wi-Fi screen against Robolectric's shadow WifiManager. Tapping connect must add the
 * airport network, set the shared CoreData status to connecting and change the button label. A
 * hand-made connected broadcast must then move the status to connected. The second test sends
 * MainActivity the Wi-Fi offer intent twice and expects the yellow notification bar only the first
 * time. CoreData holds the static state both tests read: the fragment, the connector and the
 * current status.
 */
package com.dordetia.myflight.Wifi;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;

import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Transport.TransportTestSupport;
import com.dordetia.myflight.Utils.CoreData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.dordetia.myflight.ShopDine.ShopDineTestSupport.waitFor;

/** Wi-Fi: the screen joins the airport network through the platform's Wi-Fi service; the yellow bar offers it once a day. */
@RunWith(RobolectricTestRunner.class)
public class WifiTest extends TransportTestSupport {

    /**
     * Bare network name. Configured SSIDs are compared wrapped in double quotes, as below.
     */
    static final String AIRPORT_WIFI = "HK Airport WiFi (WNETPBIAP)";

    @Test
    public void theScreenJoinsTheAirportNetworkAndShowsTheState() {
        MainActivity main = main();
        WifiMainFragment wifi = new WifiMainFragment();
        // The fragment is placed in CoreData before it opens, so the shared state and the views
        // checked below belong to this same fragment.
        CoreData.WIFIFRAG = wifi;
        open(main, wifi);
        click(wifi.getView().findViewById(R.id.btn_wifi_connect));

        WifiManager manager = CoreData.WIFICONNECTOR.wifiManager;
        boolean added = false;
        for (WifiConfiguration network : manager.getConfiguredNetworks()) {
            // ORs over every configured network, so one entry with the quoted name is enough.
            added |= ("\"" + AIRPORT_WIFI + "\"").equals(network.SSID);
        }
        assertTrue(added);
        assertEquals(CoreData.WifiStatus.WIFI_CONNECTING, CoreData.WIFI_CURR_STATUS);
        assertEquals(main.getString(R.string.wifi_btn_loading), text(wifi.getView(), R.id.btn_wifi_connect));

        WifiInfo joined = manager.getConnectionInfo();
        // The connection info must name the airport network before the broadcast arrives, so the
        // receiver sees the right SSID.
        shadowOf(joined).setSSID("\"" + AIRPORT_WIFI + "\"");
        shadowOf(manager).setConnectionInfo(joined);
        NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // Sends the platform's network-state action with a CONNECTED Wi-Fi NetworkInfo, standing
        // in for a real join.
        main.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, connected));
        waitFor(() -> CoreData.WIFI_CURR_STATUS == CoreData.WifiStatus.WIFI_CONNECTED);
        assertEquals(main.getString(R.string.wifi_btn_unreg), text(wifi.getView(), R.id.btn_wifi_connect));
        assertEquals(View.GONE, wifi.getView().findViewById(R.id.btn_wifi_cancel).getVisibility());
    }

    @Test
    public void theYellowBarOffersTheWifiOnceADay() {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        Intent offer = new Intent(main, MainActivity.class).putExtra(CoreData.INTENT_FROM, CoreData.INTENT_WIFI);
        View bar = main.findViewById(R.id.el_main_activity_notification);
        // newIntent hands the offer to the running activity through onNewIntent.
        screen.newIntent(offer);
        waitFor(() -> bar.getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.wifi_yellow_dialog), text(main.findViewById(android.R.id.content), R.id.tv_main_activity_notification_content));

        // Hides the bar by hand, so only a second showing could make it visible again the same
        // day.
        bar.setVisibility(View.GONE);
        screen.newIntent(offer);
        // A fixed idle, because the bar staying hidden cannot be waited for.
        idle(5);
        assertNotEquals(View.VISIBLE, bar.getVisibility());
    }
}
