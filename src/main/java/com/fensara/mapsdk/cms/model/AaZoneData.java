/*
 * Wraps the list of areas for a zone; it is filled only by Gson or setAreas, so areas stays null
 * when the key is absent.
 */
package com.fensara.mapsdk.cms.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AaZoneData {

    @SerializedName("areas")
    private ArrayList<AaZoneDataAreas> areas;

    public ArrayList<AaZoneDataAreas> getAreas() {
        return areas;
    }

    public void setAreas(ArrayList<AaZoneDataAreas> areas) {
        this.areas = areas;
    }

}
