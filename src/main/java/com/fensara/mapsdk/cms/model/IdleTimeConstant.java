/*
 * Holds three idle time numbers, global, landside and airside, filled by Gson from matching keys
 * or by the JSON constructor.
 */
package com.fensara.mapsdk.cms.model;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class IdleTimeConstant {
    @SerializedName("global")
    private double global;

    @SerializedName("landside")
    private double landside;

    @SerializedName("airside")
    private double airside;

    public IdleTimeConstant() {}

    public IdleTimeConstant(JSONObject jsonObj) {
        // optDouble gives NaN when a key is missing or not numeric, while a Gson-built instance
        // leaves an absent key at 0.
        this.global = jsonObj.optDouble("global");
        this.landside = jsonObj.optDouble("landside");
        this.airside = jsonObj.optDouble("airside");
    }

    public double getAirside() {
        return airside;
    }

    public double getGlobal() {
        return global;
    }

    public double getLandside() {
        return landside;
    }

    public void setAirside(double airside) {
        this.airside = airside;
    }

    public void setGlobal(double global) {
        this.global = global;
    }

    public void setLandside(double landside) {
        this.landside = landside;
    }

}
