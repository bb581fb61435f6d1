/*
 * Callback interface through which a location source reports positions, detected beacons, errors
 * and lifecycle changes to its client.
 */
package com.fensara.mapsdk.location;

import java.util.List;

public interface LocationListener2 {

    void onPositionUpdate(int mapId, int floorId, double x, double y);

    void onLocationUpdate(LocationSource location, PMPLocation pmpLocation);

    void onError(ErrorCode error);

    void onBeaconsDetected(List<PMPBeacon> list);

    void onStarted();

    void onStateChanged(int state);

}
