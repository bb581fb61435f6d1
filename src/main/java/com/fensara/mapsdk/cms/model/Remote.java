/*
 * Holds remote quota settings, an IdleTimeConstant and a list of Scenarios. Gson fills it through
 * the SerializedName keys, or the JSONObject constructor builds it, reading numbers with optDouble
 * and accepting scenarios as an array or a single object.
 */
package com.fensara.mapsdk.cms.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Remote {

    //region Variables
    @SerializedName("idle_time_constant")
    private IdleTimeConstant idleTimeConstant;
    @SerializedName("reset_quota_interval")
    private double resetQuotaInterval;
    @SerializedName("scenarios")
    private ArrayList<Scenarios> scenarios;
    @SerializedName("quota")
    private double quota;
    //endregion


    //region Constructor
    public Remote() {
    }

    public Remote(JSONObject object) {
        // optJSONObject returns null when the key is missing or is not an object. That null is
        // passed to the IdleTimeConstant constructor as is.
        this.idleTimeConstant = new IdleTimeConstant(object.optJSONObject("idle_time_constant"));
        this.resetQuotaInterval = (object.optDouble("reset_quota_interval"));
        // A missing scenarios key leaves this list empty. Array elements that are not objects are
        // skipped, and a lone object becomes a one-element list.
        this.scenarios = new ArrayList<>();
        JSONArray recJsonArray = object.optJSONArray("scenarios");
        if (recJsonArray != null) {
            for (int index = 0, count = recJsonArray.length(); index < count; index++) {
                JSONObject jsonObject = recJsonArray.optJSONObject(index);
                if (jsonObject != null) {
                    Scenarios scenarios = new Scenarios(jsonObject);
                    this.scenarios.add(scenarios);
                }
            }
        } else {
            JSONObject jsonObject = object.optJSONObject("scenarios");
            if (jsonObject != null) {
                Scenarios scenarios = new Scenarios(jsonObject);
                this.scenarios.add(scenarios);
            }
        }
        // Read last, but like resetQuotaInterval it is NaN when the key is absent or not numeric,
        // and 0.0 only on the Gson path.
        this.quota = (object.optDouble("quota"));
    }
    //endregion


    //region Getters/Setters
    public IdleTimeConstant getIdleTimeConstant() {
        return idleTimeConstant;
    }


    public double getQuota() {
        return quota;
    }

    public double getResetQuotaInterval() {
        return resetQuotaInterval;
    }

    public ArrayList<Scenarios> getScenarios() {
        return scenarios;
    }

    public void setIdleTimeConstant(IdleTimeConstant idleTimeConstant) {
        this.idleTimeConstant = idleTimeConstant;
    }

    public void setQuota(double quota) {
        this.quota = quota;
    }

    public void setResetQuotaInterval(double resetQuotaInterval) {
        this.resetQuotaInterval = resetQuotaInterval;
    }

    public void setScenarios(ArrayList<Scenarios> scenarios) {
        this.scenarios = scenarios;
    }
    //endregion

}
