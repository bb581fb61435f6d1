/*
 * Pairs a device type id with a threshold, read by Gson or by the JSON constructor. In the JSON
 * constructor missing keys become NaN through optDouble.
 */
package com.fensara.mapsdk.cms.model;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class MapDeviceTypes {
    @SerializedName("id")
    private double id;

    @SerializedName("threshold")
    private double threshold;

    public MapDeviceTypes() {}

    public MapDeviceTypes(JSONObject jsonObj) {
        this.id = jsonObj.optDouble("id");
        this.threshold = jsonObj.optDouble("threshold");
    }

    public double getId() {
        return id;
    }

    public double getThreshold() {
        return threshold;
    }

    public void setId(double id) {
        this.id = id;
    }

    public void setThreshold(double threshold) {
        this.threshold = threshold;
    }
}
