/*
 * Pairs a remote and a proximity promotion message; the JSON constructor reads each one from its
 * own key.
 */
package com.fensara.mapsdk.cms.model;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class RetailPromoMsg {
    @SerializedName("remote")
    private Remote remote;

    @SerializedName("proximity")
    private Proximity proximity;

    public RetailPromoMsg() {
    }

    /**
     * optJSONObject gives null for an absent or non-object key, and that null is passed unchanged
     * to the Remote or Proximity constructor.
     */
    public RetailPromoMsg(JSONObject retailPromoMsg) {
        remote = new Remote(retailPromoMsg.optJSONObject("remote"));
        proximity = new Proximity(retailPromoMsg.optJSONObject("proximity"));
    }

    public Proximity getProximity() {
        return proximity;
    }

    public Remote getRemote() {
        return remote;
    }

    public void setProximity(Proximity proximity) {
        this.proximity = proximity;
    }

    public void setRemote(Remote remote) {
        this.remote = remote;
    }
}
