/*
 * Describes a named scenario with two time bounds and a list of cases, filled by Gson or from a
 * JSONObject.
 */
package com.fensara.mapsdk.cms.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Scenarios {
    @SerializedName("cases")
    private ArrayList<Cases> cases;

    @SerializedName("name")
    private String name;

    @SerializedName("time_eq_and_more_than")
    private double timeEqAndMoreThan;

    @SerializedName("time_less_than")
    private double timeLessThan;

    public Scenarios() {
    }

    /**
     * optDouble returns NaN for a missing or non-numeric bound. Any numeric comparison against a
     * NaN bound is false.
     */
    public Scenarios(JSONObject scenarios) {
        timeEqAndMoreThan = scenarios.optDouble("time_eq_and_more_than");
        name = scenarios.optString("name");
        timeLessThan = scenarios.optDouble("time_less_than");
        cases = new ArrayList<Cases>();

        // cases accepts either an array, whose non-object items are skipped, or a single object,
        // which becomes a one-element list. With neither, the list is empty rather than null.
        JSONArray _cases = scenarios.optJSONArray("cases");
        if (_cases != null) {
            for (int i = 0, _casesLength = _cases.length(); i < _casesLength; i++) {
                JSONObject casee = _cases.optJSONObject(i);
                if (casee != null) {
                    cases.add(new Cases(casee));
                }
            }
        } else {
            JSONObject casee = scenarios.optJSONObject("cases");
            if (casee != null) {
                cases.add(new Cases(casee));
            }
        }
    }

    public ArrayList<Cases> getCases() {
        return cases;
    }

    public String getName() {
        return name;
    }

    public double getTimeEqAndMoreThan() {
        return timeEqAndMoreThan;
    }

    public double getTimeLessThan() {
        return timeLessThan;
    }

    public void setCases(ArrayList<Cases> cases) {
        this.cases = cases;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTimeEqAndMoreThan(double timeEqAndMoreThan) {
        this.timeEqAndMoreThan = timeEqAndMoreThan;
    }

    public void setTimeLessThan(double timeLessThan) {
        this.timeLessThan = timeLessThan;
    }
}
