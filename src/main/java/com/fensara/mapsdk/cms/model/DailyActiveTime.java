package com.fensara.mapsdk.cms.model;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

/**
 * One daily window ("HH:mm" to "HH:mm") in which a promotion may be shown.
 */
public class DailyActiveTime {
    @SerializedName("start_time")
    private String startTime;
    @SerializedName("end_time")
    private String endTime;

    public DailyActiveTime() {
    }

    public DailyActiveTime(JSONObject jsonObj) {
        this.startTime = jsonObj.optString("start_time");
        this.endTime = jsonObj.optString("end_time");
    }
}
