/*
 * Holds one language-tagged text. It can be filled by Gson, by the JSONObject constructor, or from
 * a Parcel written by writeToParcel, and CREATOR lets Android rebuild it from that Parcel.
 */
package com.fensara.mapsdk.cms.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class Remark implements Parcelable {

    //region Variables
    @SerializedName("language_id")
    private double languageId;
    @SerializedName("content")
    private String content;
    //endregion


    //region Constructor

    public Remark() {
    }

    /**
     * Reads in exactly the order writeToParcel writes, a double then a string. Changing one side
     * without the other misreads both fields.
     */
    protected Remark(Parcel in) {
        languageId = in.readDouble();
        content = in.readString();
    }

    public Remark(JSONObject object) {
        this.languageId = object.optDouble("language_id");
        // The isNull check matters because optString returns the text "null" for a JSON null. With
        // the check, a missing key and a null value both become an empty string.
        this.content = object.isNull("content") ? "" : object.optString("content");
    }
    //endregion


    //region Getters/Setters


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
    //endregion



    public static final Creator<Remark> CREATOR = new Creator<Remark>() {
        @Override
        public Remark createFromParcel(Parcel in) {
            return new Remark(in);
        }

        @Override
        public Remark[] newArray(int size) {
            return new Remark[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeDouble(languageId);
        dest.writeString(content);
    }
}
