/*
 * Joins the device to one WPA-PSK network named by SSID and PASSWORD and keeps the shared CoreData
 * status fields current while it does. It also asks the fragment held in CoreData.WIFIFRAG to
 * redraw. The constructor registers a network-state receiver, so the owner must call
 * unRegWifiReceiver later. connectTargetWifi adds and selects the target, marks the status as
 * connecting and starts a 30-second timeout. The receiver then sets connected or disconnected on
 * each broadcast and cancels the timeout once the connected SSID matches. Every status write first
 * copies the current value into WIFI_BEFORE_STATUS, so readers can tell a transition from a
 * repeat.
 */
package com.dordetia.myflight.Wifi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.CountDownTimer;

import com.dordetia.myflight.Base.ActivityManager;
import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.Base._AbstractActivity;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.LogUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class WifiConnector {

    /**
     * Stored without quotes; it is quoted when building the configuration and compared unquoted in
     * the receiver.
     */
    String SSID = "";
    String PASSWORD = "";
    WifiManager wifiManager;
    /**
     * Last SSID the receiver read while connected, with every double quote removed.
     */
    String current_connected_SSID = "";


    public WifiConnectReceiver wifiConnectReceiver = null;
    boolean isScanReceiverRegister = false;
    /**
     * Pending connect timeout. It is replaced on each connectTargetWifi and cancelled by the
     * receiver when the target connects.
     */
    CountDownTimer countDownTimer = null;

    /**
     * Held weakly so this object does not keep the activity alive; get() can return null later,
     * which is why the unregister and notice paths check it.
     */
    WeakReference<Activity> act;


    @SuppressLint("WifiManagerLeak")
    public WifiConnector(Activity a, String ssid, String password) {
        act = new WeakReference<Activity>(a);
        SSID = ssid;
        PASSWORD = password;

        if (wifiConnectReceiver == null) {
            wifiConnectReceiver = new WifiConnectReceiver();
            // Registers only for NETWORK_STATE_CHANGED_ACTION against the activity passed in;
            // unRegWifiReceiver undoes exactly this registration.
            act.get().registerReceiver(wifiConnectReceiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        }
        wifiManager = (WifiManager) a.getSystemService(Context.WIFI_SERVICE);


    }

    /**
     * Unregisters only while the activity is still present. Any exception, for
     * example from a receiver that is not registered, is swallowed.
     */
    public void unRegWifiReceiver() {
        try {
            if(act.get() != null && wifiConnectReceiver != null) {
                act.get().unregisterReceiver(wifiConnectReceiver);
            }

        } catch (Exception e) {
        }
    }

    public void connectTargetWifi() {
        LogUtils.debug("WifiConnector", "connect target wifi start");


        WifiConfiguration wc = new WifiConfiguration();
        // WifiConfiguration expects a plain-text SSID and an ASCII passphrase wrapped in double
        // quotes, so an SSID of Net becomes "Net".
        wc.SSID = "\"" + SSID + "\"";
        // Marked hidden so the system probes for the network even when it is not broadcast.
        wc.hiddenSSID = true;
        wc.preSharedKey = "\"".concat(PASSWORD).concat("\"");
        wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);

        // The returned id is not kept; the entry is found again by its quoted name in the
        // configured list below.
        wifiManager.addNetwork(wc);

        List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
        if(list != null) {
            for (WifiConfiguration i : list) {

                // Every saved entry whose quoted SSID matches is enabled with disableOthers set to
                // true, including the entry just added.
                if(i.SSID != null && i.SSID.equals("\"" + SSID + "\"")) {
                    wifiManager.enableNetwork(i.networkId, true);
                }
                else {
                    //Disable All other WiFi
                    wifiManager.disableNetwork(i.networkId);
                }

            }
            // Reconnect is requested only after enable and disable have been applied to the whole
            // list.
            wifiManager.reconnect();
            LogUtils.debug("WifiConnector", "Connecting HKIA Wifi");
        }
        else {
            // When no configured list is available, this branch only turns Wi-Fi on and selects
            // nothing; the timeout and connecting status below still start.
            LogUtils.debug("WifiConnector", "the list is null");
            wifiManager.setWifiEnabled(true);
        }



        // Cancelling the previous timer first means repeated taps leave a single timeout running.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = wifiTimeoutTimer();

        // The previous status is saved before it is overwritten, as every status change here does.
        CoreData.WIFI_BEFORE_STATUS = CoreData.WIFI_CURR_STATUS;
        CoreData.WIFI_CURR_STATUS = CoreData.WifiStatus.WIFI_CONNECTING;

        if(CoreData.WIFIFRAG != null) {
            CoreData.WIFIFRAG.changeUIWithStatus();
        }
    }

    /**
     * @return Timer(30s)
     */
    public CountDownTimer wifiTimeoutTimer() {

        // Runs for 30000 ms with 1000 ms ticks, so about 30 ticks each set connecting and redraw.
        // onFinish sets disconnected unless the receiver cancelled the timer first.
        CountDownTimer countDownTimer = new CountDownTimer(30000, 1000) {
            public void onTick(long millisUntilFinished) {
                CoreData.WIFI_BEFORE_STATUS = CoreData.WIFI_CURR_STATUS;
                CoreData.WIFI_CURR_STATUS = CoreData.WifiStatus.WIFI_CONNECTING;
                LogUtils.debug("WifiConnector", "Wifi count down timer loading");
                if (CoreData.WIFIFRAG != null) {
                    LogUtils.debug("WifiConnector", "WIFIFRAG is not null");
                    CoreData.WIFIFRAG.changeUIWithStatus();
                } else {
                    LogUtils.debug("WifiConnector", "WIFIFRAG is null");
                }
            }

            public void onFinish() {
                LogUtils.debug("WifiConnector", "Wifi count down timer not connect");

                CoreData.WIFI_BEFORE_STATUS = CoreData.WIFI_CURR_STATUS;
                CoreData.WIFI_CURR_STATUS = CoreData.WifiStatus.WIFI_DISCONNECTED;

                if (CoreData.WIFIFRAG != null) {
                    CoreData.WIFIFRAG.changeUIWithStatus();
                }

                if (CoreData.WIFIFRAG != null) {
                    CoreData.WIFIFRAG.changeUIWithStatus();
                }
            }
        };

        // Started here, so the caller receives a timer that is already running.
        countDownTimer.start();
        return countDownTimer;
    }

    /**
     * Maps each network-state broadcast to a CoreData status, then either redraws the fragment or,
     * with no fragment, may show the activity's Wi-Fi notice.
     */
    private class WifiConnectReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                LogUtils.debug("Alex", "at wifi receiver case NETWORK_STATE_CHANGED_ACTION");
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                boolean isTargetConnected = false;
                if(info.isConnected()) {
                    // The connection info gives the SSID in quotes. replaceAll strips every double
                    // quote so "Net" compares equal to the stored Net.
                    WifiInfo w_info = wifiManager.getConnectionInfo();
                    current_connected_SSID = w_info.getSSID();
                    current_connected_SSID = current_connected_SSID.replaceAll("\"", "");

                    if(current_connected_SSID.equals(SSID)) {
                        isTargetConnected = true;
                        LogUtils.debug("Alex", "current connected ssid equal to OfficeNet Wifi");

                        CoreData.WIFI_BEFORE_STATUS = CoreData.WIFI_CURR_STATUS;
                        CoreData.WIFI_CURR_STATUS = CoreData.WifiStatus.WIFI_CONNECTED;

                        LogUtils.debug("WifiConnector", "WifiConnectReceiver connected");
                        try {
                            // The try covers a field that is still null when a matching connection
                            // arrives before connectTargetWifi has run.
                            countDownTimer.cancel();
                        } catch (Exception e) {}
                    }
                    else {
                        // Being connected to any other network is reported as disconnected.
                        CoreData.WIFI_BEFORE_STATUS = CoreData.WIFI_CURR_STATUS;
                        CoreData.WIFI_CURR_STATUS = CoreData.WifiStatus.WIFI_DISCONNECTED;
                        LogUtils.debug("Alex", "current connected to another wifi");
                    }
                }
                else {
                    CoreData.WIFI_BEFORE_STATUS = CoreData.WIFI_CURR_STATUS;
                    CoreData.WIFI_CURR_STATUS = CoreData.WifiStatus.WIFI_DISCONNECTED;


                    //SHOW WIFI Disconnect UI
                    LogUtils.debug("WifiConnector", "WifiConnectReceiver not connect");

                }
                if(CoreData.WIFIFRAG!= null) {
                    // Connecting and connected redraw at once.
                    if(CoreData.WIFI_CURR_STATUS != CoreData.WifiStatus.WIFI_DISCONNECTED) {
                        try {
                            CoreData.WIFIFRAG.changeUIWithStatus();
                        } catch (Exception e) {
                            LogUtils.debug("WifiConnector", e.toString());
                        }
                    }
                    else { //For case. after connect->disconnect
                        // Redraws once after 3000 ms; ticks do nothing. WIFIFRAG is read again
                        // when the timer finishes, and the catch covers the case where it was
                        // cleared in the meantime.
                        CountDownTimer c_timer = new CountDownTimer(3000, 1000) {
                            public void onTick(long millisUntilFinished) {

                            }

                            public void onFinish() {
                                try {
                                    CoreData.WIFIFRAG.changeUIWithStatus();
                                }
                                catch (Exception e) {

                                }
                            }
                        };

                        c_timer.start();
                    }

                }
                else {
                    // With no fragment registered, only a target connection shows the notice. The
                    // held activity must be a live MainActivity, and ActivityManager must also
                    // report a MainActivity as current.
                    if(isTargetConnected) {
                        if (act.get() != null && !act.get().isFinishing() && act.get() instanceof MainActivity) {
                            _AbstractActivity a = ActivityManager.getInstance().getCurActivity();
                            if (a != null && a instanceof MainActivity) {
                                ((MainActivity) act.get()).showWifiNotice();
                            }
                        }
                    }
                }
            }
        }
    }

}
