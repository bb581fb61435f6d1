/*
 * Holds queue statistics for one zone of a terminal: the zone name and id, the terminal, a source
 * url, a last-update string and a list of Stats entries. The constructor reads every string with
 * optString and parses stats with the same array-or-single-object rule that Brands uses. Gson can
 * fill the object instead through the serialized names.
 */
package com.fensara.mapsdk.cms.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CIQTime {

    /**
     * The timestamp is kept as the raw JSON string; nothing here parses it.
     */
    @SerializedName("last_update")
    private String lastUpdate;

    @SerializedName("stats")
    private ArrayList<Stats> stats;

    @SerializedName("terminal")
    private String terminal;

    @SerializedName("url")
    private String url;

    @SerializedName("zone_id")
    private String zoneId;

    @SerializedName("zone_name")
    private String zoneName;

    public CIQTime() {

    }
    /**
     * String fields become empty strings rather than null when their keys are missing, so an
     * absent zone_id reads as "".
     */
    public CIQTime(JSONObject jsonObject){
        this.zoneName = jsonObject.optString("zone_name");

        this.stats = new ArrayList<Stats>();
        JSONArray jsonArraystats = jsonObject.optJSONArray("stats");
        if(jsonArraystats != null) {
            int len = jsonArraystats.length();
            // Non-object elements of a stats array are skipped, so [{...}, 5] gives a single
            // Stats.
            for (int j=0;j<len;j++){
                JSONObject optstats = jsonArraystats.optJSONObject(j);
                if(optstats != null) {
                    this.stats.add(new Stats(optstats));
                }
            }
        } else {
            // A stats value that is one object is wrapped into a one-element list.
            JSONObject optstats = jsonObject.optJSONObject("stats");
            if(optstats != null) {
                this.stats.add(new Stats(optstats));
            }
        }

        this.lastUpdate = jsonObject.optString("last_update");
        this.url = jsonObject.optString("url");
        this.terminal = jsonObject.optString("terminal");
        this.zoneId = jsonObject.optString("zone_id");
    }

    public String getLastUpdate() {
        return this.lastUpdate;
    }

    public ArrayList<Stats> getStats() {
        return this.stats;
    }

    public String getTerminal() {
        return this.terminal;
    }

    public String getUrl() {
        return this.url;
    }

    public String getZoneId() {
        return this.zoneId;
    }

    public String getZoneName() {
        return this.zoneName;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public void setStats(ArrayList<Stats> stats) {
        this.stats = stats;
    }

    public void setTerminal(String terminal) {
        this.terminal = terminal;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

}
