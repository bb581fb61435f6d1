/*
 * Holds one remote zone: a double id, a name, and two Integer lists, areaIds read from the
 * aazone_ids key and promotions. The JSONObject constructor always creates both lists, so they are
 * empty rather than null when a key is absent. A Gson-filled or default-constructed instance
 * leaves them null instead.
 */
package com.fensara.mapsdk.cms.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RemoteZones {

    //region Variables
    @SerializedName("id")
    private double id;
    @SerializedName("name")
    private String name;
    @SerializedName("aazone_ids")
    private ArrayList<Integer> areaIds;
    @SerializedName("promotions")
    private ArrayList<Integer> promotions;
    //endregion


    //region Constructor
    public RemoteZones() {
    }

    public RemoteZones(JSONObject object) {
        this.id = object.optDouble("id");
        this.name = object.optString("name");
        this.areaIds = new ArrayList<>();

        JSONArray recJsonArray = object.optJSONArray("aazone_ids");
        if (recJsonArray != null) {
            for (int index = 0, count = recJsonArray.length(); index < count; index++) {
                // optInt coerces each element and uses 0 where it cannot. For example, [3, "7",
                // "x"] becomes [3, 7, 0], and 2.9 truncates to 2.
                int i = recJsonArray.optInt(index, 0);
                this.areaIds.add(i);
            }
        }

        this.promotions = new ArrayList<>();

        JSONArray promotionsJsonArray = object.optJSONArray("promotions");
        if (promotionsJsonArray != null) {
            for (int index = 0, count = promotionsJsonArray.length(); index < count; index++) {
                // Uses the same coercion as aazone_ids, so bad entries in the promotions list turn
                // into 0 rather than being skipped.
                int i = promotionsJsonArray.optInt(index, 0);
                this.promotions.add(i);
            }
        }
    }

    //endregion


    //region Getters\Setters

    public ArrayList<Integer> getAreaIds() {
        return areaIds;
    }

    public double getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<Integer> getPromotions() {
        return promotions;
    }

    public void setAreaIds(ArrayList<Integer> areaIds) {
        this.areaIds = areaIds;
    }

    public void setId(double id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

//endregion
}
