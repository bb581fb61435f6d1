/*
 * Pairs a language id with last-step message text. An instance is built from JSON, by Gson or from
 * a Parcel, and passed between components as a Parcelable.
 */
package com.fensara.mapsdk.cms.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class LastStepMessage implements Parcelable {
    @SerializedName("language_id")
    private double languageId;
    @SerializedName("content")
    private String content;

    public LastStepMessage() {}

    public LastStepMessage(JSONObject jsonObj) {
        this.languageId = jsonObj.optDouble("language_id");
        // Takes the optString result as it is: a missing key gives an empty string, so content is
        // never null after this constructor.
        this.content = jsonObj.optString("content");
    }

    /**
     * Reads the language id, then the content, in the order writeToParcel writes them. Changing
     * one side alone shifts every later read.
     */
    protected LastStepMessage(Parcel in) {
        this.languageId = in.readDouble();
        this.content = in.readString();
    }

    public static final Creator<LastStepMessage> CREATOR = new Creator<LastStepMessage>() {
        @Override
        public LastStepMessage createFromParcel(Parcel in) {
            return new LastStepMessage(in);
        }

        @Override
        public LastStepMessage[] newArray(int size) {
            return new LastStepMessage[size];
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
