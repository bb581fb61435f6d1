/*
 * Associates a device group id with an area id, filled by the constructor or by Gson.
 */
package com.fensara.mapsdk.cms.model;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class DeviceGroups {

    @SerializedName("area_id")
    private int areaId;

    @SerializedName("id")
    private double id;

    public DeviceGroups() {
    }

    public DeviceGroups(JSONObject jSONObject){
        this.id = jSONObject.optDouble("id");

        // areaId is an int, so a missing area_id becomes 0 here, whereas a missing id becomes NaN.
        // A fractional area_id such as 2.7 is truncated to 2.
        this.areaId = jSONObject.optInt("area_id");
    }

    public int getAreaId() {
        return this.areaId;
    }

    public double getId() {
        return this.id;
    }

    public void setAreaId(int areaId) {
        this.areaId = areaId;
    }

    public void setId(double id) {
        this.id = id;
    }

}
