/*
 * Pairs a numeric language id with a text, as Message does, but can also travel in an Android
 * Parcel or through Java serialization. The Parcel constructor and writeToParcel must handle the
 * fields in the same order, languageId then content, or the values read back will be wrong.
 */
package com.fensara.mapsdk.cms.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

import java.io.Serializable;

public class Name implements Parcelable, Serializable {
    /**
     * Android uses this to rebuild Name objects, and arrays of them, when reading a Parcel.
     */
    public static final Creator<Name> CREATOR = new Creator<Name>() {
        @Override
        public Name createFromParcel(Parcel in) {
            return new Name(in);
        }

        @Override
        public Name[] newArray(int size) {
            return new Name[size];
        }
    };
    @SerializedName("content")
    private String content;
    @SerializedName("language_id")
    private double languageId;

    public Name() {
    }

    protected Name(Parcel in) {
        languageId = in.readDouble();
        content = in.readString();
    }

    public Name(JSONObject obj) {
        languageId = obj.optDouble("language_id");
        // A missing or null content becomes an empty string, so content is non-null on this path.
        content = obj.isNull("content") ? "" : obj.optString("content");
    }

    @Override
    public int describeContents() {
        return 0;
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

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeDouble(languageId);
        parcel.writeString(content);
    }
}
