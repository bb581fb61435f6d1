/*
 * Pairs a language id with eshop URL content. An instance is built from JSON, by Gson or from a
 * Parcel, and written back in the same two-field order.
 */
package com.fensara.mapsdk.cms.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

/**
 * Eshop url content for a single language id.
 */
public class EshopUrl implements Parcelable {

    @SerializedName("language_id")
    private double languageId;

    @SerializedName("content")
    private String content;

    public EshopUrl() {}

    public EshopUrl(JSONObject jsonObj) {
        this.languageId = jsonObj.optDouble("language_id");
        // isNull is true for a missing key and for JSON null. optString would turn a JSON null
        // into the text "null", so the check makes both cases an empty string instead.
        this.content = jsonObj.isNull("content") ? "" : jsonObj.optString("content");
    }

    /**
     * Reads the language id, then the content, matching writeToParcel.
     */
    protected EshopUrl(Parcel in) {
        this.languageId = in.readDouble();
        this.content = in.readString();
    }

    public static final Creator<EshopUrl> CREATOR = new Creator<EshopUrl>() {
        @Override
        public EshopUrl createFromParcel(Parcel in) {
            return new EshopUrl(in);
        }

        @Override
        public EshopUrl[] newArray(int size) {
            return new EshopUrl[size];
        }
    };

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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(this.languageId);
        dest.writeString(this.content);
    }
}
