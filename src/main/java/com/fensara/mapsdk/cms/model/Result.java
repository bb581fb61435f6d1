/*
 * Holds one flight-related record, filled either by Gson through the SerializedName keys or from a
 * JSONObject by the second constructor. The JSON constructor uses optString and optLong, so absent
 * keys become empty strings and 0. It never reads mtelRecordId, which then stays null.
 * getDepartureTime() is the one derived value, turning bestOfTime into an HH:mm string.
 */
package com.fensara.mapsdk.cms.model;

import com.google.gson.annotations.SerializedName;
import com.fensara.mapsdk.utils.MapUtils;

import org.json.JSONObject;

public class Result {
    @SerializedName("mtelRecordId")
    private String mtelRecordId;

    @SerializedName("preferredIdentifier")
    private String preferredIdentifier;

    @SerializedName("gateCode")
    private String gateCode;

    @SerializedName("travelTime")
    private long travelTime;

    @SerializedName("gate")
    private String gate;

    @SerializedName("aisle")
    private String aisle;

    @SerializedName("flightNo")
    private String flightNo;

    /**
     * A value of 0 or below counts as no time for getDepartureTime().
     */
    @SerializedName("bestOfTime")
    private long bestOfTime;

    @SerializedName("transferDesk")
    private String transferDesk;

    @SerializedName("flightStatus")
    private String flightStatus;

    @SerializedName("fromZoneId")
    private String fromZoneId;

    @SerializedName("toZoneId")
    private String toZoneId;

    /**
     * Used by Gson, which sets the fields directly; until then strings are null and the longs are
     * 0.
     */
    public Result() {

    }

    /**
     * Each key maps one to one onto its field. A missing travelTime or bestOfTime reads as 0,
     * which getDepartureTime() treats as unset.
     */
    public Result(JSONObject result) {
        preferredIdentifier = result.optString("preferredIdentifier");
        gateCode = result.optString("gateCode");
        travelTime = result.optLong("travelTime");
        gate = result.optString("gate");
        flightNo = result.optString("flightNo");
        bestOfTime = result.optLong("bestOfTime");
        transferDesk = result.optString("transferDesk");
        aisle = result.optString("aisle");
        flightStatus = result.optString("flightStatus");
        fromZoneId = result.optString("fromZoneId");
        toZoneId = result.optString("toZoneId");
    }

    public String getAisle() {
        return aisle;
    }

    public long getBestOfTime() {
        return bestOfTime;
    }

    /**
     * Returns bestOfTime formatted by MapUtils.formatTime with pattern HH:mm when it is positive,
     * otherwise an empty string. A record built from JSON without bestOfTime therefore yields an
     * empty string rather than a time.
     */
    public String getDepartureTime() {
        if (getBestOfTime() > 0) {
            return MapUtils.formatTime(getBestOfTime(), "HH:mm");
        }

        return "";
    }

    public String getFlightNo() {
        return flightNo;
    }

    public String getFlightStatus() {
        return flightStatus;
    }

    public String getFromZoneId() {
        return fromZoneId;
    }

    public String getGate() {
        return gate;
    }

    public String getGateCode() {
        return gateCode;
    }

    public String getMtelRecordId() {
        return mtelRecordId;
    }

    public String getPreferredIdentifier() {
        return preferredIdentifier;
    }

    public String getToZoneId() {
        return toZoneId;
    }

    public String getTransferDesk() {
        return transferDesk;
    }

    public long getTravelTime() {
        return travelTime;
    }

    public void setAisle(String aisle) {
        this.aisle = aisle;
    }

    public void setBestOfTime(long bestOfTime) {
        this.bestOfTime = bestOfTime;
    }

    public void setFlightNo(String flightNo) {
        this.flightNo = flightNo;
    }

    public void setFlightStatus(String flightStatus) {
        this.flightStatus = flightStatus;
    }

    public void setFromZoneId(String fromZoneId) {
        this.fromZoneId = fromZoneId;
    }

    public void setGate(String gate) {
        this.gate = gate;
    }

    public void setGateCode(String gateCode) {
        this.gateCode = gateCode;
    }

    public void setMtelRecordId(String mtelRecordId) {
        this.mtelRecordId = mtelRecordId;
    }

    public void setPreferredIdentifier(String preferredIdentifier) {
        this.preferredIdentifier = preferredIdentifier;
    }

    public void setToZoneId(String toZoneId) {
        this.toZoneId = toZoneId;
    }

    public void setTransferDesk(String transferDesk) {
        this.transferDesk = transferDesk;
    }

    public void setTravelTime(long travelTime) {
        this.travelTime = travelTime;
    }
}
