/*
 * Reads a quota, a promotion id, a reset interval with its unit, and a list of daily active time
 * entries from JSON; DailyActiveTime parses each entry.
 */
package com.fensara.mapsdk.cms.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class IndividualConfig {
    @SerializedName("quota")
    private double quota;

    @SerializedName("daily_active_time")
    private ArrayList<DailyActiveTime> dailyActiveTime;

    @SerializedName("promotion_id")
    private double promotionId;

    @SerializedName("reset_quota_interval_unit")
    private String resetQuotaIntervalUnit;

    @SerializedName("reset_quota_interval")
    private double resetQuotaInterval;

    public IndividualConfig() {}

    public IndividualConfig(JSONObject jsonObj) {

        // optString gives an empty string when the unit is missing.
        this.resetQuotaIntervalUnit = jsonObj.optString("reset_quota_interval_unit");
        this.resetQuotaInterval = jsonObj.optDouble("reset_quota_interval");
        this.promotionId = jsonObj.optDouble("promotion_id");

        // Always starts a fresh list, so getDailyActiveTime returns non-null after this
        // constructor even when the key is absent.
        this.dailyActiveTime = new ArrayList<>();
        // daily_active_time may be an array or a single object. optJSONArray returns null for the
        // object form, which the else branch turns into a one-entry list.
        JSONArray dailyActiveTimeArray = jsonObj.optJSONArray("daily_active_time");
        if (dailyActiveTimeArray != null) {
            final int length = dailyActiveTimeArray.length();

            for (int count = 0; count < length; ++count) {
                JSONObject dailyActiveTimeObj = dailyActiveTimeArray.optJSONObject(count);

                // Elements that are not objects are skipped, so [{...}, 5, {...}] yields two
                // entries.
                if (dailyActiveTimeObj != null) {
                    this.dailyActiveTime.add(new DailyActiveTime(dailyActiveTimeObj));
                }
            }
        } else {
            JSONObject dailyActiveTimeObj = jsonObj.optJSONObject("daily_active_time");
            if (dailyActiveTimeObj != null) {
                this.dailyActiveTime.add(new DailyActiveTime(dailyActiveTimeObj));
            }
        }

        // A missing or non-numeric quota becomes NaN through optDouble.
        this.quota = jsonObj.optDouble("quota");
    }

    public ArrayList<DailyActiveTime> getDailyActiveTime() {
        return dailyActiveTime;
    }

    public double getPromotionId() {
        return promotionId;
    }

    public double getQuota() {
        return quota;
    }

    public double getResetQuotaInterval() {
        return resetQuotaInterval;
    }

    public String getResetQuotaIntervalUnit() {
        return resetQuotaIntervalUnit;
    }

    public void setDailyActiveTime(ArrayList<DailyActiveTime> dailyActiveTime) {
        this.dailyActiveTime = dailyActiveTime;
    }

    public void setPromotionId(double promotionId) {
        this.promotionId = promotionId;
    }

    public void setQuota(double quota) {
        this.quota = quota;
    }

    public void setResetQuotaInterval(double resetQuotaInterval) {
        this.resetQuotaInterval = resetQuotaInterval;
    }

    public void setResetQuotaIntervalUnit(String resetQuotaIntervalUnit) {
        this.resetQuotaIntervalUnit = resetQuotaIntervalUnit;
    }
}
