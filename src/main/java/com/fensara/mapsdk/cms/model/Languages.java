/*
 * Maps a language id to its code string, filled by Gson or by the JSON constructor. In the JSON
 * constructor a missing id reads as NaN and a missing code as an empty string.
 */
package com.fensara.mapsdk.cms.model;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class Languages {
    @SerializedName("id")
    private double id;

    @SerializedName("code")
    private String code;

    public Languages() {}

    public Languages(JSONObject jsonObj) {
        this.id = jsonObj.optDouble("id");
        this.code = jsonObj.optString("code");
    }

    public String getCode() {
        return code;
    }

    public double getId() {
        return id;
    }

    public void setId(double id) {
        this.id = id;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
