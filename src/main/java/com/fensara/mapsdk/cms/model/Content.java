/*
 * Holds one piece of text tagged with a language id, filled by the constructor or by Gson.
 */
package com.fensara.mapsdk.cms.model;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class Content {

    @SerializedName("content")
    private String content;


    @SerializedName("language_id")
    private double languageId;

    public Content(){}

    public Content(JSONObject jsonObject){
        this.languageId=jsonObject.optDouble("language_id");
        // isNull is true both for a missing key and for an explicit JSON null, so either case
        // gives an empty string rather than a coerced value. Any other value is read as its string
        // form.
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
