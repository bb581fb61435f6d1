/*
 * Holds one language-tagged text block, built from JSON by the constructor or by Gson.
 */
package com.fensara.mapsdk.cms.model;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class Details {

    @SerializedName("content")
    private String content;

    @SerializedName("language_id")
    private double languageId;

    public Details() {
    }

    public Details(JSONObject jsonObject){
        this.languageId=jsonObject.optDouble("language_id");
        // A missing or null content becomes an empty string, and a missing language_id becomes
        // NaN.
        this.content=jsonObject.isNull("content") ? "" : jsonObject.optString("content");
    }

    public String getContent() {
        return content;
    }

    public double getLanguageId() {
        return languageId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setLanguageId(double languageId) {
        this.languageId = languageId;
    }

}
