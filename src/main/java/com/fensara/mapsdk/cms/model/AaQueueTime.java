/*
 * Holds one queue-time record, filled either by Gson through the serialized names or by the
 * JSONObject constructor, then read and changed through plain getters and setters.
 */
package com.fensara.mapsdk.cms.model;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class AaQueueTime {

    @SerializedName("buffer_time")
    private double bufferTime;

    @SerializedName("id")
    private double id;

    @SerializedName("queue_key")
    private String queueKey;

    @SerializedName("url")
    private String url;


    @SerializedName("default_time")
    private double defaultTime;

    public AaQueueTime(){}

    /**
     * Each key is read leniently: a missing or non-numeric buffer_time, id or default_time becomes
     * NaN, and a missing queue_key or url becomes an empty string. Numbers should therefore be
     * tested with Double.isNaN rather than against zero. Gson instead leaves missing numbers at 0
     * and missing strings at null.
     */
    public AaQueueTime(JSONObject jsonObject){
        this.bufferTime=  jsonObject.optDouble("buffer_time");
        this.id = jsonObject.optDouble("id");
        this.queueKey = jsonObject.optString("queue_key");
        this.url = jsonObject.optString("url");
        this.defaultTime = jsonObject.optDouble("default_time");
    }

    public double getBufferTime() {
        return bufferTime;
    }

    public double getDefaultTime() {
        return defaultTime;
    }

    public double getId() {
        return id;
    }

    public String getQueueKey() {
        return queueKey;
    }

    public String getUrl() {
        return url;
    }

    public void setBufferTime(double bufferTime) {
        this.bufferTime = bufferTime;
    }

    public void setDefaultTime(double defaultTime) {
        this.defaultTime = defaultTime;
    }

    public void setId(double id) {
        this.id = id;
    }

    public void setQueueKey(String queueKey) {
        this.queueKey = queueKey;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
