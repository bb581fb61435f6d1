/*
 * Turns BLE beacon ranging into indoor position fixes for the CompassManager positioning listener,
 * and passes each ranged beacon's major to ProximityManager. startScanning builds deduplicated
 * wayfinding and push UUID lists from the CMS devices, starts LocationTracker and a BeaconScanner,
 * and then receives the scanner's callbacks through the BeaconListener methods; stopScanning
 * undoes both. report is the only place lastLocation is set, a recording is extended and a fix
 * reaches the listener. While playback is active, onEnter ignores beacons and playbackStep reports
 * one recorded fix per second on the main thread.
 */
package com.fensara.mapsdk.location;

import android.os.Handler;
import android.os.Looper;

import com.fensara.mapsdk.beacon.BeaconListener;
import com.fensara.mapsdk.beacon.BeaconScanner;
import com.fensara.mapsdk.beacon.BeaconStatus;
import com.fensara.mapsdk.cms.model.Devices;
import com.fensara.mapsdk.cms.model.ResponseData;
import com.zenmeria.pmpmap.CompassManager;
import com.zenmeria.pmpmap.PMPDataManager;

import java.util.ArrayList;
import java.util.List;

import org.altbeacon.beacon.Beacon;

/**
 * Indoor positioning from BLE beacons. The wayfinding beacon heard strongest places the user at
 * that beacon; push beacons go to ProximityManager. Fixes can be recorded as text lines
 * ("x,y,z,mapId") and played back one a second in place of the beacons.
 */
public class LocationManager implements BeaconListener {
    /**
     * Created on the first getInstance call and shared by every later caller.
     */
    private static LocationManager instance;

    /**
     * Non-null exactly while scanning; startScanning treats a non-null scanner as already running.
     */
    private BeaconScanner scanner;
    private PMPLocation lastLocation;
    /**
     * Non-null only while recording; report appends one "x,y,z,mapId" line per fix.
     */
    private StringBuilder record;
    /**
     * Holds the fixes still to replay. A non-null list means playback is active, and both
     * isSimulating and isPlayingBack read it.
     */
    private List<PMPLocation> playback;
    /**
     * Bound to the main looper, so delayed playback steps run on the main thread whichever thread
     * started playback.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable playbackStep = new Runnable() {
        @Override
        public void run() {
            // When the fixes run out, playback is cleared, so isPlayingBack turns false and
            // onEnter reports live beacons again.
            if (playback == null || playback.isEmpty()) {
                playback = null;
                return;
            }
            // Takes the oldest fix first, then reposts itself. A three-line log reports at 0, 1
            // and 2 seconds and clears playback at 3 seconds.
            report(playback.remove(0));
            handler.postDelayed(this, 1000);
        }
    };

    public static LocationManager getInstance() {
        if (instance == null) {
            instance = new LocationManager();
        }
        return instance;
    }

    /**
     * Starts ranging for the wayfinding and push UUIDs of the CMS devices. Needs the CMS data; a
     * second call while scanning does nothing.
     */
    public void startScanning() {
        ResponseData data = PMPDataManager.getInstance(null).getResponseData();
        // Returns without starting anything when the CMS data or its device list is missing, so a
        // later call can try again.
        if (scanner != null || data == null || data.getDevices() == null) {
            return;
        }
        LocationTracker.getInstance().start();
        List<String> uuids = new ArrayList<String>();
        List<String> pushUuids = new ArrayList<String>();
        for (Devices device : data.getDevices()) {
            // Each UUID is kept once. For example, three devices with UUID A and one with B give
            // [A, B]; devices without a UUID are skipped.
            if (device.getBleWayFindingUuid() != null && !uuids.contains(device.getBleWayFindingUuid())) {
                uuids.add(device.getBleWayFindingUuid());
            }
            if (device.getBleZonalPushUuid() != null && !pushUuids.contains(device.getBleZonalPushUuid())) {
                pushUuids.add(device.getBleZonalPushUuid());
            }
        }
        scanner = new BeaconScanner(ProximityManager.getContext());
        scanner.start(uuids, pushUuids, this);
    }

    public void stopScanning() {
        if (scanner != null) {
            scanner.stop();
            scanner = null;
        }
        // LocationTracker is stopped even when no scanner was running.
        LocationTracker.getInstance().stop();
    }

