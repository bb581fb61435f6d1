/*
 * Holds two integer lists, airside and landside, read from JSON either by the constructor or by
 * Gson. AddOnAreas parses the same shape in the same way.
 */
package com.fensara.mapsdk.cms.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddOnAaZones {

    @SerializedName("airside")
    private ArrayList<Integer> airside;

    @SerializedName("landside")
    private ArrayList<Integer> landside;

    public AddOnAaZones() {
    }

    /**
     * Both lists are created before parsing, so a missing or non-array key leaves an empty list,
     * never null. Elements that are not numbers fall back to 0 through optInt(j, 0).
     */
    public AddOnAaZones(JSONObject jSONObject){
        this.airside = new ArrayList<Integer>();
        JSONArray jSONArrayairside = jSONObject.optJSONArray("airside");
        if(jSONArrayairside != null) {
            int len = jSONArrayairside.length();
            for (int j=0;j<len;j++){
                int inairside = jSONArrayairside.optInt(j, 0);
                this.airside.add(inairside);
            }
        }
        // Landside is parsed independently of airside, so one key may be missing while the other
        // list fills normally.
        this.landside = new ArrayList<Integer>();
        JSONArray jSONArraylandside = jSONObject.optJSONArray("landside");
        if(jSONArraylandside != null) {
            int len = jSONArraylandside.length();
            for (int j=0;j<len;j++){
                int inlandside = jSONArraylandside.optInt(j, 0);
                this.landside.add(inlandside);
            }
        }
    }

    public ArrayList<Integer> getAirside() {
        return this.airside;
    }

    public ArrayList<Integer> getLandside() {
        return this.landside;
    }

    public void setAirside(ArrayList<Integer> airside) {
        this.airside = airside;
    }

    public void setLandside(ArrayList<Integer> landside) {
        this.landside = landside;
    }

}
