/*
 * Carries airside and landside integer lists read from JSON, filled either by Gson or by the
 * constructor.
 */
package com.fensara.mapsdk.cms.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddOnAreas {

    @SerializedName("airside")
    private ArrayList<Integer> airside;

    @SerializedName("landside")
    private ArrayList<Integer> landside;

    public AddOnAreas() {
    }

    /**
     * Each list starts empty and gets one int per array element, with non-numeric elements stored
     * as 0; for example airside [3, null, 5] yields [3, 0, 5]. A missing key leaves its list
     * empty, whereas under Gson an absent key leaves the list null.
     */
    public AddOnAreas(JSONObject jSONObject){
        this.airside = new ArrayList<Integer>();
        JSONArray jSONArrayairside = jSONObject.optJSONArray("airside");
        if(jSONArrayairside != null) {
            int len = jSONArrayairside.length();
            for (int j=0;j<len;j++){
                this.airside.add(jSONArrayairside.optInt(j, 0));
            }

        }
        this.landside = new ArrayList<Integer>();
        JSONArray jSONArraylandside = jSONObject.optJSONArray("landside");
        if(jSONArraylandside != null) {
            int len = jSONArraylandside.length();
            for (int j=0;j<len;j++){
                this.landside.add(jSONArraylandside.optInt(j, 0));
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
