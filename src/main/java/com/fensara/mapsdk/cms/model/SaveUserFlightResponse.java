package com.fensara.mapsdk.cms.model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of getUserSavedFlight: errorCode 0 means done, and result holds the data.
 */
public class SaveUserFlightResponse {
    @SerializedName("errorCode")
    private int errorCode;
    @SerializedName("result")
    private Result result;

    public int getErrorCode() {
        return errorCode;
    }

    public Result getResult() {
        return result;
    }
}
