package com.fensara.mapsdk.cms.model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of saveUserCurrentLocation: errorCode 0 means done, and result holds the data.
 */
public class SaveUserLocationResponse {
    @SerializedName("errorCode")
    private int errorCode;
    @SerializedName("result")
    private SaveUserLocationResult result;

    public int getErrorCode() {
        return errorCode;
    }

    public SaveUserLocationResult getResult() {
        return result;
    }
}
