/*
 * Describes one area with its numeric id, name and nested sub-areas. It has no JSONObject
 * constructor, so it is built only by Gson or the setters.
 */
package com.fensara.mapsdk.cms.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AaZoneDataAreas {

    @SerializedName("id")
    private double id;

    @SerializedName("name")
    private String name;

    /**
     * Stays null rather than empty when sub_areas is absent from the JSON, so code that iterates
     * it needs a null check.
     */
    @SerializedName("sub_areas")
    private ArrayList<AaZoneDataSubAreas> subAreas;

    public double getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<AaZoneDataSubAreas> getSubAreas() {
        return subAreas;
    }

    public void setId(double id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSubAreas(ArrayList<AaZoneDataSubAreas> subAreas) {
        this.subAreas = subAreas;
    }

}
