/*
 * Scans for iBeacon-format advertisements through the AltBeacon BeaconManager and turns ranging
 * results into BeaconListener callbacks. start registers a Bluetooth state receiver and, if the
 * adapter is on, binds ServiceConsumer, whose onBeaconServiceConnect registers this class as range
 * notifier and starts one region per UUID. Each didRangeBeaconsInRegion call sorts beacons by the
 * two UUID lists: pushUuidFilter matches go to onBeaconsRanged, while uuidFilter matches are
 * smoothed per uuid:major key and, in single-beacon mode, the strongest becomes an active
 * BeaconEntry that reports exit when its timer fires. rssiFilters and activeBeacons are also
 * changed from Timer threads and are ConcurrentHashMaps.
 */
package com.fensara.mapsdk.beacon;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.BleNotAvailableException;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.service.RangedBeacon;
import org.altbeacon.beacon.service.RunningAverageRssiFilter;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Predicate;

import com.fensara.mapsdk.log.Logging;
import com.fensara.mapsdk.utils.RollingAverage;

@SuppressLint({"DefaultLocale", "NewApi"})
public class BeaconScanner implements RangeNotifier {
    protected static final String logTag = "com.fensara.mapsdk.beacon.c";
    private Context context;
    private BeaconManager beaconManager;
    private BeaconConsumer beaconConsumer;
    private IntentFilter stateFilter;
    private boolean scanning = false;
    // Serves both as the not-found delay after scanning starts and as each active BeaconEntry's
    // exit timeout: 5000 ms.
    private long findTimeoutMillis = 5000;
    // Private and only ever read, so didRangeBeaconsInRegion takes the strongest-beacon path; the
    // else branch there reports every eligible beacon instead.
    private boolean singleBeaconMode = true;
    private Timer timeoutTimer;
    private BeaconListener listener;
    // Window size for each RollingAverage created in smoothRssi.
    private int sampleSize = 5;
    private int rangeTimeoutMillis = 5000;
    private long lastEnterTime = 0;
    private BeaconEntry currentBeacon = null;
    private boolean minorFilterEnabled = false;
    private boolean ready = false;
    // Next-value nibble from the previously checked minor; -1 means none yet, so the first check
    // only primes it.
    private int lastMinor = -1;
    private String lastBeaconKey = "";
    // Smoothing state per uuid:major key; entries stay across ranging callbacks until that key's
    // BeaconEntry times out, so selectStrongest also ranks keys absent from the current batch.
    private ConcurrentHashMap<String, RollingAverage> rssiFilters = new ConcurrentHashMap<String, RollingAverage>();
    // Active entries keyed uuid:major; an entry's timeout removes it and its filter, then reports
    // exit.
    private ConcurrentHashMap<String, BeaconEntry> activeBeacons = new ConcurrentHashMap<String, BeaconEntry>();
    // Replaced by start; a null or empty list matches nothing and starts no region.
    private List<String> uuidFilter = new ArrayList<String>();
    private List<String> pushUuidFilter = new ArrayList<String>();

