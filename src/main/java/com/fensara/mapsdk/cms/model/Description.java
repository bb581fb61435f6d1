/*
 * Holds one language-tagged text, filled from JSON by the constructor or by Gson, and passed
 * between Android components as a Parcelable.
 */
package com.fensara.mapsdk.cms.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class Description implements Parcelable {

    @SerializedName("content")
    private String content;


    @SerializedName("language_id")
    private double languageId;

    public Description() {};

    public Description(JSONObject jsonObject){
        this.languageId=jsonObject.optDouble("language_id");
        // A missing content and an explicit-null content both become an empty string, so content
        // read this way is never null. setContent or Gson can still leave it null.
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

    /**
     * Reads languageId and then content, the order in which writeToParcel writes them; the two
     * methods must change together.
     */
    protected Description(Parcel in) {
        languageId = in.readDouble();
        content = in.readString();
    }

    public static final Creator<Description> CREATOR = new Creator<Description>() {
        @Override
        public Description createFromParcel(Parcel in) {
            return new Description(in);
        }

        @Override
        public Description[] newArray(int size) {
            return new Description[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeDouble(languageId);
        parcel.writeString(content);
    }


}
