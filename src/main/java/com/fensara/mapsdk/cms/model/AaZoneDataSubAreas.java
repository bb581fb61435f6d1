/*
 * Describes one sub-area: a name, the map id it belongs to and its coordinates, filled only
 * through Gson or the setters.
 */
package com.fensara.mapsdk.cms.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AaZoneDataSubAreas {


    /**
     * Each inner list holds the integers of one nested JSON array, so [[1,2],[3,4]] gives two
     * lists of two. Gson leaves the field null if the key is absent.
     */
    @SerializedName("coordinates")
    private ArrayList<ArrayList<Integer>> coordinates;

    @SerializedName("map_id")
    private double mapId;

    @SerializedName("name")
    private String name;

    public ArrayList<ArrayList<Integer>> getCoordinates() {
        return coordinates;
    }

    public double getMapId() {
        return mapId;
    }

    public String getName() {
        return name;
    }

    public void setCoordinates(ArrayList<ArrayList<Integer>> coordinates) {
        this.coordinates = coordinates;
    }

    public void setMapId(double mapId) {
        this.mapId = mapId;
    }

    public void setName(String name) {
        this.name = name;
    }

}
