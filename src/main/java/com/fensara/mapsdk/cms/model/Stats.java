/*
 * Plain pair of value and stat strings read from a JSONObject with optString, so absent keys give
 * empty strings.
 */
package com.fensara.mapsdk.cms.model;

import org.json.JSONObject;

public class Stats {
    private String value;
    private String stat;

    public Stats() {
    }

    public Stats(JSONObject stats) {
        value = stats.optString("value");
        stat = stats.optString("stat");
    }

    public String getStat() {
        return stat;
    }

    public String getValue() {
        return value;
    }

    public void setStat(String stat) {
        this.stat = stat;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
