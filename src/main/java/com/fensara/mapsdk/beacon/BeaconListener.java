/*
 * Callbacks from BeaconScanner: entry reports, push-UUID ranging results, exits by major, and
 * status changes.
 */
package com.fensara.mapsdk.beacon;

import java.util.List;

import org.altbeacon.beacon.Beacon;

public interface BeaconListener
{
    public abstract void onEnter(int major, int minor, double distance, double accuracy);

    public abstract void onBeaconsRanged(List<Beacon> beacons);

    public abstract void onExit(int major);

    public abstract void onStatus(BeaconStatus status);
}
