/*
 * Holds one text in one language, keyed by a numeric language id; it is built directly, through
 * the serializer keys, or from a JSONObject.
 */
package com.fensara.mapsdk.cms.model;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class Message {
    @SerializedName("content")
    private String content;
    @SerializedName("language_id")
    private double languageId;

    public Message() {
    }

    public Message(double languageId, String content) {
        this.languageId = languageId;
        this.content = content;
    }

    public Message(JSONObject obj) {
        languageId = obj.optDouble("language_id");
        // isNull is true both for a missing key and for an explicit JSON null, and either case
        // yields an empty string rather than null.
        content = obj.isNull("content") ? "" : obj.optString("content");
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
