/*
 * Holds promotion config and a list of remote zones, filled by Gson or from a JSONObject.
 */
package com.fensara.mapsdk.cms.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RetailPromotions {
    @SerializedName("config")
    private Config config;

    @SerializedName("remote_zones")
    private ArrayList<RemoteZones> remoteZones;

    public RetailPromotions() {
    }

    /**
     * remote_zones may be an array or a single object, and both become a list. Array items that
     * are not objects are skipped. The list is empty, never null, when the key is absent.
     */
    public RetailPromotions(JSONObject retailPromotions) {
        remoteZones = new ArrayList<RemoteZones>();
        JSONArray _remoteZones = retailPromotions.optJSONArray("remote_zones");

        if (_remoteZones != null) {
            for (int i = 0, _remoteZonesLength = _remoteZones.length(); i < _remoteZonesLength; i++) {
                JSONObject remoteZone = _remoteZones.optJSONObject(i);
                if (remoteZone != null) {
                    remoteZones.add(new RemoteZones(remoteZone));
                }
            }
        } else {
            JSONObject remoteZone = retailPromotions.optJSONObject("remote_zones");
            if (remoteZone != null) {
                remoteZones.add(new RemoteZones(remoteZone));
            }
        }

        // A missing or non-object config key passes null to the Config constructor.
        config = new Config(retailPromotions.optJSONObject("config"));
    }

    public Config getConfig() {
        return config;
    }

    public ArrayList<RemoteZones> getRemoteZones() {
        return remoteZones;
    }

    public void setConfig(Config config) {
        this.config = config;
    }

    public void setRemoteZones(ArrayList<RemoteZones> remoteZones) {
        this.remoteZones = remoteZones;
    }
}
