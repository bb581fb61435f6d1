/*
 * Called on BeaconEntry's Timer thread once its timeout passes unrestarted.
 */
package com.fensara.mapsdk.beacon;

public interface BeaconTimeoutListener
{
    public abstract void onTimeout(BeaconEntry expiredBeacon);
}
