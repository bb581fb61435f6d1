/*
 * Wraps the retail promotion message settings, filled by Gson or by the constructor.
 */
package com.fensara.mapsdk.cms.model;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class Config {

    @SerializedName("retail_promo_msg")
    private RetailPromoMsg retailPromoMsg;

    public Config() {
    }

    public Config(JSONObject jSONObject) {
        // Passes the nested retail_promo_msg object on as it is, which is null when the key is
        // missing or not an object.
        this.retailPromoMsg = new RetailPromoMsg(jSONObject.optJSONObject("retail_promo_msg"));

    }

    public RetailPromoMsg getRetailPromoMsg() {
        return this.retailPromoMsg;
    }

    public void setRetailPromoMsg(RetailPromoMsg retailPromoMsg) {
        this.retailPromoMsg = retailPromoMsg;
    }

}
