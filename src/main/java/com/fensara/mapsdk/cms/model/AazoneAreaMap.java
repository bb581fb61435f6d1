/*
 * Links one zone id to a list of area ids, read from JSON either by the constructor or by Gson.
 */
package com.fensara.mapsdk.cms.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AazoneAreaMap {

    @SerializedName("aa_zone_id")
    private double aaZoneId;

    @SerializedName("area_ids")
    private ArrayList<Integer> areaId;

    public AazoneAreaMap() {
    }

    /**
     * areaId is always a fresh list even when area_ids is absent or not an array, so it is empty
     * rather than null. Each entry goes through optInt, so a non-numeric element becomes 0; for
     * example [4, "x"] gives [4, 0].
     */
    public AazoneAreaMap(JSONObject jsonObject) {
        // A missing or non-numeric aa_zone_id yields NaN.
        this.aaZoneId = jsonObject.optDouble("aa_zone_id");
        this.areaId = new ArrayList<Integer>();
        JSONArray jsonArrayareaId = jsonObject.optJSONArray("area_ids");
        if (jsonArrayareaId != null) {
            int len = jsonArrayareaId.length();
            for (int j = 0; j < len; j++) {
                int inAreaId = jsonArrayareaId.optInt(j);
                this.areaId.add(inAreaId);
            }
        }
    }

    public double getAaZoneId() {
        return aaZoneId;
    }

    public ArrayList<Integer> getAreaId() {
        return areaId;
    }

    public void setAaZoneId(double aaZoneId) {
        this.aaZoneId = aaZoneId;
    }

    public void setAreaId(ArrayList<Integer> areaId) {
        this.areaId = areaId;
    }

}
