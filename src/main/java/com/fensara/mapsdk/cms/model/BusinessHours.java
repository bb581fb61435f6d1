/*
 * Holds one language-tagged block of business-hours text. It can be filled from JSON by the
 * constructor or Gson, and passed between Android components as a Parcelable.
 */
package com.fensara.mapsdk.cms.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class BusinessHours implements Parcelable {

    /**
     * Reads the double and then the string, in the same order writeToParcel writes them. Changing
     * one order without the other would misread the parcel.
     */
    protected BusinessHours(Parcel in) {
        languageId = in.readDouble();
        content = in.readString();
    }

    /**
     * Android uses CREATOR to rebuild single instances and arrays from a Parcel.
     */
    public static final Creator<BusinessHours> CREATOR = new Creator<BusinessHours>() {
        @Override
        public BusinessHours createFromParcel(Parcel in) {
            return new BusinessHours(in);
        }

        @Override
        public BusinessHours[] newArray(int size) {
            return new BusinessHours[size];
        }
    };

    @SerializedName("language_id")
    private double languageId;

    @SerializedName("content")
    private String content;

    public BusinessHours() {

    }

    /**
     * A missing language_id becomes NaN and a missing content becomes an empty string.
     */
    public BusinessHours(JSONObject jsonObject){
        this.languageId = jsonObject.optDouble("language_id");
        this.content = jsonObject.optString("content");
    }

    public double getLanguageId() {
        return this.languageId;
    }

    public String getContent() {
        return this.content;
    }

    public void setLanguageId(double languageId) {
        this.languageId = languageId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeDouble(languageId);
        parcel.writeString(content);
    }
}
