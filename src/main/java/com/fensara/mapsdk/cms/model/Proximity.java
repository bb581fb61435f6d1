/*
 * Holds proximity quota and interval settings plus a list of IndividualConfig entries. Gson fills
 * it through the SerializedName keys, or the JSONObject constructor builds it, reading each number
 * with optDouble and accepting individual_config as either an array or a single object.
 */
package com.fensara.mapsdk.cms.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Proximity {

    //region Variables
    @SerializedName("push_interval")
    private double pushInterval;
    @SerializedName("landside_quota")
    private double landsideQuota;
    @SerializedName("reset_quota_interval")
    private double resetQuotaInterval;
    @SerializedName("airside_quota")
    private double airsideQuota;
    @SerializedName("individual_config")
    private ArrayList<IndividualConfig> individualConfig;
    //endregion


    //region Constructor
    public Proximity() {
    }

    public Proximity(JSONObject object) {
        // optDouble yields NaN, not 0, for a missing or non-numeric key, so callers should test
        // these values with Double.isNaN. A Gson-filled instance instead keeps 0.0 for absent
        // keys.
        this.pushInterval = object.optDouble("push_interval");
        this.landsideQuota = object.optDouble("landside_quota");
        this.resetQuotaInterval = object.optDouble("reset_quota_interval");
        this.airsideQuota = object.optDouble("airside_quota");
        // The list is created before parsing, so the result is empty rather than null when
        // individual_config is absent or holds no objects.
        this.individualConfig = new ArrayList<>();

        JSONArray recJsonArray = object.optJSONArray("individual_config");

        if (recJsonArray != null) {
            for (int index = 0, count = recJsonArray.length(); index < count; index++) {
                // Array elements that are not objects, such as a number or a JSON null, are
                // skipped. An array of one object and one number therefore yields a single entry.
                JSONObject jsonObject = recJsonArray.optJSONObject(index);
                if (jsonObject != null) {
                    this.individualConfig.add(new IndividualConfig(jsonObject));
                }
            }
        } else {
            // Falls back to a single object under the same key, which gives a one-element list.
            JSONObject jsonObject = object.optJSONObject("individual_config");
            if (jsonObject != null) {
                IndividualConfig individualConfig = new IndividualConfig(jsonObject);
                this.individualConfig.add(individualConfig);
            }
        }
    }
    //endregion


    //region Getters and Setters
    public double getAirsideQuota() {
        return airsideQuota;
    }

    public ArrayList<IndividualConfig> getIndividualConfig() {
        return individualConfig;
    }

    public double getLandsideQuota() {
        return landsideQuota;
    }

    public double getPushInterval() {
        return pushInterval;
    }

    public double getResetQuotaInterval() {
        return resetQuotaInterval;
    }

    public void setAirsideQuota(double airsideQuota) {
        this.airsideQuota = airsideQuota;
    }

    public void setIndividualConfig(ArrayList<IndividualConfig> individualConfig) {
        this.individualConfig = individualConfig;
    }

    public void setLandsideQuota(double landsideQuota) {
        this.landsideQuota = landsideQuota;
    }

    public void setPushInterval(double pushInterval) {
        this.pushInterval = pushInterval;
    }

    public void setResetQuotaInterval(double resetQuotaInterval) {
        this.resetQuotaInterval = resetQuotaInterval;
    }
    //endregion


}