    public PMPLocation getLastLocation() {
        return lastLocation;
    }

    private void report(PMPLocation location) {
        lastLocation = location;
        if (record != null) {
            // Writes the same four comma-separated parts that startPlayback parses back.
            record.append(location.getX()).append(',').append(location.getY()).append(',')
                    .append(location.getZ()).append(',').append(location.getMapId()).append('\n');
        }
        // With no listener set, the fix is still stored and recorded but not delivered.
        CompassManager.PositioningListener listener = CompassManager.getInstance(null).getListener();
        if (listener != null) {
            listener.didIndoorLocationUpdated(LocationSource.Positioning, location);
        }
    }

    @Override
    public void onEnter(int major, int minor, double distance, double accuracy) {
        // Live beacons are ignored during playback, so recorded fixes are not mixed with real
        // ones.
        if (playback != null) {
            return;
        }
        // Reports the fixed location of the first tracked beacon with the same major; minor,
        // distance and accuracy are not used. A major missing from LocationTracker's list reports
        // nothing.
        for (PMPBeacon beacon : LocationTracker.getInstance().beacons) {
            if (beacon.getMajorIntValue() == major) {
                report(beacon.getLocation());
                return;
            }
        }
    }

    @Override
    public void onBeaconsRanged(List<Beacon> beacons) {
        List<PMPBeacon> transmissions = new ArrayList<PMPBeacon>();
        for (Beacon beacon : beacons) {
            PMPBeacon heard = new PMPBeacon(beacon);
            // Every ranged beacon, known or not, is passed to ProximityManager by major with the
            // current time in milliseconds.
            ProximityManager.getInstance().onEnterRegion(heard.getMajorIntValue(), System.currentTimeMillis());
            // Only beacons for which transmissionWithCLBeacon returns non-null go into the list;
            // the listener gets the list even when it is empty.
            PMPBeacon known = PMPBeacon.transmissionWithCLBeacon(heard);
            if (known != null) {
                transmissions.add(known);
            }
        }
        CompassManager.PositioningListener listener = CompassManager.getInstance(null).getListener();
        if (listener != null) {
            listener.didIndoorTransmissionsUpdated(transmissions);
        }
    }

    @Override
    public void onExit(int major) {
        ProximityManager.getInstance().onExitRegion(major);
    }

    @Override
    public void onStatus(BeaconStatus status) {
        CompassManager.PositioningListener listener = CompassManager.getInstance(null).getListener();
        // Every status except BLUETOOTH_POWER_ON reaches the listener as an error built from the
        // status's numeric code.
        if (listener != null && status != BeaconStatus.BLUETOOTH_POWER_ON) {
            listener.didError(ErrorCode.fromCode(status.getCode()));
        }
    }

    public boolean isSimulating() {
        return playback != null;
    }

    public boolean isRecording() {
        return record != null;
    }

    public void startRecording() {
        // Calling this again discards any unfinished recording.
        record = new StringBuilder();
    }

    /**
     * Ends the recording and returns its lines; null when nothing was being recorded.
     */
    public String stopRecording() {
        String log = record == null ? null : record.toString();
        record = null;
        return log;
    }

    public boolean isPlayingBack() {
        return playback != null;
    }

    public void startPlayback(String log) {
        List<PMPLocation> fixes = new ArrayList<PMPLocation>();
        // Lines without exactly four comma-separated parts, such as a blank trailing line, are
        // skipped. A non-numeric x, y or z throws before the current playback is touched.
        for (String line : log.split("\n")) {
            String[] parts = line.trim().split(",");
            if (parts.length == 4) {
                // mapId stays text. For example, "1.0,2.5,0.0,7" gives x 1.0, y 2.5, z 0.0 and map
                // "7".
                fixes.add(new PMPLocation(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]),
                        Double.parseDouble(parts[2]), parts[3]));
            }
        }
        // Cancels any pending step of an earlier playback before swapping the list, so two step
        // chains never run at once.
        handler.removeCallbacks(playbackStep);
        playback = fixes;
        // The first fix is reported at once on the calling thread, and later fixes come from the
        // handler. An empty log clears playback immediately.
        playbackStep.run();
    }

    public void stopPlayback() {
        handler.removeCallbacks(playbackStep);
        // Once the list is cleared, onEnter reports live beacon fixes again.
        playback = null;
    }
}
