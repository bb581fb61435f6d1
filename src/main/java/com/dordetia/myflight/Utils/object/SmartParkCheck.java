/*
 * Wraps a list of SmartParkPositionInfoEntity parking locations; the field is package-private, and
 * the setter stores the given list itself.
 */
package com.dordetia.myflight.Utils.object;

import java.util.List;

public class SmartParkCheck {


    List<SmartParkPositionInfoEntity> parkingLocations;

    public SmartParkCheck() {
    }

    public List<SmartParkPositionInfoEntity> getParkingLocations() {
        return parkingLocations;
    }

    public void setParkingLocations(List<SmartParkPositionInfoEntity> parkingLocations) {
        this.parkingLocations = parkingLocations;
    }
}
