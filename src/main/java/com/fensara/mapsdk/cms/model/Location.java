/*
 * Pairs a language id with location text content. An instance is built from JSON, by Gson or from
 * a Parcel, and written back in the same two-field order.
 */
package com.fensara.mapsdk.cms.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class Location implements Parcelable {
    @SerializedName("language_id")
    private double languageId;

    @SerializedName("content")
    private String content;

    public Location() {}

    public Location(JSONObject jsonObj) {
        this.languageId = jsonObj.optDouble("language_id");
        // A missing key and JSON null both give an empty string, where plain optString would turn
        // JSON null into the text "null".
        this.content = jsonObj.isNull("content") ? "" : jsonObj.optString("content");
    }

    /**
     * Mirrors the order of writeToParcel: language id, then content.
     */
    protected Location(Parcel in) {
        this.languageId = in.readDouble();
        this.content = in.readString();
    }

    public static final Creator<Location> CREATOR = new Creator<Location>() {
        @Override
        public Location createFromParcel(Parcel in) {
            return new Location(in);
        }

        @Override
        public Location[] newArray(int size) {
            return new Location[size];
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
        // Content may be null for a Gson-built or default instance; writeString and readString
        // carry the null through.
        dest.writeDouble(this.languageId);
        dest.writeString(this.content);
    }
}
