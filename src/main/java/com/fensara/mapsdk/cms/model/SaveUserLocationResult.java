/*
 * Gson-filled result carrying one timestamp, which stays 0 if the response omits it.
 */
package com.fensara.mapsdk.cms.model;

import com.google.gson.annotations.SerializedName;

public class SaveUserLocationResult {
    @SerializedName("promotionDisplayUntilTimestamp")
    private long promotionDisplayUntilTimestamp;

    public long getPromotionDisplayUntilTimestamp() {
        return promotionDisplayUntilTimestamp;
    }
}
