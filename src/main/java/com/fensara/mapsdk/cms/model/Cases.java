/*
 * Holds three numeric zone values and one boolean, read from keys about the user's boarding gate,
 * the current location and a promotion zone. It is filled by the constructor or by Gson.
 */
package com.fensara.mapsdk.cms.model;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class Cases {

    /**
     * Gson leaves this false when the key is absent, which matches the constructor's default.
     */
    @SerializedName("around_my_boarding_gate")
    private boolean aroundMyBoardingGate;

    /**
     * Zone values are doubles, so a JSON 3 is held as 3.0. A value the constructor could not read
     * is NaN, which equals nothing, not even itself.
     */
    @SerializedName("promotion_zone")
    private double promotionZone;

    @SerializedName("zone_of_curr_location")
    private double zoneOfCurrLocation;


    @SerializedName("zone_of_user_boarding_gate")
    private double zoneOfUserBoardingGate;

    public Cases() {

    }
    /**
     * Missing numeric keys become NaN, and a missing around_my_boarding_gate becomes false.
     * optBoolean also accepts the strings "true" and "false" in any letter case.
     */
    public Cases(JSONObject jsonObject){
        this.zoneOfUserBoardingGate = jsonObject.optDouble("zone_of_user_boarding_gate");
        this.aroundMyBoardingGate = jsonObject.optBoolean("around_my_boarding_gate");
        this.promotionZone = jsonObject.optDouble("promotion_zone");
        this.zoneOfCurrLocation = jsonObject.optDouble("zone_of_curr_location");

    }

    public boolean getAroundMyBoardingGate() {
        return this.aroundMyBoardingGate;
    }

    public double getPromotionZone() {
        return this.promotionZone;
    }

    public double getZoneOfCurrLocation() {
        return this.zoneOfCurrLocation;
    }


    public double getZoneOfUserBoardingGate() {
        return this.zoneOfUserBoardingGate;
    }

    public void setAroundMyBoardingGate(boolean aroundMyBoardingGate) {
        this.aroundMyBoardingGate = aroundMyBoardingGate;
    }

    public void setPromotionZone(double promotionZone) {
        this.promotionZone = promotionZone;
    }

    public void setZoneOfCurrLocation(double zoneOfCurrLocation) {
        this.zoneOfCurrLocation = zoneOfCurrLocation;
    }

    public void setZoneOfUserBoardingGate(double zoneOfUserBoardingGate) {
        this.zoneOfUserBoardingGate = zoneOfUserBoardingGate;
    }

}
