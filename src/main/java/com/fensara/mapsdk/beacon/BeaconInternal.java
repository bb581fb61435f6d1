package com.fensara.mapsdk.beacon;

import org.altbeacon.beacon.Beacon;

/**
 * A copy of a ranged beacon, used by BeaconScanner to match push UUIDs without touching the
 * reported beacon.
 */
class BeaconInternal extends Beacon {
    BeaconInternal(Beacon beacon) {
        super(beacon);
    }
}
