/*
 * Links a numeric id to uuid content. ResponseData.build() collects these into the id-to-content
 * map it hands to each device. Missing keys read as NaN and an empty string.
 */
package com.fensara.mapsdk.cms.model;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class Uuids {
    @SerializedName("id")
    private double id;

    @SerializedName("content")
    private String content;

    public Uuids() {
    }

    public Uuids(JSONObject uuids) {
        id = uuids.optDouble("id");
        content = uuids.optString("content");
    }

    public String getContent() {
        return content;
    }

    public double getId() {
        return id;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setId(double id) {
        this.id = id;
    }
}