    private boolean paused = false;
    private boolean receiverRegistered = false;
    // Reacts to adapter on/off while registered. On OFF the status goes out before scanning stops;
    // on ON scanning starts first, so a missing BLE feature reports BLE_NOT_SUPPORTED instead of
    // BLUETOOTH_POWER_ON. Once stop clears the listener, nothing is done.
    private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (listener == null)
                return;

            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_OFF) {
                    listener.onStatus(BeaconStatus.BLUETOOTH_POWER_OFF);
                    stopScanning();
                } else if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_ON) {
                    try {
                        startScanning();
                        listener.onStatus(BeaconStatus.BLUETOOTH_POWER_ON);
                    } catch (BleNotAvailableException e) {
                        broadcastStatus(BeaconStatus.BLE_NOT_SUPPORTED);
                    }
                }
            }
        }
    };

    private void unregisterStateReceiver() {
        // Clearing the flag first makes repeat calls do nothing; unregistering a receiver that is
        // not registered throws IllegalArgumentException.
        if (receiverRegistered) {
            receiverRegistered = false;
            context.unregisterReceiver(stateReceiver);
        }
    }

    public BeaconScanner(Context context) {
        this.context = context;
        // These settings are static in the library, so they apply to every BeaconManager user in
        // the process; samples older than 3000 ms drop out of the running average.
        BeaconManager.setRssiFilterImplClass(RunningAverageRssiFilter.class);
        RangedBeacon.setSampleExpirationMilliseconds(3000);

        this.beaconManager = BeaconManager.getInstanceForApplication(this.context);
        BeaconManager.setDebug(false);

        // 1000 ms scans with no pause between them, so ranging callbacks arrive about once a
        // second in the foreground.
        this.beaconManager.setForegroundScanPeriod(1000);
        this.beaconManager.setForegroundBetweenScanPeriod(0);

        // iBeacon layout
        this.beaconManager.getBeaconParsers().add(new BeaconParser()
                .setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24"));

        // The parser layout makes id1 the 16-byte UUID, id2 the major and id3 the minor, which
        // every getId1, getId2 and getId3 call in this class relies on.
        this.beaconConsumer = new ServiceConsumer();
        this.stateFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
    }

    // Creates the key's filter on first use, feeds it this RSSI and distance, and returns its
    // averageX. smoothingX goes to setAccuracy, and selectStrongest later uses getAccuracy as the
    // entry's minor. Because the key holds only UUID and major, beacons differing only in minor
    // share one filter.
    private double smoothRssi(String key, Integer rssi, Integer smoothingX, double distance) {
        RollingAverage filter = rssiFilters.get(key);
        if (filter == null) {
            filter = new RollingAverage(sampleSize);
            rssiFilters.put(key, filter);
        }
        filter.setAccuracy(smoothingX);
        filter.add(rssi, distance);
        return filter.averageX();
    }

    private BeaconEntry getBeacon(String key) {
        return activeBeacons.get(key);
    }

    // Smooths every given beacon, then takes the key with the highest averageX across all of
    // rssiFilters. The returned entry has timeout 0 and no listener, so it has no timer and only
    // carries values: UUID and major parsed from the key, minor from getAccuracy, distance and
    // accuracy from averageX and averageY. Example: key "X:7" splits into "X" and major 7.
    private BeaconEntry selectStrongest(Collection<Beacon> beacons) {
        for (final Beacon currentBeacon : beacons) {
            smoothRssi(String.format("%s:%d", currentBeacon.getId1().toString(), currentBeacon.getId2().toInt()),
                    currentBeacon.getRssi(),currentBeacon.getId3().toInt(), currentBeacon.getDistance());
        }

        // Collections.max throws NoSuchElementException on an empty collection.
        if (rssiFilters.size() == 0) {
            return null;
        }

        Map.Entry<String, RollingAverage> maxEntry = Collections.max(rssiFilters.entrySet(),
                new Comparator<Map.Entry<String, RollingAverage>>() {
            @Override
            public int compare(Map.Entry<String, RollingAverage> entry, Map.Entry<String, RollingAverage> entry2) {
                return entry.getValue().averageX() > entry2.getValue().averageX() ? 1 : -1;
            }
        });

        String beaconKey = maxEntry.getKey();
        RollingAverage mal = rssiFilters.get(beaconKey);
        // A BeaconEntry timeout on its Timer thread can remove the key between max and this get.
        if (mal == null) {
            return null;
        }

        Logging.debug(logTag, String.format("MAL : %s", beaconKey));
        final String[] parts = beaconKey.split(":");
        return new BeaconEntry(parts[0], Integer.valueOf(parts[1]), mal.getAccuracy(), mal.averageX(), mal.averageY(),0,null);
    }

    private void broadcastEnter(BeaconEntry beaconEntry) {
        Logging.debug(logTag, "broadcastEnter");


        if (listener != null) {
            listener.onEnter(beaconEntry.getMajor(), beaconEntry.getMinor(),
                    beaconEntry.getDistance(), beaconEntry.getAccuracy());
        }
    }

    // Reports only the major, so listeners cannot tell which minor left.
    private void broadcastExit(BeaconEntry beaconEntry, boolean strict) {
            Logging.debug(logTag, "broadcastExit");

        if (listener != null) {

            listener.onExit(beaconEntry.getMajor());
        }
    }

    private void broadcastStatus(BeaconStatus status) {
        if (listener != null) {
            listener.onStatus(status);
        }
    }

    // Used when single-beacon mode is off; passes the raw RSSI and the library distance as
    // onEnter's third and fourth arguments, without smoothing or timers.
    private void broadcastRange(Beacon currentBeacon) {
        if (listener != null) {
            listener.onEnter(currentBeacon.getId2().toInt(), currentBeacon.getId3().toInt(),
                    currentBeacon.getRssi(), currentBeacon.getDistance());
        }
    }

    // With the filter off, its initial state, every minor passes and lastMinor stays as it is.
    // Otherwise the low nibble is a shift count for the rest; the bits above 16 are shifted down
    // and ORed with the low half shifted right by 4, and two nibbles of that give current and next
    // values. A minor passes only when its current value equals the previous call's next value,
    // and every call stores the new next value. Example: 0x1231 gives header 1, data 0x1230, shift
    // 0x2460, decodeValue 0x246, next 2, current 4.
    private boolean isValidMinor(int minor) {
        if (!minorFilterEnabled) {
            return true;
        }

        int nextValue = 0;
        int currentValue = 0;

        int header = minor & 0x000F;
        int data = minor & 0xFFF0;

        int shift = (data << header) & 0xFFFFFFFF;
        int decodeValue = ((shift & 0xFFFF) >> 4) |
                ((shift & 0xFFFF0000) >> 16);

        Logging.debug(logTag, String.format("decodeValue 0x%X", decodeValue));

        nextValue = (decodeValue & 0x00000F00) >> 8;
        currentValue = (decodeValue & 0x000000F0) >> 4;

        Logging.debug(logTag, String.format("minor[0x%X]header[0x%X] data[0x%X] nextValue[0x%X] currentValue[0x%X] nextPValue[0x%X]",
                minor, header, data, nextValue, currentValue, lastMinor));

        // The first checked minor only primes lastMinor and is rejected.
        if (lastMinor == -1) {
            lastMinor = nextValue;
            return false;
        }

        if (lastMinor == currentValue) {
            lastMinor = nextValue;
            return true;
        } else {
            lastMinor = nextValue;
        }
        return false;
    }

    // Throws BleNotAvailableException before changing any state when the device lacks BLE. The
    // scanning flag makes repeated calls bind only once; the bind leads to onBeaconServiceConnect,
    // and the not-found timer starts alongside it.
    private void startScanning() {
        if (!hasBleFeature()) {
            throw new BleNotAvailableException("");
        }

        if (!scanning) {
            scanning = true;
            beaconManager.bind(beaconConsumer);
            scheduleNotFoundTimeout();
        }
    }

    // The flag keeps unbind from running on a consumer that is not bound.
    private void stopScanning() {
        if (scanning) {
            scanning = false;
            beaconManager.unbind(beaconConsumer);
            cancelTimeout();
        }
    }

    // Reports BLE_NOT_FOUND once after findTimeoutMillis (5000) unless matching beacons arrive or
    // stopScanning cancels it first. The report runs on the Timer thread.
    private void scheduleNotFoundTimeout() {
        cancelTimeout();
        timeoutTimer = new Timer();
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onStatus(BeaconStatus.BLE_NOT_FOUND);
                }
            }
        }, findTimeoutMillis);
    }

    // A cancelled Timer cannot schedule again, so it is dropped and scheduleNotFoundTimeout builds
    // a new one.
    private void cancelTimeout() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer.purge();
            timeoutTimer = null;
        }
    }

    private boolean hasBleFeature() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    private boolean isBluetoothEnabled() {
        BluetoothAdapter adapter;
        // Uses BluetoothManager on API 18 and above, and the static default adapter below that.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            BluetoothManager bluetoothManager = (BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE);
            adapter = bluetoothManager.getAdapter();
        } else {
            adapter = BluetoothAdapter.getDefaultAdapter();
        }
        // TURNING_ON counts as enabled, so start called during power-up goes straight to scanning.
        return (adapter != null && (adapter.getState() == BluetoothAdapter.STATE_ON || adapter.getState() == BluetoothAdapter.STATE_TURNING_ON));
    }

    // Unregisters the receiver and stops scanning if it runs. The listener is cleared first so no
    // further callbacks reach the caller.
    public void stop() {
        listener = null;
        unregisterStateReceiver();
        if (scanning) {
            stopScanning();
        }
    }

    public void setListener(BeaconListener listener)
    {
        this.listener = listener;
    }

    // Stores the listener and both UUID lists, which onBeaconServiceConnect and
    // didRangeBeaconsInRegion read later. With Bluetooth off the receiver stays registered, so a
    // later STATE_ON starts scanning; true means scanning started. If BLE is missing,
    // startScanning throws and the catch undoes the registration and reports BLE_NOT_SUPPORTED.
    public boolean start(List<String> uuid, List<String> pushUUID, BeaconListener listener) {
        try {
            this.listener = listener;
            this.uuidFilter = uuid;
            this.pushUuidFilter = pushUUID;

            if (context != null) {
                context.registerReceiver(stateReceiver, stateFilter);
                receiverRegistered = true;
            }

            if (isBluetoothEnabled()) {
                startScanning();
                return true;
            }
            broadcastStatus(BeaconStatus.BLUETOOTH_POWER_OFF);
            return false;
        } catch (BleNotAvailableException e) {
            unregisterStateReceiver();
            stopScanning();
            broadcastStatus(BeaconStatus.BLE_NOT_SUPPORTED);
            return false;
        }
    }

    public boolean isSingleBeaconMode() {
        return this.singleBeaconMode;
    }

    // Runs once per ranging cycle; results that arrive after stopScanning are dropped by the
    // scanning check.
    @Override
    public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) {
        Logging.debug(logTag, String.format("Beacon size %d : \n%s", beacons.size(), beacons.toString()));
        if (beacons.size() > 0 && this.scanning && region != null) {
            List<Beacon> eligibleBeacons = new ArrayList<Beacon>();
            List<Beacon> eligibleBeaconsApi = new ArrayList<Beacon>();

            // Matching ignores case on both sides, so filter UUIDs may be given in either case.
            if (uuidFilter != null && !uuidFilter.isEmpty()) {
                for (final Beacon beacon : beacons) {
                    String found = CollectionUtils.find(this.uuidFilter, new Predicate<String>() {
                        @Override
                        public boolean evaluate(String x) {
                            return x.toUpperCase().equals(beacon.getId1().toString().toUpperCase());
                        }
                    });

                    if (found != null) {
                        eligibleBeacons.add(beacon);
                    }
                }
            }

            if (pushUuidFilter != null && !pushUuidFilter.isEmpty()) {
                for (final Beacon beacon : beacons) {
                    Beacon newBeacon = new BeaconInternal(beacon);
                    String found = CollectionUtils.find(this.pushUuidFilter, new Predicate<String>() {
                        @Override
                        public boolean evaluate(String x) {
                            return x.toUpperCase().equals(newBeacon.getId1().toString().toUpperCase());
                        }
                    });

                    if (found != null) {
                        eligibleBeaconsApi.add(beacon);
                    }
                }
            }

            // A match from either list cancels the pending BLE_NOT_FOUND report, and only
            // startScanning schedules it again.
            if (!eligibleBeacons.isEmpty() || !eligibleBeaconsApi.isEmpty()) {
                cancelTimeout();
            }

            if (!eligibleBeaconsApi.isEmpty() && listener != null) {
                listener.onBeaconsRanged(eligibleBeaconsApi);
            }

            if (!eligibleBeacons.isEmpty()) {
                if (this.isSingleBeaconMode()) {
                    BeaconEntry lastBeacon = selectStrongest(eligibleBeacons);
                    if (lastBeacon != null) {
                        // Same uuid:major form as the rssiFilters keys, so a timeout removes both
                        // maps' entries with one key.
                        final String key = String.format("%s:%d", lastBeacon.getKey(), lastBeacon.getMajor());

                        // A key equal to lastBeaconKey ends the callback before any timer is
                        // touched.
                        if (key.equalsIgnoreCase(lastBeaconKey)) {
                            Logging.error(logTag, "Duplicate Beacon ID");
                            return;
                        }

                        // A rejected minor returns before the timers below are restarted, so
                        // repeated rejections let active entries expire.
                        if (!isValidMinor(lastBeacon.getMinor())) {
                            Logging.debug(logTag, "Invalid Minor");
                            return;
                        }

                        BeaconEntry beacon = getBeacon(key);

                        // Each eligible beacon that already has an entry gets its exit deadline
                        // pushed back by findTimeoutMillis, so beacons still in range but not
                        // strongest do not report exit.
                        for (final Beacon rBeacon : eligibleBeacons) {
                            BeaconEntry rangedEntry = getBeacon(String.format("%s:%d", rBeacon.getId1().toString(), rBeacon.getId2().toInt()));
                            if (rangedEntry != null) {
                                rangedEntry.restartTimer();
                            }
                        }

                        // Only logged; nothing below depends on it.
                        long currentGuardTime = (System.currentTimeMillis() - lastEnterTime);
                        Logging.debug(logTag, "currentGuardTime " + currentGuardTime);


                        // The old entry's timer stops before the entry is replaced, so a replaced
                        // entry never reports exit.
                        if (beacon != null) {
                            beacon.cancelTimer();
                        }
                        // Each selection makes a fresh entry with a new 5000 ms timer; its
                        // callback runs on that Timer thread and calls the listener from there.
                        BeaconEntry entry = new BeaconEntry(lastBeacon.getKey(), lastBeacon.getMajor(),
                                lastBeacon.getMinor(), lastBeacon.getDistance(), lastBeacon.getAccuracy(),
                                findTimeoutMillis, new BeaconTimeoutListener() {
                            @Override
                            public void onTimeout(BeaconEntry timeoutEntry) {
                                activeBeacons.remove(key);
                                rssiFilters.remove(key);
                                broadcastExit(timeoutEntry, activeBeacons.size() == 0);
                            }
                        });
                        // onEnter goes out on every selection, including repeats of the same key,
                        // not only when the strongest beacon changes.
                        activeBeacons.put(key, entry);
                        currentBeacon = entry;
                        lastEnterTime = System.currentTimeMillis();
                        broadcastEnter(entry);

                    }
                } else {
                    for (final Beacon currentBeacon : eligibleBeacons) {
                        broadcastRange(currentBeacon);
                    }
                }
            }
        }
    }

    // Binds and unbinds the beacon service through the application context of the scanner's
    // context.
    private class ServiceConsumer implements BeaconConsumer {
        @Override
        public boolean bindService(Intent intent, ServiceConnection connection, int mode) {
            return BeaconScanner.this.context.getApplicationContext().bindService(intent, connection, mode);
        }

        @Override
        public Context getApplicationContext() {
            return BeaconScanner.this.context.getApplicationContext();
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
        @Override
        public void onBeaconServiceConnect() {
            Logging.debug("AppStarter", "Activating background region monitoring");
            BeaconScanner.this.beaconManager.addRangeNotifier(BeaconScanner.this);

            try {
                // One region per UUID, named by the UUID string, with null major and minor so
                // every major and minor of that UUID is ranged.
                if (uuidFilter != null && uuidFilter.size() > 0) {
                    for (String uuid : uuidFilter) {
                        BeaconScanner.this.beaconManager.startRangingBeaconsInRegion(new Region(uuid, Identifier.parse(uuid), null, null));
                    }
                }

                if (pushUuidFilter != null && pushUuidFilter.size() > 0) {
                    for (String uuid : pushUuidFilter) {
                        BeaconScanner.this.beaconManager.startRangingBeaconsInRegion(new Region(uuid, Identifier.parse(uuid), null, null));
                    }
                }
            } catch (RemoteException e) {
                listener.onStatus(BeaconStatus.RANGING_NOT_START);
            }
        }

        @Override
        public void unbindService(ServiceConnection connection) {
            BeaconScanner.this.context.getApplicationContext().unbindService(connection);
        }
    }
}
