package com.fensara.mapsdk.external;

import com.zenmeria.pmpmap.datamodel.MapState;

/**
 * The interface for proximity callback
 *
 */
public interface  ProximityCallback {

    /**
     * Called when the proximity region is entered
     *
     * @param id        the region id or beacon id
     * @param type      region type for beacons, or region name for regions
     * @param isPreEnter true if it is pre-enter
     * @param message proximity message
     */
    void onProximityEnterRegion(int id, String type, boolean isPreEnter, ProximityMessage message);

    /**
     * Called when the location is exited proximity region
     *
     * @param id the region id or beacon id
     */
    void onProximityExitRegion(int id);

    /**
     * Called when the proximity message is clicked
     *
     * @param id   the region id or beacon id
     * @param type region type for beacons, or region name for regions
     */
    void onProximityClicked(int id, String type, MapState state);

}
